/*
 * Holds one user's profile as plain string fields plus an optional in-memory Bitmap, with a getter
 * and setter for each and a static fromJson that builds an instance from a server JSON object.
 * fromJson fills only the twelve fields it reads by key. On parsed users, timestamp, loggedStatus,
 * location, seventyId, imagePhonePath and the Bitmap stay null until set separately. The class
 * does no checks or conversion of its own: every value, including lat, lng and distance, is kept
 * exactly as the string given.
 */
package com.teltevio.model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    private String userId;
    private String imePrezime;
    private String seventyId;
    private String slika;
    private String slikaThumb;
    private String coverImage;
    private String timestamp;
    private String loggedStatus;
    private String about;
    private String location;
    /**
     * Decoded image kept only in memory; fromJson never sets it, and its setter is setBitmap
     * rather than a name matching the field.
     */
    private Bitmap imageBitmap;
    private String distance;
    private String color;
    private String lat;
    private String lng;
    private String imagePhonePath;
    /**
     * Kept as a string because fromJson copies it straight from the is_friend key; the
     * package-private constructor takes no value for it, so it stays null there until setIsFriend
     * is called.
     */
    private String isFriend;
    private String placeId;


    public User() {

    }

    /**
     * Package-private, so only classes in com.teltevio.model can call it; each argument is copied
     * into the field of the same name with no checks, so nulls are kept as given.
     */
    User(String userId, String imePrezime, String seventyId, String slika, String slikaThumb,
            String coverImage, String timestamp, String loggedStatus, String about,
            String location, String distance, Bitmap imageBitmap, String color, String lat,
            String lng, String imagePhonePath, String likeNumber, String placeId) {
        this.userId = userId;
        this.imePrezime = imePrezime;
        this.seventyId = seventyId;
        this.color = color;
        this.slika = slika;
        this.coverImage = coverImage;
        this.timestamp = timestamp;
        this.loggedStatus = loggedStatus;
        this.about = about;
        this.location = location;
        this.distance = distance;
        this.imageBitmap = imageBitmap;
        this.lat = lat;
        this.lng = lng;
        this.imagePhonePath = imagePhonePath;
        this.slikaThumb = slikaThumb;
        this.placeId = placeId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImePrezime() {
        return imePrezime;
    }

    public void setImePrezime(String imePrezime) {
        this.imePrezime = imePrezime;
    }

    public String getSeventyId() {
        return seventyId;
    }

    public void setSeventyId(String seventyId) {
        this.seventyId = seventyId;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public String getSlika() {
        return slika;
    }

    public void setSlika(String slika) {
        this.slika = slika;
    }

    public String getTimestamp() { return timestamp; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp;  }

    public String getLoggedStatus() {
        return loggedStatus;
    }

    public void setLoggedStatus(String loggedStatus) {
        this.loggedStatus = loggedStatus;
    }

    public void setAbout(String about) { this.about = about; }

    public String getAbout() { return about; }

    public void setLocation(String location) { this.location = location; }

    public String getLocation() { return location; }

    public void setDistance(String distance) { this.distance = distance; }

    public String getDistance() { return distance; }

    public void setBitmap(Bitmap imageBitmap) { this.imageBitmap = imageBitmap; }

    public Bitmap getImageBitmap() { return imageBitmap; }

    public void setColor(String color) { this.color = color; }

    public String getColor() { return color; }

    public void setLat(String lat) { this.lat = lat; }

    public String getLat() { return lat; }

    public void setLng(String lng) { this.lng = lng; }

    public String getLng() { return lng; }

    public void setImagePhonePath(String imagePhonePath) { this.imagePhonePath = imagePhonePath; }

    public String getImagePhonePath() { return imagePhonePath; }

    public void setIsFriend(String isFriend) { this.isFriend = isFriend; }

    public String getIsFriend() { return isFriend; }

    public void setSlikaThumb(String slikaThumb) { this.slikaThumb = slikaThumb; }

    public String getSlikaThumb() { return slikaThumb; }

    public void setPlaceId(String placeId) { this.placeId = placeId; }

    public String getPlaceId() { return placeId; }

    /**
     * Reads twelve keys with getString, which throws JSONException when a key is absent. The first
     * such failure discards the partly filled object and the method returns null, so every caller
     * must null-check the result. A key that exists but holds a number or boolean is still
     * accepted, coerced by getString to its string form.
     */
    public static User fromJson(JSONObject jsonObject) {
        User userData = new User();
        try {
            userData.setImePrezime(jsonObject.getString("ime"));
            userData.setUserId(jsonObject.getString("user_id"));
            userData.setAbout(jsonObject.getString("about"));
            userData.setSlika(jsonObject.getString("image_url"));
            userData.setSlikaThumb(jsonObject.getString("image_thumb_url"));
            userData.setDistance(jsonObject.getString("distance"));
            userData.setColor(jsonObject.getString("color"));
            userData.setCoverImage(jsonObject.getString("cover_url"));
            userData.setIsFriend(jsonObject.getString("is_friend"));
            userData.setLat(jsonObject.getString("lat"));
            userData.setLng(jsonObject.getString("lng"));
            userData.setPlaceId(jsonObject.getString("place_id"));
        } catch (JSONException e) {
            // If a field is missing or malformed return null
            userData = null;
        }
        // Either a user with all twelve keys filled or null; never a user with only some of them
        // set.
        return userData;
    }
}
