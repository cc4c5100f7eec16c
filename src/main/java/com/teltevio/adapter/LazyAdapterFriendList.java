/*
 * Turns a list of string maps into user rows built from R.layout.list_row_user, reading each row's
 * picture, name and text under three keys fixed at construction. The public constructor uses
 * image_url, name and about, and subclasses pass their own keys through the protected one. getView
 * reuses the recycled row when there is one, fills the texts and hands the picture URL to the
 * shared ImageLoader.
 */
package com.teltevio.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltevio.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per friend (keys id, name, about, image_url): picture, name and about. The other user-row
 * adapters extend it and name their own keys. Callers set the item click listeners.
 */
public class LazyAdapterFriendList extends BaseAdapter {

    /**
     * The caller's list is stored as given and read by position on every bind, so changes the
     * caller makes to it show after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> data;
    private LayoutInflater inflater;
    private String imageKey, nameKey, textKey;

    public LazyAdapterFriendList(Activity a, ArrayList<HashMap<String, String>> d) {
        this(a, d, "image_url", "name", "about");
    }

    /**
     * nameKey null hides the name line.
     */
    protected LazyAdapterFriendList(Activity a, ArrayList<HashMap<String, String>> d, String imageKey, String nameKey, String textKey) {
        data = d;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageKey = imageKey;
        this.nameKey = nameKey;
        this.textKey = textKey;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the row map, so callers that need the data read their own
     * list at that index.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_row_user, parent, false);

        HashMap<String, String> item = data.get(position);
        TextView name = (TextView) vi.findViewById(R.id.row_name);
        // nameKey is fixed per adapter, so every row of one adapter either hides or shows the
        // name, and a recycled row never needs its visibility reset.
        if (nameKey == null)
            name.setVisibility(View.GONE);
        else
            name.setText(item.get(nameKey));
        ((TextView) vi.findViewById(R.id.row_text)).setText(item.get(textKey));
        ImageLoader.getInstance().displayImage(item.get(imageKey), (ImageView) vi.findViewById(R.id.row_image));
        return vi;
    }
}
