/*
 * Shows a dialog-style screen for a custom push message. The image URL and text from the intent
 * extras are displayed through the shared ImageLoader, and the accept button simply closes the
 * screen. The loader is configured and the content bound only when a connection is available;
 * otherwise a toast is shown and the screen finishes. A later intent to the same screen re-runs
 * processIntent, which replaces the image and text in place.
 */
package com.teltevio.gui.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.util.InternetConnectionChecker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.splunk.mint.Mint;

public class NotificationCustomPushActivity extends Activity {

	ImageLoader imageLoader;

	String objectText;

	String objectImage;

	Button accept;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.dialog_custom_push);

		boolean internetOn = InternetConnectionChecker.checkInternetConnection(this);

		if (internetOn) {
			// Create default options which will be used for every
			// displayImage(...) call if no options will be passed to this
			// method
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();
			// init must come before processIntent, because processIntent calls displayImage on
			// this loader.
			ImageLoader.getInstance().init(config);
			imageLoader = ImageLoader.getInstance();
			View view = this.findViewById(R.id.bg);
			view.setBackgroundColor(this.getResources().getColor(R.color.background));
			processIntent(getIntent());
		} else {
			Toast.makeText(this, R.string.error_internet_required, Toast.LENGTH_LONG).show();
			finish();
		}
		// This still runs on the offline path, because finish() does not stop the rest of onCreate
		// from executing.
		accept = (Button) findViewById(R.id.accept);
		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only the views are refreshed; getIntent() keeps returning the original intent because
		// setIntent is not called here.
		processIntent(intent);

	}

	private void processIntent(final Intent intent) {

		// When there are no extras, the layout is left with whatever it already showed.
		if (intent.getExtras() != null) {
			objectImage = intent.getStringExtra("object_image");
			objectText = intent.getStringExtra("object_text").trim();

			ImageView image = (ImageView) findViewById(R.id.image_url);
			imageLoader.displayImage(objectImage, image);

			TextView tv = (TextView) this.findViewById(R.id.name);
			tv.setText(objectText + "");

		}
	}

}
