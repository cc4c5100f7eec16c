/*
 * Models a notification as an int id plus string fields, and parses one from JSON. fromJson maps
 * the entity keys onto the type id, type and text, then reads the object image and object id. It
 * then sets isSeen to "0" and authorId to an empty string, and returns null if any of the five
 * keys is absent. The numbered comments tie each field to its accessor pair, but the
 * package-private constructor takes its arguments in a different order from those numbers.
 */
package com.teltevio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Notifications {

    /**
     * The only non-String field. fromJson never sets it, so parsed notifications keep the int
     * default 0 until setId is called.
     */
    private int notificationId; //#1
    private String notificationTypeId;//2
    private String notificationType;//3
    private String accepted;//4
    private String notificationText;//5
    private String objectImage; // 6 imagePath
    private String objectId;// 7
    private String isSeen;//8
    private String isDeleted;//9
    private String authorId;//10
    /**
     * Neither read by fromJson nor taken by the constructor, so it stays null unless setTitle is
     * called.
     */
    private String title;

    public Notifications() {
    }


    /**
     * Positional and package-private, and unlike the field order: notificationType comes before
     * notificationTypeId, and isSeen and isDeleted come before objectImage and objectId. Arguments
     * must follow this list.
     */
    Notifications(int notificationId,
                   String notificationType,
                   String notificationTypeId,
                   String accepted,
                   String notificationText,
                   String isSeen,
                   String isDeleted,
                   String objectImage,
                   String objectId,
                   String authorId) {

        this.notificationId = notificationId;
        this.notificationTypeId = notificationTypeId;
        this.notificationType = notificationType;
        this.accepted = accepted;
        this.notificationText = notificationText;
        this.objectImage = objectImage;
        this.objectId = objectId;
        this.isSeen = isSeen;
        this.isDeleted = isDeleted;
        this.authorId = authorId;
    }

    //#1
    public void setId(int notificationId) { this.notificationId = notificationId; }
    public int getId() { return notificationId; }

    //#5
    public void setNotificationText(String notificationText) { this.notificationText = notificationText; }
    public String getNotificationText() {
        return notificationText;
    }

    //#9
    public void setIsDeleted(String isDeleted) {this.isDeleted = isDeleted; }
    public String getIsDeleted() {
        return isDeleted;
    }

    //#8
    public void setIsSeen(String isSeen) {this.isSeen = isSeen; }
    public String getIsSeen() {
        return isSeen;
    }

    //#4
    public void setAccepted(String accepted) {this.accepted = accepted; }
    public String getAccepted() {
        return accepted;
    }

    //#3
    public void setNotificationType(String notificationType) {this.notificationType = notificationType; }
    public String getNotificationType() {
        return notificationType;
    }

    //#2
    public void setNotificationTypeId(String notificationTypeId) { this.notificationTypeId = notificationTypeId; }
    public String getNotificationTypeId() {
        return notificationTypeId;
    }

    //#6
    public void setObjectImage(String objectImage) {this.objectImage = objectImage; }
    public String getObjectImage() {
        return objectImage;
    }

    //#7
    public void setObjectId(String objectId) {this.objectId = objectId; }
    public String getObjectId() {
        return objectId;
    }

    public void setTitle(String title) {this.title = title;}
    public String getTitle() {
        return title;
    }

    public void setAuthorId(String authorId) {this.authorId = authorId;}
    public String getAuthorId() {
        return authorId;
    }

    // Parse from Json
    public static Notifications fromJson(JSONObject jsonObject) {

        Notifications notification = new Notifications();
        try {
            // The "entity_id" and "entity_type" keys fill the type id and type fields, not
            // notificationId.
            notification.setNotificationTypeId(jsonObject.getString("entity_id"));
            notification.setNotificationType(jsonObject.getString("entity_type"));
            notification.setNotificationText(jsonObject.getString("entity_text"));
            notification.setObjectImage(jsonObject.getString("object_image"));
            notification.setObjectId(jsonObject.getString("object_id"));
            // Assigned only after all five reads succeed. Every returned notification therefore
            // starts as not seen, with "0", and with an empty author id rather than null.
            notification.setIsSeen("0");
            notification.setAuthorId("");
        } catch (JSONException e) {
            // Any absent key yields null instead of a partial notification. This method never
            // fills accepted or isDeleted, so they stay null.
            notification = null;
        }
        return notification;
    }
}
