/*
 * Identity command: process returns the same bitmap object unchanged, and getId reports the public
 * ID.
 */
package com.teltevio.camera;

import android.graphics.Bitmap;

public class EmptyCommand implements ImageProcessingCommand {
	public static final String ID = "com.teltevio.camera.EmptyCommand";	
	
	@Override
	public Bitmap process(Bitmap bitmap) {
		return bitmap;
	}

	@Override
	public String getId() {
		return EmptyCommand.ID;
	}	
}
