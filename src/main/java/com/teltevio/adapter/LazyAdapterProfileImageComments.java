/*
 * Shows comment rows with the commenter's thumbnail under image_thumb_url and the text under
 * comment_text; the null name key hides the name line.
 */
package com.teltevio.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Comments on a profile picture (keys comment_user_id, image_thumb_url, comment_text): the commenter's
 * picture and the text.
 */
public class LazyAdapterProfileImageComments extends LazyAdapterFriendList {

    public LazyAdapterProfileImageComments(Activity a, ArrayList<HashMap<String, String>> d) {
        super(a, d, "image_thumb_url", null, "comment_text");
    }
}
