package com.ralvenor.toeicvocabulary.listening.model;

/**
 * Captions joined into one sentence, from the first caption's start to the last one's end (ms).
 */
public class Sentence {
    private String text;
    private long startTime;
    private long endTime;

    public Sentence(String text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
