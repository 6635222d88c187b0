package com.ralvenor.toeicvocabulary.listening.model;

/**
 * Listening entry model; the title stays null until setTitle runs.
 */
public class ListeningItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int lessonCount) {
    }

    public void setDescription(String description) {

    }
}
