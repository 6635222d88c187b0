package com.ralvenor.toeicvocabulary.listening.model;

import com.ralvenor.toeicvocabulary.listening.TextEncoder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One row of the conversation table. downloadedUrl holds the local audio path, or "0"/"1" while
 * the audio is not downloaded.
 */
public class LessonAll {
    // A tag or an entity (kept as they are), or a word: letters/digits joined by ' or -.
    private static final Pattern TOKEN = Pattern.compile(
            "<[^>]*>|&#?\\w+;|[\\p{L}\\p{N}]+(?:['\u2019-][\\p{L}\\p{N}]+)*");

    private int id;
    private String title;
    private String audio;
    private String content;
    private int favorite;
    private String downloadedUrl;
    private String viewed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioUrl() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getTranscript() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getLocalAudio() {
        return downloadedUrl;
    }

    public void setLocalAudio(String localAudio) {
        this.downloadedUrl = localAudio;
    }

    public void setDownloadedUrl(String downloadedUrl) {
        this.downloadedUrl = downloadedUrl;
    }

    /**
     * "0" while the audio is not downloaded, else "1".
     */
    public String getOfflineStatus() {
        if (downloadedUrl == null || downloadedUrl.equals("0") || downloadedUrl.equals("1")) {
            return "0";
        }
        return "1";
    }

    public void setViewed(String viewed) {
        this.viewed = viewed;
    }

    /**
     * The id that VocabularyDatabase.getLesson reads.
     */
    public int getLevel() {
        return id;
    }

    public String getCount() {
        return "Lesson " + id;
    }

    /**
     * Wraps every word outside the HTML tags in a link that LinkWordParser.parseWord reads back,
     * e.g. "<b>Man:</b> Hi" gives "<b><a href="word://Man" …>Man</a>:</b> <a href="word://Hi" …>Hi</a>".
     */
    public String decorateTranscript(String html) {
        StringBuffer result = new StringBuffer();
        Matcher matcher = TOKEN.matcher(html);
        while (matcher.find()) {
            String token = matcher.group();
            if (token.startsWith("<") || token.startsWith("&")) {
                matcher.appendReplacement(result, Matcher.quoteReplacement(token));
            } else {
                matcher.appendReplacement(result, Matcher.quoteReplacement("<a href=\"word://" + TextEncoder.encode(token)
                        + "\" style=\"text-decoration:none;color:black\">" + token + "</a>"));
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
