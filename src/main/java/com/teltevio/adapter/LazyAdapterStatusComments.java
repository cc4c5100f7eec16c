/*
 * Maps comment rows onto the shared user row: picture from image_url, text from status_text, and a
 * null name key that hides the name.
 */
package com.teltevio.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Comments on a status (keys user_id, image_url, status_text): the commenter's picture and the text.
 */
public class LazyAdapterStatusComments extends LazyAdapterFriendList {

    public LazyAdapterStatusComments(Activity a, ArrayList<HashMap<String, String>> d) {
        super(a, d, "image_url", null, "status_text");
    }
}
