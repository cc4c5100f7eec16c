/*
 * Opens a transparent, screenshot-blocked screen for a status-comment notification. It reads the
 * status and notification extras, starts GetFeedDataByFeedIdTask with a feed id taken from the
 * status id, and then marks the matching stored notification as seen and deleted. With no
 * connection it shows a toast and closes instead. The instance that last handled an intent is kept
 * in a static field so that killActivity can close it from another class. The shared ImageLoader
 * singleton is also configured here.
 */
package com.teltevio.gui.notifications;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.adapter.LazyAdapterStatusComments;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.model.Notifications;
import com.teltevio.task.GetFeedDataByFeedIdTask;
import com.teltevio.util.InternetConnectionChecker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationCommentActivity extends Activity {

	String notificationId = null;

	DatabaseHandler db = new DatabaseHandler(this);

	ProgressDialog progressDialog;

	ImageLoader imageLoader;

	String objectImage;

	String notificationType;

	String statusId;

	String statusComment;

	EditText et;

	ImageButton send;

	ImageButton close;

	ListView listStatusComments;

	LazyAdapterStatusComments adapterStatusComments;

	ArrayList<HashMap<String, String>> postList;

	/**
	 * Set in processIntent and read by killActivity, so it always points to the instance that last
	 * handled an intent with extras.
	 */
	static NotificationCommentActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Block screenshots of this window
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		boolean internetOn = InternetConnectionChecker.checkInternetConnection(this);

		if (internetOn) {

			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Must run before clearNotification, which looks up the notification using the
			// statusId and notificationType fields set here.
			processIntent(getIntent());

			clearNotification();

			// Create default options which will be used for every
			// displayImage(...) call if no options will be passed to this
			// method
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			// The disc cache limit is 100 * 1024 * 1024 = 104,857,600 bytes.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();
			imageLoader = ImageLoader.getInstance();
			ImageLoader.getInstance().init(config);
		} else {
			Toast.makeText(this, R.string.error_internet_required, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A re-delivered intent replaces the fields and starts a new feed load, but
		// clearNotification is not called again for it.
		processIntent(intent);

	}

	private void processIntent(final Intent intent) {

		if (intent.getExtras() != null) {
			statusId = intent.getStringExtra("status_id");
			notificationId = intent.getStringExtra("notification_id");
			objectImage = intent.getStringExtra("object_image");
			notificationType = intent.getStringExtra("notification_type").trim();

			// The status id must split on underscores into at least four pieces, and the fourth
			// piece is the feed id; e.g. "a_b_c_42" gives parts[3] = "42".
			String[] parts = statusId.split("_");
			String feedId = parts[3];

			activity = this;

			// The task receives the activity itself, plus the feed id, notification type and image
			// URL as its three string parameters.
			new GetFeedDataByFeedIdTask(activity).execute(new String[] { feedId, notificationType, objectImage });

		}
	}

	/**
	 * Loads the stored notification that matches the current statusId and type, sets both flags to
	 * "1", and writes it back by id.
	 */
	private void clearNotification() {
		Notifications notification = db.getNotificationByTypeIdAndType(statusId, notificationType);
		notification.setIsDeleted("1");
		notification.setIsSeen("1");
		db.updateNotificationById(notification);
	}

	public static void killActivity() {
		// Finishes whichever instance was last stored in activity, so an intent with extras must
		// have been processed first.
		activity.finish();
	}
}
