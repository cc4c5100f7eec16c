/*
 * Keeps one shared editing state across screens: setBitmap starts a session, runCommand replaces
 * the preview with each command's output, save copies the preview into the saved slot, and restore
 * can roll the preview back. Callers read the current picture through getBitmap.
 */
package com.teltevio.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * The editor's picture: a saved bitmap and a preview bitmap. Commands apply one after another to
 * the preview, off the UI thread; save() keeps the preview, restore() goes back to either.
 */
public class ImageProcessor {
	private static ImageProcessor instance;
	private Context context;
	/**
	 * volatile because doInBackground writes the preview on a worker thread while the UI thread
	 * reads it through getBitmap.
	 */
	private volatile Bitmap savedBitmap, previewBitmap;

	private ImageProcessor() {
	}

	/** The one instance. */
	public static synchronized ImageProcessor getInstance() {
		if (instance == null)
			instance = new ImageProcessor();
		return instance;
	}

	/** Keeps the application context (called once by Platform). */
	public void setApplicationCotnext(Context context) {
		this.context = context;
	}

	/** Starts editing this picture: it becomes both the saved and the preview bitmap. */
	public void setBitmap(Bitmap bitmap) {
		// Passing null clears both slots, which makes getBitmap return null until a picture is
		// set.
		savedBitmap = bitmap;
		previewBitmap = bitmap;
	}

	/** The current preview bitmap (the picture with every command run so far). */
	public Bitmap getBitmap() {
		return previewBitmap;
	}

	/** Runs the command on the preview off the UI thread; the result becomes the preview. Call from the UI thread: onProcessStart and onProcessEnd(result) come on it. */
	public void runCommand(final ImageProcessingCommand command, final ImageProcessorListener listener) {
		// AsyncTask runs one task at a time, so commands started in a row each see the previous result.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				listener.onProcessStart();
			}

			@Override
			protected Bitmap doInBackground(Void... none) {
				// The command gets the current preview and its output replaces it, so each edit
				// builds on the last one.
				previewBitmap = command.process(previewBitmap);
				return previewBitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				listener.onProcessEnd(result);
			}
		}.execute();
	}

	/** Makes the preview the saved bitmap. */
	public void save() {
		savedBitmap = previewBitmap;
	}

	/** EditorSaveConstants.RESTORE_SAVED_BITMAP drops the preview's changes and returns the saved bitmap; RESTORE_PREVIEW_BITMAP returns the preview. */
	public Bitmap restore(int which) {
		// Any other value leaves the preview as it is.
		if (which == EditorSaveConstants.RESTORE_SAVED_BITMAP)
			previewBitmap = savedBitmap;
		return previewBitmap;
	}
}
