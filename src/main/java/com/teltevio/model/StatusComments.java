/*
 * Holds one comment's author id, text and author image URL, and parses them from a JSON object.
 * fromJson returns null if any of its three keys is absent.
 */
package com.teltevio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusComments {

    private String commentUserId;
    private String commentText;
    /**
     * Filled from the "image_thumb_url" key and exposed as getUserImageUrl and setUserImageUrl.
     */
    private String commentUserImageUrl;

    public StatusComments() {
    }


    /**
     * Package-private. The three String arguments are positional, so their order must match this
     * list.
     */
    StatusComments(String commentUserId,
                 String commentText,
                 String commentUserImageUrl) {

        this.commentUserId = commentUserId;
        this.commentText = commentText;
        this.commentUserImageUrl = commentUserImageUrl;
    }

    public String getCommentUserId() {
        return commentUserId;
    }
    public void setCommentUserId(String commentUserId) {
        this.commentUserId = commentUserId;
    }

    public String getCommentText() { return commentText; }
    public void setCommentText(String commentText) { this.commentText = commentText; }

    public String getUserImageUrl() {
        return commentUserImageUrl;
    }
    public void setUserImageUrl(String commentUserImageUrl) {
        this.commentUserImageUrl = commentUserImageUrl;
    }


    // Parse from Json
    public static StatusComments fromJson(JSONObject jsonObject) {

        StatusComments comment = new StatusComments();
        try {
            comment.setCommentText(jsonObject.getString("comment_text"));
            comment.setUserImageUrl(jsonObject.getString("image_thumb_url"));
            comment.setCommentUserId(jsonObject.getString("comment_user_id"));

        } catch (JSONException e) {
            // Drops the partly filled comment. Callers get all three fields or null, and need a
            // null check.
            comment = null;
        }

        return comment;
    }
}
