/*
 * Holds one place's id, name, address and image address as strings. They are set one by one or
 * filled by fromJson from a JSON object with the keys name, address, image_url and place_id.
 */
package com.teltevio.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place one can check in at, from the sync's "places".
 */
public class Place {

    private String placeId;
    private String name;
    private String address;
    private String imageUrl;

    public Place() {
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

    public String getAddress() {
        return address;
    }
    public void setAddress(String address) {
        this.address = address;
    }

    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    // Parse from Json; a bad object gives an empty Place (placeId null), never null.
    public static Place fromJson(JSONObject jsonObject) {
        Place place = new Place();
        // getString throws on a missing key, so all four keys are required. Fields are set in
        // order, which is why the catch returns a fresh Place rather than the half-filled one.
        try {
            place.setName(jsonObject.getString("name"));
            place.setAddress(jsonObject.getString("address"));
            place.setImageUrl(jsonObject.getString("image_url"));
            place.setPlaceId(jsonObject.getString("place_id"));
        } catch (JSONException e) {
            return new Place();
        }
        return place;
    }
}
