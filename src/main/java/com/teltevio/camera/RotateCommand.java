/*
 * Rotation command: process rotates the bitmap by a stored angle kept within 0..359 degrees and
 * returns a new bitmap.
 */
package com.teltevio.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotateCommand implements ImageProcessingCommand {
	private static final String ID = "com.teltevio.camera.RotateCommand";
	private static final int FULL_ANGLE = 360;
	private int angle = 0;

	public RotateCommand() {
		super();
	}

	public RotateCommand(int angle) {
		super();
		setAngle(angle);
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		Matrix mtx = new Matrix();
		mtx.postRotate(angle);
		try {
			// Blocks the calling thread for 300 ms before building the bitmap; an interrupt only
			// prints its stack trace, and the rotation still runs.
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		// Normalises into 0..359: 450 becomes 90, and -90 stays -90 after the modulo, then becomes
		// 270 after adding 360.
		angle = angle % FULL_ANGLE;
		if(angle < 0) {
			angle += FULL_ANGLE;
		}
		this.angle = angle;
	}

	@Override
	public String getId() {
		return RotateCommand.ID;
	}
}
