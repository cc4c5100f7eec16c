/*
 * Application start-up: begins a Mint crash-reporting session, then gives the application context
 * to the ImageProcessor singleton.
 */
package com.teltevio.camera;

import android.app.Application;

import com.splunk.mint.Mint;

public class Platform extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		ImageProcessor.getInstance().setApplicationCotnext(getApplicationContext());
	};
}
