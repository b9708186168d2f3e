/*
 * Mutable holder for six string values: a user id, a state, a server URL and three file paths for
 * card front, card back and video. Each field starts as null and is read and written only through
 * its plain getter and setter.
 */
package com.talsaza.femas.common.bean;

/**
 * Extends IFmBeanData, so it can be passed wherever that base type is expected.
 */
public class FmHsProper extends IFmBeanData {
    private String cardBackPath;
    private String cardFrontPath;
    private String serverUrl;
    private String state;
    private String userId;
    private String videoPath;

    public String getCardBackPath() {
        return cardBackPath;
    }

    public String getCardFrontPath() {
        return cardFrontPath;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setCardBackPath(String cardBackPath) {
        this.cardBackPath = cardBackPath;
    }

    public void setCardFrontPath(String cardFrontPath) {
        this.cardFrontPath = cardFrontPath;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
