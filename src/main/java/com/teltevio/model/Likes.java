/*
 * Read-only holder for one liker, built only through fromJson. With no setters, the four fields
 * keep the values read from the JSON object.
 */
package com.teltevio.model;

import org.json.JSONObject;

/**
 * A person who liked a status, a picture or a profile.
 */
public class Likes {

    private String userId;
    private String imageUrl;
    private String about;
    private String name;

    public String getUserId() {
        return userId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAbout() {
        return about;
    }

    public String getName() {
        return name;
    }

    // Parse from Json; never null, a missing key is left empty.
    public static Likes fromJson(JSONObject jsonObject) {
        Likes like = new Likes();
        // These JSON keys are the same ones GetStatusLikesTask writes back into its row maps, so
        // the two must change together.
        like.userId = jsonObject.optString("liker_user_id");
        like.imageUrl = jsonObject.optString("image_thumb_url");
        like.about = jsonObject.optString("about");
        like.name = jsonObject.optString("name");
        return like;
    }
}
