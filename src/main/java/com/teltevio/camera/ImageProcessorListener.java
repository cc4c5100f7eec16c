/*
 * Callback pair bracketing an image operation: a start notice, then the resulting bitmap.
 */
package com.teltevio.camera;

import android.graphics.Bitmap;

public interface ImageProcessorListener {
	public void onProcessStart();
	public void onProcessEnd(Bitmap bitmap);
}
