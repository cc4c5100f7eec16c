/*
 * Differs from the friend row only in the picture key: likers' thumbnails come from
 * image_thumb_url, while name and about are read as usual.
 */
package com.teltevio.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Likers (keys liker_user_id, image_thumb_url, about, name): picture, name and about.
 */
public class LazyAdapterStatusLikes extends LazyAdapterFriendList {

    public LazyAdapterStatusLikes(Activity a, ArrayList<HashMap<String, String>> d) {
        super(a, d, "image_thumb_url", "name", "about");
    }
}
