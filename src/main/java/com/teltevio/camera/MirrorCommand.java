/*
 * Flip command: process mirrors the bitmap through a scaling Matrix and returns a new bitmap,
 * flipping horizontally by default or vertically when built with FLIP_VERTICAL.
 */
package com.teltevio.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class MirrorCommand implements ImageProcessingCommand {
	public static final int FLIP_VERTICAL = 1;
	public static final int FLIP_HORIZONTAL = 2;
	private static final String ID = "com.teltevio.camera.MirrorCommand";
	private int type;

	public MirrorCommand() {
		super();
		this.type = FLIP_HORIZONTAL;
	}

	/**
	 * Calls this() first so the horizontal default is set, then overwrites it; any value other
	 * than the two constants makes process return null.
	 */
	public MirrorCommand(int type) {
		this();
		this.type = type;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		Matrix matrix = new Matrix();

		if(type == FLIP_VERTICAL) {
			// A y scale of -1 flips top to bottom, and an x scale of -1 below flips left to right.
			matrix.preScale(1.0f, -1.0f);
		} else if(type == FLIP_HORIZONTAL) {
			matrix.preScale(-1.0f, 1.0f);
		} else {
			return null;
		}

		// The final true requests bitmap filtering while the matrix is applied.
		Bitmap mirrorBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return mirrorBitmap;
	}

	@Override
	public String getId() {
		return MirrorCommand.ID;
	}
}
