/*
 * Represents a single message as strings and parses one from JSON. fromJson fills only the message
 * id, user id, text and user image from four keys, leaving authorId and timestamp null. It returns
 * null when any of the four keys is absent. Besides calling each setter, the package-private
 * constructor is the way to set all six fields at once.
 */
package com.teltevio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    private String messageId;
    private String userId;
    private String messageText;
    private  String userImage;
    private String authorId;
    private String timestamp;

    public Message() {
    }


    Message(String messageId,
            String userId,
            String messageText,
            String userImage,
            String authorId,
            String timestamp) {

        this.messageId = messageId;
        this.userId = userId;
        this.messageText = messageText;
        this.userImage = userImage;
        this.authorId = authorId;
        this.timestamp = timestamp;
    }

    public String getMessageId() {
        return this.messageId;
    }
    public void setMessageId(String messageId) { this.messageId = messageId; }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) { this.userId = userId; }

    public String getMessageText() { return messageText; }
    public void setMessageText(String messageText) { this.messageText = messageText; }

    public String getUserImage() { return userImage; }
    public void setUserImage(String userImage) { this.userImage = userImage; }

    public String getAuthorId() {
        return authorId;
    }
    public void setAuthorId(String authorId) { this.authorId = authorId; }

    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    // Parse from Json
    public static Message fromJson(JSONObject jsonObject) {

        // Created empty, so authorId and timestamp stay null even after a successful parse.
        Message message = new Message();
        try {
            // Deserialize json into object fields
            message.setMessageId(jsonObject.getString("message_id"));
            message.setUserId(jsonObject.getString("user_id"));
            message.setMessageText(jsonObject.getString("message_text"));
            message.setUserImage(jsonObject.getString("user_image"));
        } catch (JSONException e) {
            // A JSONException from any absent key drops the object, so callers must null-check the
            // result.
            message = null;
        }

        return message;
    }

}
