/*
 * Plain data holder for one check-in, filled through setters and read back through getters. Every
 * field, the ids and timestamp included, is a string that is neither checked nor converted.
 */
package com.teltevio.model;

/**
 * A user checked in at a place; name, about and imageUrl are the user's.
 */
public class CheckedIn {

    /**
     * The check-in's own id, separate from userId and placeId, which link it to a user and a
     * place.
     */
    private String checkedInId;
    private String userId;
    private String placeId;
    private String name;
    private String about;
    private String imageUrl;
    private String timestamp;

    public CheckedIn() {
    }

    public String getCheckedInId() {
        return checkedInId;
    }
    public void setCheckedInId(String checkedInId) {
        this.checkedInId = checkedInId;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPlaceId() {
        return placeId;
    }
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getAbout() {
        return about;
    }
    public void setAbout(String about) {
        this.about = about;
    }

    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
