/*
 * Plain holder for a status: its id, text, author id and a deletion flag. All are strings, set and
 * read through getters and setters.
 */
package com.teltevio.model;

/**
 * A status the current user posted.
 */
public class StatusModel {

    private String statusId;
    private String text;
    private String userId;
    /**
     * Kept as a string, not a boolean; nothing here defines which values mean deleted.
     */
    private String isDeleted;

    public StatusModel() {
    }

    public String getStatusId() {
        return statusId;
    }
    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIsDeleted() {
        return isDeleted;
    }
    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }
}
