/*
 * Reuses the friend-row defaults unchanged, so each search result map must carry image_url, name
 * and about like a friend row.
 */
package com.teltevio.adapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Users found by a name search (keys id, name, about, image_url), shown as friend rows.
 */
public class LazyAdapterSearchList extends LazyAdapterFriendList {

    public LazyAdapterSearchList(Activity a, ArrayList<HashMap<String, String>> d) {
        super(a, d);
    }
}
