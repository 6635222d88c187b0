package com.ralvenor.toeicvocabulary.listening.model;

/**
 * One subtitle line; times in ms from the start of the talk (without its intro).
 */
public class Caption {
    private String content;
    private long startTime;
    private long duration;

    public Caption(String content, long startTime, long duration) {
        this.content = content;
        this.startTime = startTime;
        this.duration = duration;
    }

    public String getText() {
        return content;
    }

    public String getContent() {
        return content;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }
}
