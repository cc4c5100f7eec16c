/*
 * Holds a friend's profile summary as strings and can parse it from a JSON object. fromJson reads
 * nine keys through the setters and returns null if any of them is absent. Distance is not read
 * there and stays null unless set separately. The package-private constructor takes all ten
 * fields, but in an order that differs from the field declarations.
 */
package com.teltevio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Friends {

    private String userId;
    private String imageUrl;
    private String coverUrl;
    private String name;
    private String color;
    private String about;
    /**
     * No JSON key feeds this field in fromJson. Only setDistance or the constructor can fill it.
     */
    private String distance;
    private String timestamp;
    /**
     * Stored as the raw string from "is_deleted"; callers decide what its values mean.
     */
    private String isDeleted;
    private String imageThumb;

    public Friends() {
    }

    /**
     * Parameters are positional Strings. imageThumb comes before isDeleted here, while the fields
     * are declared the other way round, so callers must follow this parameter list rather than the
     * field list.
     */
    Friends(String userId,
                        String imageUrl,
                        String coverUrl,
                        String name,
                        String color,
                        String about,
                        String distance,
                        String timestamp,
                        String imageThumb,
                        String isDeleted) {

        this.userId = userId;
        this.imageUrl = imageUrl;
        this.coverUrl = coverUrl;
        this.name = name;
        this.color = color;
        this.about = about;
        this.distance = distance;
        this.timestamp = timestamp;
        this.isDeleted = isDeleted;
        this.imageThumb = imageThumb;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setColor(String color) {
        this.color = color;
    }
    public String getColor() {
        return this.color;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
    public String getDistance() {
        return this.distance;
    }

    public void setAbout(String about) {
        this.about = about;
    }
    public String getAbout() {
        return this.about;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getName() { return this.name; }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getImageUrl() { return this.imageUrl; }

    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getCoverUrl() { return this.coverUrl; }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }
    public String getImageThumb() {
        return this.imageThumb;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }
    public String getIsDeleted() {
        return this.isDeleted;
    }
    // Parse from Json
    public static Friends fromJson(JSONObject jsonObject) {

        // Begins empty, so any field not covered by the nine keys below, such as distance, remains
        // null.
        Friends friend = new Friends();

        try {
            friend.setUserId(jsonObject.getString("user_id"));
            friend.setName(jsonObject.getString("name"));
            friend.setAbout(jsonObject.getString("about"));
            friend.setImageUrl(jsonObject.getString("image_url"));
            // The "image_thumb_url" key fills imageThumb, which is separate from the full image
            // read from "image_url".
            friend.setImageThumb(jsonObject.getString("image_thumb_url"));
            friend.setCoverUrl(jsonObject.getString("cover_url"));
            friend.setIsDeleted(jsonObject.getString("is_deleted"));
            friend.setTimestamp(jsonObject.getString("timestamp"));
            friend.setColor(jsonObject.getString("color"));
        } catch (JSONException e) {
            // Any absent key discards the partly filled friend. The result is either complete for
            // all nine keys or null.
            friend = null;
        }

        return friend;
    }
}
