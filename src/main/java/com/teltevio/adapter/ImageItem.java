/*
 * Holds the picture URL and feed id that GridViewFeedAdapter reads for each grid cell; both are
 * set once in the constructor and never changed.
 */
package com.teltevio.adapter;

/**
 * One picture of the nearby-feed grid: the status picture and the feed it belongs to.
 */
public class ImageItem {
	private String imageUrl, feedId;

	/**
	 * title and type come always empty from the caller and are not kept.
	 */
	public ImageItem(String imageUrl, String title, String feedId, String type) {
		this.imageUrl = imageUrl;
		this.feedId = feedId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getFeedId() {
		return feedId;
	}
}
