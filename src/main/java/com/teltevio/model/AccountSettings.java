/*
 * Holds one account's profile and settings as plain strings and builds them from a server JSON
 * object. fromJson creates an empty instance, copies fourteen keys into it through the setters,
 * and returns null instead of a partial object if any key is absent. Every value is kept as a
 * String, including flags and counts such as the like number, so callers do any numeric or boolean
 * conversion themselves. Instances are mutable and each setter simply replaces its field.
 */
package com.teltevio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettings {
    
    private String userId;
    private String imePrezime;
    private String email;
    private String about;
    private String slika;
    private String timestamp;
    private String loggedStatus;
    private String gender;
    private String location;
    private String color;
    /**
     * Filled from the "seventy_id" key and reached through getTeltevioId and setTeltevioId rather
     * than accessors named after the field.
     */
    private String seventyId;
    /**
     * Read from "place_id" and exposed through the checked-in place id accessors.
     */
    private String placeId;
    private String cover;
    /**
     * Exposed through getPrivate and setPrivate, since private is a reserved word in Java and
     * cannot itself be a field or method name.
     */
    private String priv;
    private String notifications;
    private String imageThumb;
    /**
     * Stored as the raw string from "like_number"; callers must parse it before any arithmetic.
     */
    private String likeNumber;
    private String agreementViolation;

    public AccountSettings() {
    }

    /**
     * Package-private, so only classes in com.teltevio.model can call it. All eighteen arguments
     * are positional Strings, so two swapped arguments still compile and silently land in the
     * wrong fields.
     */
    AccountSettings(String userId ,
                    String imePrezime ,
                    String email ,
                    String about ,
                    String slika ,
                    String timestamp,
                    String loggedStatus,
                    String gender,
                    String location,
                    String color,
                    String seventyId,
                    String placeId,
                    String cover,
                    String priv,
                    String notifications,
                    String imageThumb,
                    String likeNumber,
                    String agreementViolation) {

        this.userId = userId;
        this.imePrezime = imePrezime;
        this.email = email;
        this.about = about;
        this.slika = slika;
        this.timestamp = timestamp;
        this.loggedStatus = loggedStatus;
        this.gender = gender;
        this.location = location;
        this.color = color;
        this.seventyId = seventyId;
        this.placeId = placeId;
        this.cover = cover;
        this.priv = priv;
        this.notifications = notifications;
        this.imageThumb = imageThumb;
        this.likeNumber = likeNumber;
        this.agreementViolation = agreementViolation;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImePrezime() {
        return this.imePrezime;
    }

    public void setImePrezime(String imePrezime) {
        this.imePrezime = imePrezime;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAbout() {
        return this.about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getSlika() {
        return this.slika;
    }

    public void setSlika(String slika) { this.slika = slika; }

    public String getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getLoggedStatus() {
        return this.loggedStatus;
    }

    public void setLoggedStatus(String loggedStatus) {
        this.loggedStatus = loggedStatus;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return this.gender;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return this.location;
    }

    public String getColor() { return color; }

    public void setColor(String color) { this.color = color; }
    
    public String getTeltevioId() { return seventyId; }

    public void setTeltevioId(String seventyId) { this.seventyId = seventyId;
    }

    public String getCheckedInPlaceId() {
        return this.placeId;
    }

    public void setCheckedInPlaceId(String placeId) { this.placeId = placeId; }

    public String getCover() {
        return this.cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPrivate() {
        return this.priv;
    }

    public void setPrivate(String priv) {
        this.priv = priv;
    }

    public String getNotifications() {
        return this.notifications;
    }

    public void setNotifications(String notifications) { this.notifications = notifications;}

    public String getSlikaThumb() { return imageThumb; }

    public void setSlikaThumb(String imageThumb) { this.imageThumb = imageThumb; }

    public String getLikeNumber() {
        return this.likeNumber;
    }

    public void setLikeNumber(String likeNumber) { this.likeNumber = likeNumber; }

    public String getAgreementViolation() {
        return this.agreementViolation;
    }

    public void setAgreementViolation(String agreementViolation) { this.agreementViolation = agreementViolation; }

    // Parse from Json
    public static AccountSettings fromJson(JSONObject jsonObject) {

        // Starts from the no-arg constructor, so any field that fromJson does not read stays null
        // after a successful parse: email, timestamp, loggedStatus and location.
        AccountSettings userData = new AccountSettings();
        try {
            // Each getString throws JSONException when its key is absent. That skips every later
            // assignment and jumps straight to the catch block.
            userData.setImePrezime(jsonObject.getString("full_name"));
            userData.setTeltevioId(jsonObject.getString("seventy_id"));
            userData.setAbout(jsonObject.getString("about"));
            userData.setSlika(jsonObject.getString("image_url"));
            userData.setSlikaThumb(jsonObject.getString("image_thumb_url"));
            userData.setCover(jsonObject.getString("cover_url"));
            userData.setUserId(jsonObject.getString("user_id"));
            userData.setGender(jsonObject.getString("gender"));
            userData.setColor(jsonObject.getString("color"));
            userData.setPrivate(jsonObject.getString("private"));
            userData.setCheckedInPlaceId(jsonObject.getString("place_id"));
            userData.setNotifications(jsonObject.getString("notifications"));
            userData.setLikeNumber(jsonObject.getString("like_number"));
            userData.setAgreementViolation(jsonObject.getString("agreement_violation"));
        } catch (JSONException e) {
            // Discards the partly filled object. Callers therefore get either all fourteen keys
            // parsed or null, and must check for null.
            userData = null;
        }

        return userData;
    }

}
