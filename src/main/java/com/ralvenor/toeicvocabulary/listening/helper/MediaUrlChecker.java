package com.ralvenor.toeicvocabulary.listening.helper;

import java.util.Locale;

public class MediaUrlChecker {
    private static final String[] EXTENSIONS = {".mp3", ".m4a", ".aac", ".wav", ".ogg", ".mp4"};

    /**
     * True for a path or URL that ends in a media extension (a query is ignored). False for null
     * and for the "0"/"1" markers of the downloadedUrl column.
     */
    public static boolean isMediaUrl(String url) {
        if (url == null) {
            return false;
        }
        int query = url.indexOf('?');
        String path = (query == -1 ? url : url.substring(0, query)).toLowerCase(Locale.US);
        for (String extension : EXTENSIONS) {
            if (path.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
