/*
 * Mutable holder for a link entry with name, icon, url and subtitle strings, filled in through
 * setters after the no-argument constructor, so each of these fields stays null until its setter
 * is called.
 */
package com.ralvenor.toeicvocabulary.listening.model;

public class ListeningLinks {
    private String name;
    private String icon;
    private String url;
    private String subtitle;

    public ListeningLinks() {
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPosition(int position) {

    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


}
