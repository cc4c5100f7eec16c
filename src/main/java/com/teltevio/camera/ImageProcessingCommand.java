/*
 * One image operation: process maps a bitmap to its result, and getId names the operation.
 */
package com.teltevio.camera;

import android.graphics.Bitmap;

public interface ImageProcessingCommand {
	public Bitmap process(Bitmap bitmap);
	public String getId();
}
