/*
 * Holds one item tied to a place, with its name, images and coordinates kept as strings, and
 * parses it from JSON. fromJson fills seven fields and returns null if any key is absent.
 * imagePhonePath is outside both the JSON mapping and the constructor, so it stays null until
 * setImagePhonePath is called.
 */
package com.teltevio.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceArData {
    private String placeId;
    /**
     * Filled by fromJson from "place_ar_id", not from a key named after the field.
     */
    private String entityId;
    private String entityName;
    private String entityImage;
    private String placeImage;
    /**
     * Together with lng, kept as the unparsed strings from "entity_lat" and "entity_lng". Callers
     * convert them before any numeric use.
     */
    private String lat;
    private String lng;
    /**
     * Not part of the JSON payload or the constructor; only setImagePhonePath assigns it.
     */
    private String imagePhonePath;

    /**
     * Package-private, with seven positional String parameters in field order. imagePhonePath is
     * not among them.
     */
    PlaceArData(String placeId,
                String entityId,
                String entityName,
                String entityImage,
                String placeImage,
                String lat,
                String lng) {

        this.placeId = placeId;
        this.entityId = entityId;
        this.entityName = entityName;
        this.entityImage = entityImage;
        this.placeImage = placeImage;
        this.lat = lat;
        this.lng = lng;
    }
    // Empty constructor
    public PlaceArData() {}

    public String getPlaceId() {
        return this.placeId;
    }
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getEntityName() {
        return this.entityName;
    }
    public void setEntityName(String entityName) { this.entityName = entityName; }

    public void setEntityId(String entityId) { this.entityId = entityId; }
    public String getEntityId() {return this.entityId; }

    public String getEntityImage() { return this.entityImage; }
    public void setEntityImage(String entityImage) { this.entityImage = entityImage; }

    public String getPlaceImage() {
        return this.placeImage;
    }
    public void setPlaceImage(String placeImage) { this.placeImage = placeImage; }

    public String getLat() {
        return this.lat;
    }
    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return this.lng;
    }
    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setImagePhonePath(String imagePhonePath) { this.imagePhonePath = imagePhonePath; }
    public String getImagePhonePath() {return imagePhonePath; }
    // Parse from Json
    public static PlaceArData fromJson(JSONObject jsonObject) {

        PlaceArData placear = new PlaceArData();

        try {
            placear.setPlaceId(jsonObject.getString("place_id"));
            placear.setEntityId(jsonObject.getString("place_ar_id"));
            placear.setEntityName(jsonObject.getString("entity_name"));
            placear.setEntityImage(jsonObject.getString("entity_image"));
            placear.setPlaceImage(jsonObject.getString("place_image_url"));
            placear.setLat(jsonObject.getString("entity_lat"));
            placear.setLng(jsonObject.getString("entity_lng"));
        } catch (JSONException e) {
            // An absent key discards the partly filled object, so callers get all seven fields or
            // null.
            placear = null;
        }
        return placear;
    }
}
