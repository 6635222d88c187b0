package com.ralvenor.toeicvocabulary.listening.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LinkWordParser {

    /**
     * Gives back the word of a link made by LessonAll.decorateTranscript, e.g. "word://don%27t"
     * gives "don't".
     */
    public static String parseWord(String url) {
        String word = url.startsWith("word://") ? url.substring(7) : url.substring(url.lastIndexOf('/') + 1);
        try {
            return URLDecoder.decode(word, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
