/*
 * Binds ImageItem entries to grid cells: each cell loads its picture URL through the shared
 * ImageLoader and, on tap, starts GetFeedDataByFeedIdTask with the item's feed id, the literal
 * "statusimage" and the picture URL.
 */
package com.teltevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.teltevio.R;
import com.teltevio.task.GetFeedDataByFeedIdTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of nearby status pictures. A tap opens that status; the caller sets no listener.
 */
public class GridViewFeedAdapter extends ArrayAdapter<ImageItem> {
	/**
	 * Kept for inflating cells and as the context handed to each GetFeedDataByFeedIdTask.
	 */
	private Context context;
	private int layoutResourceId;

	public GridViewFeedAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);
		ImageView image = (ImageView) row.findViewById(R.id.image);
		final ImageItem item = getItem(position);
		ImageLoader.getInstance().displayImage(item.getImageUrl(), image);
		// A fresh listener is set on every bind because recycled cells move to other positions; it
		// captures this position's item, so a reused cell never opens the feed it showed before.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetFeedDataByFeedIdTask(context).execute(item.getFeedId(), "statusimage", item.getImageUrl());
			}
		});
		return row;
	}
}
