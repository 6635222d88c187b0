/*
 * Mutable holder for one listening entry, a title, a description and an integer count, each read
 * and written through plain getters and setters.
 */
package com.ralvenor.toeicvocabulary.listening.model;

public class ListeningItem {
    private String title;
    private int count;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The lessonCount argument is stored as count and is what getCount returns.
     */
    public void setCount(int lessonCount) {
        this.count = lessonCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
