/*
 * Plain holder for a talk's data, filled through setters and read through getters; no method
 * checks, converts or derives a value. Several setters store into fields of other names:
 * setSpeakerFirstName, setSpeakerLastName and setSpeakerBio feed getPresenterFirstName,
 * getPresenterLastName and getPresenterDescription, and setDefaultVideoUrl feeds getVideoUrl. Code
 * that fills the object must use those setters for the matching getters to return anything.
 */
package com.ralvenor.toeicvocabulary.listening.model;

/**
 * A TED talk read from its page. The id stays -1 until the page gives one; times are in ms
 * except duration, which the page gives in seconds.
 */
public class Talk {
    /**
     * -1 rather than 0, so an id of 0 that the page gives stays distinct from having no id.
     */
    private long id = -1;
    private String title;
    private String description;
    private String url;
    /**
     * Seconds, while introDuration is in ms: a ten-minute talk with a twelve-second intro stores
     * 600 here and 12000 in introDuration.
     */
    private int duration;
    private String imageUrl;
    private long introDuration;
    private String presenterFirstName;
    private String presenterLastName;
    private String presenterRole;
    private String presenterDescription;
    private String hlsUrl;
    /**
     * One url per quality level, each set on its own. Any of them stays null when its setter is
     * never called, so a caller picking a quality must handle null.
     */
    private String lowUrl;
    private String mobileUrl;
    private String sdUrl;
    private String hdUrl;
    private String fullHdUrl;
    private String videoUrl;
    private String externalUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getIntroDuration() {
        return introDuration;
    }

    public void setIntroDuration(long introDuration) {
        this.introDuration = introDuration;
    }

    public String getPresenterFirstName() {
        return presenterFirstName;
    }

    public void setSpeakerFirstName(String firstName) {
        this.presenterFirstName = firstName;
    }

    public String getPresenterLastName() {
        return presenterLastName;
    }

    public void setSpeakerLastName(String lastName) {
        this.presenterLastName = lastName;
    }

    public void setSpeakerRole(String role) {
        this.presenterRole = role;
    }

    public String getPresenterDescription() {
        return presenterDescription;
    }

    /**
     * The bio lands in presenterDescription, the field that getPresenterDescription returns.
     */
    public void setSpeakerBio(String bio) {
        this.presenterDescription = bio;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public String getLowUrl() {
        return lowUrl;
    }

    public void setLowUrl(String lowUrl) {
        this.lowUrl = lowUrl;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public String getSdUrl() {
        return sdUrl;
    }

    public void setSdUrl(String sdUrl) {
        this.sdUrl = sdUrl;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public void setHdUrl(String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public String getFullHdUrl() {
        return fullHdUrl;
    }

    public void setFullHdUrl(String fullHdUrl) {
        this.fullHdUrl = fullHdUrl;
    }

    /**
     * The default video url.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Kept apart from the quality-specific urls. getVideoUrl returns only this value and does not
     * fall back to any of them when it is null.
     */
    public void setDefaultVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Url of a talk hosted elsewhere; nothing sets it, so it stays null.
     */
    public String getExternalUrl() {
        return externalUrl;
    }
}
