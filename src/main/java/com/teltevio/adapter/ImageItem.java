package com.teltevio.adapter;

/**
 * One picture of the nearby-feed grid: the status picture and the feed it belongs to.
 */
public class ImageItem {
	private String imageUrl, title, feedId, type;

	public ImageItem(String imageUrl, String title, String feedId, String type) {
		this.imageUrl = imageUrl;
		this.title = title;
		this.feedId = feedId;
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getFeedId() {
		return feedId;
	}
}
