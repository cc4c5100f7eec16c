/*
 * Shows another user's profile and lets the current user act on it. On creation, and on each new
 * intent, processIntent reads the target user id from the extras. GetUserTask then posts to
 * getUser.php and saves the friends list, like count and friendship status into the local
 * DatabaseHandler. Its onPostExecute fills the header views, builds the feed list from the local
 * database, then calls initialiseCheckInOption and setUI. Flip buttons and click listeners open
 * dialogs that start further AsyncTasks (friend request, meet and drink requests, messages, block
 * and report, likes, image comments), which share userId, currentUserId and several static dialog
 * fields, while a scheduler posts the device location every ten minutes until onDestroy.
 */
package com.teltevio.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.adapter.LazyAdapterFeedOtherProfile;
import com.teltevio.adapter.LazyAdapterFriendList;
import com.teltevio.adapter.LazyAdapterMessages;
import com.teltevio.adapter.LazyAdapterProfileImageComments;
import com.teltevio.adapter.LazyAdapterStatusLikes;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Feed;
import com.teltevio.model.Friends;
import com.teltevio.model.Likes;
import com.teltevio.model.Notifications;
import com.teltevio.model.Request;
import com.teltevio.model.StatusComments;
import com.teltevio.model.User;
import com.teltevio.task.GetImageLikesTask;
import com.teltevio.task.PostImageCommentTask;
import com.teltevio.task.PostLocationTask;
import com.teltevio.task.PostProfileImageLikeTask;
import com.teltevio.task.PostReportTask;
import com.teltevio.util.Constants;
import com.teltevio.util.GPSTracker;
import com.teltevio.util.NetworkUtil;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.splunk.mint.Mint;

import fr.castorflex.android.flipimageview.library.FlipImageView;
import fr.castorflex.android.flipimageview.library.FlipImageView.OnFlipListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnFlipListener so that every FlipImageView registered in onCreate and
 * initialiseCheckInOption reports to onFlipEnd, which tells the buttons apart by view id.
 */
public class ProfileActivity extends Activity implements OnFlipListener {

	/**
	 * Built during construction and used both from the UI thread and from the doInBackground
	 * methods of the inner tasks, so every read and write of local profile, request, feed and
	 * notification rows goes through this one handler.
	 */
	DatabaseHandler db = new DatabaseHandler(this);

	View header;
	/**
	 * Stays null until setUI first adds the private-profile footer; setUI tests it so the footer
	 * is added at most once, however often setUI runs.
	 */
	View footerPrivate = null;
	View headerCheckIn;
	String userId;
	EditText et;
	String distance;
	/**
	 * Created when the activity is constructed on the main thread, so anything posted to it runs
	 * on the UI thread; the scheduler thread posts postLocation here instead of running it
	 * directly.
	 */
	private Handler handler = new Handler();
	private ScheduledExecutorService scheduler;

	/**
	 * Static, so one flag covers every instance of this activity: true from onCreate until onStop
	 * or a back press.
	 */
	public static boolean active;
	String currentColor;
	/**
	 * Filled from the fetched user in GetUserTask; placeName, set next to it, is the name looked
	 * up for that place id in the local database.
	 */
	String userCurrentPlaceId = null;
	Boolean enableOptions = false;
	String placeId;
	String placeName;
	String notificationId;
	/**
	 * When a new intent carries a "refresh" extra, processIntent only refreshes the open message
	 * list instead of reloading the whole profile.
	 */
	String refresh;
	TextView placeNameTextView;
	/**
	 * COMMENT_USER_ID doubles as the intent extra key for the profile to open; FEED_USER_ID holds
	 * the same "user_id" text, and NOTIFICATION_OBJECT_ID matches FEED_OBJECT_ID, so these are map
	 * keys whose values must stay in step with what the adapters read.
	 */
	public static final String COMMENT_USER_ID = "user_id";
	public static final String FEED_ID = "feed_id";
	public static final String FEED_ENTITY_ID = "entity_id";
	public static final String FEED_ENTITY_TYPE = "entity_type";
	public static final String FEED_ENTITY_VALUE = "entity_value";
	public static final String FEED_USER_ID = "user_id";
	public static final String FEED_SUBJECT_NAME = "subject_name";
	public static final String FEED_OBJECT_NAME = "object_name";
	public static final String FEED_OBJECT_ID = "object_id";
	public static final String FEED_COMMENT_NO = "comment_no";
	public static final String FEED_LIKE_NO = "like_no";
	public static final String FEED_STATUS_IS_LIKED = "status_is_liked";
	public static final String NOTIFICATION_AUTHOR_ID = "author_id";
	public static final String NOTIFICATION_OBJECT_ID = "object_id";
	public static final String NOTIFICATION_OBJECT_IMAGE = "user_image";
	public static final String NOTIFICATION_TEXT = "notification_text";
	public static final String NOTIFICATION_TYPE_ID = "notification_id";
	public static final String NOTIFICATION_TYPE = "notification_type";
	public static final String NOIFICATION_IS_DELETED = "is_deleted";
	public static final String NOTIFICATION_IS_SEEN = "is_seen";
	public static final String NOTIFICATION_ACCPETED = "accepted";
	public static final String FEED_STATUS_IMAGE = "status_image";
	public static final String FEED_TIMESTAMP = "timestamp";
	public static final String FEED_USER_IMAGE = "image";

	/**
	 * Keys of the row maps handed to LazyAdapterFriendList, and partly to LazyAdapterStatusLikes,
	 * built in initialiseFriendsList and GetProfileLikesTask.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_ABOUT = "about";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String STATUS_TEXT = "status_text";

	/**
	 * Rebuilt from the local feed table each time GetUserTask finishes successfully.
	 */
	private ArrayList<HashMap<String, String>> feedList = null;
	/**
	 * Cleared and refilled on the background thread in GetUserTask.doInBackground, then read on
	 * the UI thread by onPostExecute for the count and by initialiseFriendsList for the dialog.
	 */
	ArrayList<Friends> friends = new ArrayList<Friends>();

	/**
	 * Shared by PostMessageTask, GetProfileLikesTask and SetProfileLikeTask; the other tasks
	 * declare their own field of the same name, which hides this one inside them.
	 */
	ProgressDialog progressDialog;

	ImageView profileLike;
	TextView likeNumber;
	ImageView blockImage;

	ProfileActivity contextActivity = this;

	String currentUserId;

	int relationshipOrderCounter = 0;
	/**
	 * Starts at "0" and is overwritten by the is_friend value from getUser.php, then copied into
	 * the local request row.
	 */
	String isFriend = "0";
	ListView list;
	TextView userInfo;
	ListView listFriends;
	ImageView friendsImage;
	TextView friendNumber;
	ListView listImageComments;
	ImageView coverImage;

	Dialog dialogMessage;
	TextView close;
	TextView delete;

	TextView nameSurname;
	ImageView profileImage;
	FlipImageView addFriend;
	FlipImageView messageflip;
	FlipImageView meetRequest;
	FlipImageView myPictures;
	FlipImageView drinkRequest;
	FlipImageView color;
	LazyAdapterFriendList adapterFriendList;
	Dialog dialog;
	String profileImageThumbUrl;
	String profileImageUrl;
	String coverImageUrl;
	ImageLoader imageLoader;
	/**
	 * Static flags shared across instances: footerInflated turns true after the first successful
	 * profile load, and messageBoxOpened is true while the message dialog is open; together they
	 * decide whether GetUserTask reopens the message dialog.
	 */
	public static Boolean footerInflated = false;
	public static boolean messageBoxOpened = false;

	ArrayList<StatusComments> profileImagecommentsList;

	/**
	 * Replaced by each call to showNewMessageDialog and appended to by PostMessageTask on a
	 * successful send, so it always belongs to the most recently opened message dialog.
	 */
	public static ArrayList<HashMap<String, String>> messageList;
	ListView listViewMessages;

	/**
	 * Static handles to the views and adapter of the most recently opened image-comment dialog;
	 * each GetImageCommentsAndLikesTask run replaces them.
	 */
	public static ImageView profileImagelikedStatus;
	public static EditText editTextProfileComment;
	public static LazyAdapterProfileImageComments adapterImageComments;
	public static ArrayList<HashMap<String, String>> imageCommentstList;
	public static LazyAdapterMessages adapterMessages;
	public static LazyAdapterFeedOtherProfile adapter;
	public static Boolean haveEventData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		// FLAG_SECURE, applied on API 11 and up, keeps this window's content out of screenshots
		// and off non-secure displays.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		active = true;
		setContentView(R.layout.profile_others_activity_statuses);
		list = (ListView) findViewById(R.id.listStatus);
		// The current user is read before processIntent so currentUserId is set before any task
		// can use it.
		AccountSettings currentUser = db.getCurrentUser();
		currentUserId = currentUser.getUserId();
		// processIntent may start GetUserTask here, before the views below are looked up; that is
		// fine because onPostExecute is posted to the main thread and can only run after onCreate
		// returns.
		processIntent(getIntent());

		header = getLayoutInflater().inflate(R.layout.profile_others, null);
		list.addHeaderView(header);

		profileImage = (ImageView) findViewById(R.id.profileImage);
		coverImage = (ImageView) findViewById(R.id.coverImage);
		nameSurname = (TextView) findViewById(R.id.nameSurname);
		userInfo = (TextView) findViewById(R.id.userInfo);
		addFriend = (FlipImageView) findViewById(R.id.addfriend_flip);
		addFriend.setOnFlipListener(this);
		messageflip = (FlipImageView) findViewById(R.id.message_flip);
		messageflip.setOnFlipListener(this);
		myPictures = (FlipImageView) findViewById(R.id.pictures_flip);
		myPictures.setOnFlipListener(this);
		color = (FlipImageView) findViewById(R.id.setmuvanje);
		color.setOnFlipListener(this);

		profileLike = (ImageView) findViewById(R.id.profileLike);
		profileLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the current user's like on the displayed profile; SetProfileLikeTask
				// redraws the count and icon from the server answer.
				new SetProfileLikeTask().execute(userId);
			}
		});
		likeNumber = (TextView) findViewById(R.id.profileLikeNumber);
		likeNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the like count lists who liked this profile rather than changing the
				// like.
				new GetProfileLikesTask().execute(userId);
			}
		});
		
		friendsImage = (ImageView) findViewById(R.id.friendsImage);
		friendsImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initialiseFriendsList();

			}
		});
		profileImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountSettings user = db.getCurrentUser();
				// Sends the current user's id with the displayed user's full-size image URL;
				// profileImageUrl stays null until GetUserTask has finished.
				new GetImageCommentsAndLikesTask().execute(user.getUserId(),profileImageUrl);
				
			}
			
		});

		friendNumber = (TextView) findViewById(R.id.friendNumber);
		blockImage = (ImageView) findViewById(R.id.block);

		blockImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				blockUserDialog();
			}
		});

		// Images are cached both on disk and in memory and stretched to fill the target view
		// exactly.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// WeakMemoryCache lets the garbage collector reclaim cached bitmaps under memory pressure;
		// the disk cache limit is 100 * 1024 * 1024 = 104,857,600 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024)
				.build();

	
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		// A single background thread with zero initial delay: the first location post is queued at
		// once, then every 10 minutes, and each run only hands postLocation to the main-thread
		// handler.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(new Runnable() {
			public void run() {
				handler.post(postLocation);
			}
		}, 0, 10, TimeUnit.MINUTES);
	}

	/**
	 * Skips all work once the activity is finishing, and posts a location only when GPSTracker can
	 * get one and locationAcquired accepts the coordinates; any exception is printed and swallowed
	 * so a GPS or database failure cannot crash the main thread.
	 */
	private final Runnable postLocation = new Runnable() {
		public void run() {
			try {
				if (ProfileActivity.this.isFinishing()) {
					return;
				} else {
					GPSTracker gps = new GPSTracker(ProfileActivity.this);
					// check if GPS enabled
					if (gps.canGetLocation()) {

						// Coordinates are sent as their String.valueOf text, for example 45.5
						// becomes "45.5".
						String latitude = String.valueOf(gps.getLatitude());
						String longitude = String.valueOf(gps.getLongitude());
						AccountSettings ud = db.getCurrentUser();
						String userId = ud.getUserId();
						if (gps.locationAcquired(latitude, longitude)) {
							new PostLocationTask().execute(userId, latitude, longitude);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reuses the normal start-up path so that opening another profile, or a refresh request,
		// reaches an already running instance of this activity.
		processIntent(intent);
	}

	/**
	 * Reads the target user id, an optional distance and a notification id, then either refreshes
	 * the message list or reloads the profile.
	 */
	private void processIntent(Intent intent) {

		if (getIntent().getExtras() != null) {
			userId = intent.getStringExtra(COMMENT_USER_ID);
			distance = intent.getStringExtra("distance");
			notificationId = intent.getStringExtra("notification_id");
			try {
				refresh = intent.getStringExtra("refresh");
				// A refresh does not touch the profile; it only redraws the message list from the
				// current messageList and scrolls to its last row.
				if (refresh != null) {
					adapterMessages.notifyDataSetChanged();
					scrollMyListViewToBottom();
				}
				else
				{
					new GetUserTask().execute(userId, distance);
				}
			} catch (Exception e) {
				new GetUserTask().execute(userId, distance);
			}
		}
	}

	/**
	 * Adds the check-in header with the drink and meet buttons; placeNameTextView stays non-null
	 * after the first call, so later calls from repeated GetUserTask runs add nothing more.
	 */
	public void initialiseCheckInOption() {

		enableOptions = true;
		if (enableOptions && placeNameTextView == null) {

			headerCheckIn = getLayoutInflater().inflate(R.layout.profile_others_checkedin_options, null);
			list.addHeaderView(headerCheckIn);
			// The flips are looked up through the activity, not through headerCheckIn, so they
			// must be reachable from the activity's view tree once the header is added.
			drinkRequest = (FlipImageView) findViewById(R.id.drinkrequest_flip);
			drinkRequest.setOnFlipListener(this);
			meetRequest = (FlipImageView) findViewById(R.id.meetrequest_flip);
			meetRequest.setOnFlipListener(this);
			placeNameTextView = (TextView) headerCheckIn.findViewById(R.id.place_name);
			// placeName comes from GetUserTask's local place lookup; null or empty shows the fixed
			// text "No checkin".
			if (placeName != null && !placeName.equalsIgnoreCase("")) {
				placeNameTextView.setText(placeName);
			} else {
				placeNameTextView.setText("No checkin");
			}

		}
	}

	/**
	 * Opens a two-choice dialog: block sends PostBlockTask at once, while report closes this
	 * dialog and opens a second one for the report text.
	 */
	public void blockUserDialog() {

		final Dialog dialogMore = new Dialog(contextActivity);
		dialogMore.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMore.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogMore.setContentView(R.layout.dialog_block_report);
		LinearLayout block = (LinearLayout) dialogMore.findViewById(R.id.blockHolder);
		block.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new PostBlockTask().execute();
				dialogMore.dismiss();
			}
		});
		LinearLayout report = (LinearLayout) dialogMore.findViewById(R.id.reportHolder);
		report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialogReport = new Dialog(contextActivity);
				dialogReport.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogReport.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialogReport.setContentView(R.layout.dialog_report_input);
				final EditText reportText = (EditText) dialogReport.findViewById(R.id.reportText);
				Button sendReport = (Button) dialogReport.findViewById(R.id.send);
				sendReport.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String reportTextString = reportText.getText().toString();
						// Empty report text does nothing and leaves the report dialog open;
						// otherwise it reports the displayed user with type "user" from the
						// current user.
						if (!reportTextString.equalsIgnoreCase(""))
						{
							new PostReportTask(contextActivity).execute(currentUserId,userId,"user",reportTextString);
							dialogReport.dismiss();
						}
					}
				});
				Button cancel = (Button) dialogReport.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogReport.dismiss();
						
					}
				});
				dialogReport.show();
				dialogMore.dismiss();
			}
		});
		dialogMore.show();
	}

	/**
	 * Builds a fresh dialog on every call from the friends list loaded by the last GetUserTask; an
	 * empty list gives an empty dialog.
	 */
	public void initialiseFriendsList() {
		final Dialog dialog = new Dialog(contextActivity);
		dialog.setContentView(R.layout.friends_list);
		dialog.setTitle(getString(R.string.friend_list_title));

		final ArrayList<HashMap<String, String>> postList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < friends.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			Friends e = friends.get(i);
			map.put(KEY_ID, e.getUserId());
			map.put(KEY_NAME, e.getName());
			map.put(KEY_ABOUT, e.getAbout());
			map.put(KEY_IMAGE_URL, e.getImageUrl());
			postList.add(map);
		}

		listFriends = (ListView) dialog.findViewById(R.id.list);
		listFriends.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
				// The friends list has no header view, so the click position indexes postList
				// directly.
				String friendID = postList.get(position).get(KEY_ID);
				Intent intent = new Intent(ProfileActivity.this, ProfileActivity.class);
				// The opened profile receives an empty distance, so its name line shows no "km"
				// suffix.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(COMMENT_USER_ID, String.valueOf(friendID));
				intent.putExtra("distance", "");
				dialog.dismiss();
				// The dialog always closes, but the current user's own entry opens nothing.
				if (!friendID.equalsIgnoreCase(currentUserId)) {
					startActivityForResult(intent, 0);
				}

			}
		});
		adapterFriendList = new LazyAdapterFriendList(contextActivity, postList);
		listFriends.setAdapter(adapterFriendList);
		dialog.show();
	}

	@Override
	public void onFlipStart(FlipImageView flip) {
		System.out.println("onFlipStart");
	}

	@Override
	public void onFlipEnd(final FlipImageView flip) {
		if (flip.getId() == R.id.pictures_flip) {
			Intent i = new Intent(this, MyPicturesActivity.class);
			i.putExtra(COMMENT_USER_ID, userId);
			startActivity(i);
		}
		if (flip.getId() == R.id.drinkrequest_flip) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_custom_yes_no);
			dialog.setTitle(R.string.drink_req_title);
			TextView message = (TextView) dialog.findViewById(R.id.message);
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			Button set = (Button) dialog.findViewById(R.id.send);
			message.setText(R.string.drink_req_send);
			set.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new SendDrinkTask().execute();
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		if (flip.getId() == R.id.meetrequest_flip) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_custom_yes_no);
			dialog.setTitle(R.string.meet_req_title);
			TextView message = (TextView) dialog.findViewById(R.id.message);
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			Button set = (Button) dialog.findViewById(R.id.send);
			message.setText(R.string.meet_req_send);
			set.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new SendMeetTask().execute();
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		if (flip.getId() == R.id.addfriend_flip) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_custom_yes_no);
			dialog.setTitle(R.string.add_friend_title);
			TextView message = (TextView) dialog.findViewById(R.id.message);
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			Button set = (Button) dialog.findViewById(R.id.send);

			// The request status comes from the local row that GetUserTask wrote from the server's
			// is_friend value: "1" shows the add_friend_remove_friend text, "2"
			// add_friend_request_sent, and anything else add_friend_question.
			Request reqDb = db.getRequestByFriendId(userId);
			final String requestStatus = reqDb.getRequestStatus();

			if (requestStatus.equalsIgnoreCase("1")) {
				message.setText(R.string.add_friend_remove_friend);
			} else if (requestStatus.equalsIgnoreCase("2")) {
				message.setText(R.string.add_friend_request_sent);
			} else {
				message.setText(R.string.add_friend_question);

			}
			set.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With status "2" confirming only closes the dialog; for any other status
					// AddFriendTask runs, and the server's reply decides what happens next.
					if (!requestStatus.equalsIgnoreCase("2")) {
						new AddFriendTask().execute(userId);
					}
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		if (flip.getId() == R.id.message_flip) {
			showNewMessageDialog();
		}

	}

	/**
	 * Required by OnFlipListener; taps on the flip buttons are handled once the flip ends, in
	 * onFlipEnd.
	 */
	@Override
	public void onClick(FlipImageView v) {
	}

	/**
	 * Builds the message dialog from locally stored "message" notifications for the displayed user
	 * and replaces the static messageList and adapterMessages, which PostMessageTask and
	 * processIntent later update. messageBoxOpened stays true until delete, close or back, so a
	 * reload through GetUserTask can reopen the dialog.
	 */
	public void showNewMessageDialog() {

		dialogMessage = new Dialog(this);
		dialogMessage.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		messageBoxOpened = true;
		dialogMessage.setContentView(R.layout.dialog_message);
		listViewMessages = (ListView) dialogMessage.findViewById(R.id.list);
		View footer = getLayoutInflater().inflate(R.layout.dialog_message_footer, null);
		listViewMessages.addFooterView(footer);
		et = (EditText) dialogMessage.findViewById(R.id.message_text);

		ArrayList<Notifications> messages = db.getMessageByUserIdAndNotificationType("message", userId);
		messageList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < messages.size(); i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			Notifications e = messages.get(i);
			map.put(NOTIFICATION_TYPE_ID, e.getNotificationTypeId());
			map.put(NOTIFICATION_TYPE, e.getNotificationType());
			map.put(NOTIFICATION_TEXT, e.getNotificationText());
			map.put(NOTIFICATION_OBJECT_ID, e.getObjectId());
			map.put(NOTIFICATION_OBJECT_IMAGE, e.getObjectImage());
			map.put(NOTIFICATION_AUTHOR_ID, e.getAuthorId());
			map.put(NOTIFICATION_ACCPETED, e.getAccepted());
			map.put(NOTIFICATION_IS_SEEN, e.getIsSeen());
			map.put(NOIFICATION_IS_DELETED, e.getIsDeleted());
			messageList.add(map);

		}
		adapterMessages = new LazyAdapterMessages(contextActivity, messageList);
		listViewMessages.setAdapter(adapterMessages);
		// footerInflated is true once a profile load has finished, in which case the new adapter
		// is told to redraw at once.
		if (footerInflated) {
			adapterMessages.notifyDataSetChanged();
		}
		scrollMyListViewToBottom();
		listViewMessages.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the user starts dragging the messages, the focus is cleared from the text
				// field.
				if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					View currentFocus = getCurrentFocus();
					if (currentFocus != null) {
						currentFocus.clearFocus();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				final int lastItem = firstVisibleItem + visibleItemCount;
			}
		});
		ImageButton send = (ImageButton) dialogMessage.findViewById(R.id.send);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String messageText = et.getText().toString();
				// PostMessageTask reads et and adapterMessages when it finishes, so it depends on
				// this dialog having been built first.
				new PostMessageTask().execute(messageText, userId);
			}
		});
		delete = (TextView) dialogMessage.findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes only the locally stored message notifications for this user; no request
				// is sent to the server here.
				db.deleteNotificationByNotificationTypeAndUserId("message", userId);
				messageBoxOpened = false;
				dialogMessage.dismiss();
			}
		});
		close = (TextView) dialogMessage.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				messageBoxOpened = false;
				dialogMessage.dismiss();
			}
		});
		dialogMessage.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only the flag changes here; the location scheduler keeps running until onDestroy.
		active = false;
	}

	@Override
	protected void onDestroy() {
		// Shutting the scheduler down stops further runs; a postLocation already queued on the
		// handler still runs but returns early because the activity is finishing.
		scheduler.shutdown();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		active = false;
		messageBoxOpened = false;
		finish();
	}

	/**
	 * Redraws the colour and add-friend buttons and applies the private-profile footer, using
	 * currentColor and the local request status. Colour matching ignores case and stores the
	 * lower-case name as the tag; an unknown colour falls back to setmuvanje with tag "none", and
	 * a null colour leaves the button unchanged.
	 */
	private void setUI() {

		if (currentColor != null) {
			if (currentColor.equalsIgnoreCase("green")) {
				color.setBackgroundResource(R.drawable.setzelena);
				color.setFlippedDrawable(getResources().getDrawable(R.drawable.setzelena));
				color.setTag("green");
			} else if (currentColor.equalsIgnoreCase("yellow")) {
				color.setBackgroundResource(R.drawable.setnarandzasta);
				color.setFlippedDrawable(getResources().getDrawable(R.drawable.setnarandzasta));
				color.setTag("yellow");
			} else if (currentColor.equalsIgnoreCase("red")) {
				color.setBackgroundResource(R.drawable.setcrvena);
				color.setFlippedDrawable(getResources().getDrawable(R.drawable.setcrvena));
				color.setTag("red");
			} else {
				color.setBackgroundResource(R.drawable.setmuvanje);
				color.setFlippedDrawable(getResources().getDrawable(R.drawable.setmuvanje));
				color.setTag("none");
			}
		}
		RelativeLayout noFeed = (RelativeLayout) list.findViewById(R.id.private_holder);
		Request reqDb = db.getRequestByFriendId(userId);
		String requestStatus = reqDb.getRequestStatus();
		// Status "1" hides the private holder, but only once the private footer has been added,
		// because noFeed is looked up inside the list.
		if (requestStatus.equalsIgnoreCase("1")) {
			if(footerPrivate!=null){
			noFeed.setVisibility(View.GONE);
			}
			addFriend.setBackgroundResource(R.drawable.addfriend2);
			addFriend.setFlippedDrawable(getResources().getDrawable(R.drawable.addfriend2));
			addFriend.setTag("true");

		} else if (requestStatus.equalsIgnoreCase("2")) {
			addFriend.setBackgroundResource(R.drawable.addfriendsent);
			addFriend.setFlippedDrawable(getResources().getDrawable(R.drawable.addfriendsent));
			addFriend.setTag("false");

		} else {
			addFriend.setBackgroundResource(R.drawable.addfriend);
			addFriend.setFlippedDrawable(getResources().getDrawable(R.drawable.addfriend));
			addFriend.setTag("false");

		}

		// For any status other than "1", the feed rows just set by GetUserTask are removed by
		// clearing the adapter. The private footer is added only on the first such call. For
		// example, status "2" the first time adds the footer and clears the adapter; the second
		// time only clears the adapter.
		if (!requestStatus.equalsIgnoreCase("1") && (footerPrivate == null)) {

			footerPrivate = getLayoutInflater().inflate(R.layout.profile_others_private, null);
			list.addFooterView(footerPrivate);
			list.setAdapter(null);

		} else if (!requestStatus.equalsIgnoreCase("1")) {
			list.setAdapter(null);
		}

	}

	/**
	 * Applies the local side of a successful AddFriendTask: "0" becomes "2" and "1" becomes "0",
	 * while "2" or any other value is left unchanged.
	 */
	public void changeFriendRequestStatus() {
		
		Request reqDb = db.getRequestByFriendId(userId);
		String requestStatus = reqDb.getRequestStatus();
		if (requestStatus.equalsIgnoreCase("0")) {
			Request request = new Request();
			request.setFriendId(reqDb.getFriendId());
			request.setRequestStatus("2");
			db.updateRequestByFriendId(request);
		} else if (requestStatus.equalsIgnoreCase("1")) {
			Request request = new Request();
			request.setFriendId(reqDb.getFriendId());
			request.setRequestStatus("0");
			db.updateRequestByFriendId(request);
		}

	}

	/**
	 * Posted to the list so the selection happens after the list has laid out its new rows;
	 * selecting count - 1 brings the last message into view, and an empty adapter asks for
	 * position -1.
	 */
	private void scrollMyListViewToBottom() {
		listViewMessages.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				listViewMessages.setSelection(adapterMessages.getCount() - 1);
			}
		});

	}

	/**
	 * Scales by densityDpi / 160, for example 10 dp at 480 dpi gives 10 * 3 = 30 px.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * The inverse of convertDpToPixel: 30 px at 480 dpi gives 30 / 3 = 10 dp.
	 */
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * Takes the target user id and a distance text. It loads the profile, friends, likes and
	 * friendship status from getUser.php, saves the status locally and downloads the profile
	 * bitmap. It returns the filled User, or null after finishing the activity when anything
	 * throws.
	 */
	public class GetUserTask extends AsyncTask<String, Void, User> {

		ProgressDialog progressDialog;
		String likeNo = null;
		Boolean liked = false;
		String meLikedStatus = null;
		User user = new User();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ProfileActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected User doInBackground(String... params) {
			InputStream inputStream = null;
			String response = null;

			// Uses the task's own dialog, shown already in onPreExecute.
			progressDialog.show();
			try {
				try {
					AccountSettings cUser = db.getCurrentUser();
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "getUser.php"));
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("friend_id", params[0]));
					postParameters.add(new BasicNameValuePair("user_id", cUser.getUserId()));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						inputStream = entity.getContent();
						response = NetworkUtil.convertStreamToString(inputStream);
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The response must hold the arrays user_data, profile_likes, friends and
				// is_friend; a missing key or element throws, and the outer catch finishes the
				// activity.
				if (response != null && response != "") {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArrUserData = jsonObject.getJSONArray("user_data");
					JSONArray jsonArrLikes = jsonObject.getJSONArray("profile_likes");
					JSONArray jsonArrFriends = jsonObject.getJSONArray("friends");
					JSONArray jsonArrIsFriend = jsonObject.getJSONArray("is_friend");
					// The shared friends list is cleared only once the response has parsed as
					// JSON, so a failed request keeps the previous list.
					friends.clear();
					user = User.fromJson(jsonArrUserData.getJSONObject(0));
					userCurrentPlaceId = user.getPlaceId();
					placeName = db.getPlaceByPlaceId(user.getPlaceId()).getName();
					for (int i = 0; i < jsonArrFriends.length(); i++) {

						Friends friend = Friends.fromJson(jsonArrFriends.getJSONObject(i));
						friends.add(friend);

					}
					// profile_likes carries the total in element 0 and the current user's status
					// in element 1; "0" means not liked and any other value means liked.
					likeNo = jsonArrLikes.getJSONObject(0).getString("like_number");
					meLikedStatus = jsonArrLikes.getJSONObject(1).getString("liked_status");
					if (meLikedStatus.equalsIgnoreCase("0")) {
						liked = false;
					} else {
						liked = true;
					}
					
					isFriend = jsonArrIsFriend.getJSONObject(0).getString("is_friend");
					// Writes the server's is_friend into the local request row, updating it when
					// the friend id is already stored and inserting it otherwise, so setUI and the
					// add-friend dialog read the fresh status.
					Request reqDb = db.getRequestByFriendId(params[0]);
					if (reqDb.getFriendId() != null) {
						Request request = new Request();
						request.setFriendId(params[0]);
						request.setRequestStatus(isFriend);
						db.updateRequestByFriendId(request);
					} else {
						Request request = new Request();
						request.setFriendId(params[0]);
						request.setRequestStatus(isFriend);
						db.addRequest(request);
					}
					
					Options options = new Options();
					options.inJustDecodeBounds = false;
					// inSampleSize 2 decodes at half width and half height, so a 1024x768 image
					// becomes 512x384 with a quarter of the pixels.
					options.inSampleSize = 2;

					
					// The full-size image is downloaded on this background thread; a failure here
					// also ends in the outer catch and finishes the activity.
					InputStream imageStream = new URL(user.getSlika()).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
					imageStream.close();
					user.setBitmap(bitmap);
					user.setDistance(params[1]);

					return user;
				}
			} catch (Exception e) {
				finish();
				return null;
			}
			// Reached when no response body arrived, for example a non-200 status; the User
			// created with the task is returned, and onPostExecute finishes the activity unless
			// its user id is set.
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			super.onPostExecute(user);
			try {
				// Dismissal errors are ignored because the activity's window may already be gone
				// by the time the task ends.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
				// Handle or log or ignore
			} catch (final Exception e) {
				// Handle or log or ignore
			} finally {
				progressDialog = null;
			}
			if (user != null && user.getUserId() != null) {
				// The feed rows come from the local feed table for this user, not from the
				// getUser.php response.
				ArrayList<Feed> feeds = db.getFeedByUserId(userId);
				feedList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < feeds.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Feed e = feeds.get(i);
					map.put(FEED_ID, e.getFeedId());
					map.put(FEED_ENTITY_ID, e.getEntityId());
					map.put(FEED_ENTITY_TYPE, e.getEntityType());
					map.put(FEED_ENTITY_VALUE, e.getEntityValue());
					map.put(FEED_USER_ID, e.getUserId());
					map.put(FEED_SUBJECT_NAME, e.getSubjectName());
					map.put(FEED_OBJECT_NAME, e.getObjectName());
					map.put(FEED_OBJECT_ID, e.getObjectId());
					map.put(FEED_COMMENT_NO, e.getCommentNo());
					map.put(FEED_LIKE_NO, e.getLikeNo());
					map.put(FEED_USER_IMAGE, e.getUserImage());
					map.put(FEED_STATUS_IMAGE, e.getStatusImage());
					map.put(FEED_TIMESTAMP, e.getTimestamp());
					map.put(FEED_STATUS_IS_LIKED, e.getIsLikedStatus());
					feedList.add(map);
				}
				adapter = new LazyAdapterFeedOtherProfile(contextActivity, feedList);
				list.setAdapter(adapter);
				if ((!footerInflated) && (messageBoxOpened)) {
					View footer = getLayoutInflater().inflate(R.layout.footer_copyright, null);
					list.addFooterView(footer);
					showNewMessageDialog();
				}
				footerInflated = true;
				profileImageThumbUrl = user.getSlikaThumb();
				profileImageUrl = user.getSlika();
				if (profileImageThumbUrl != null) {
					imageLoader.displayImage(profileImageThumbUrl, profileImage);
				}
				coverImageUrl = user.getCoverImage();
				// The cover counts as an image only if its last four characters contain a dot:
				// ".../c.jpg" ends in ".jpg" and loads, while a URL shorter than four characters
				// gives "" and shows the default cover.
				String imageExt = coverImageUrl != null && coverImageUrl.length() >= 4
						? coverImageUrl.substring(coverImageUrl.length() - 4) : "";
				if (coverImageUrl != null && imageExt.contains(".")) {
					imageLoader.displayImage(coverImageUrl, coverImage);
				} else {
					coverImage.setImageResource(R.drawable.cover);
				}
				if (user.getDistance() != null) {
					// An empty distance stays empty, a value such as "3" becomes "3 km", and a
					// null distance keeps whatever the field already held.
					distance = user.getDistance().equalsIgnoreCase("") ? "" : user.getDistance() + " km";

				}

				nameSurname.setText(user.getImePrezime() + " " + distance);
				userInfo.setText(user.getAbout());
				likeNumber.setText(likeNo);

				if (liked) {
					profileLike.setBackgroundResource(R.drawable.icolikes);
				} else {
					profileLike.setBackgroundResource(R.drawable.icolikesnot);
				}

				currentColor = user.getColor();
				int friendNo = friends.size();
				friendNumber.setText(String.valueOf(friendNo));
				// Called after the request row was updated in doInBackground, so setUI works from
				// the server's latest status; setUI may then clear the feed adapter set above.
				initialiseCheckInOption();
				setUI();

			} else {
				finish();
			}
		}
	}

	/**
	 * Posts the typed text to the displayed profile. On success it shows the message at the end of
	 * the open dialog, stores it as a local notification and clears the field; on failure it shows
	 * a toast. It uses the activity's shared progressDialog.
	 */
	public class PostMessageTask extends AsyncTask<String, Void, Boolean> {

		AccountSettings userData = db.getCurrentUser();
		String messageId = null;
		String messageText;
		String profileId;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ProfileActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.sending));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			InputStream inputStream = null;
			String response = null;
			Boolean success = false;

			messageText = params[0];
			profileId = params[1];
			try {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "postMessage.php"));
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("user_id", MainActivity.getCurrentUserId()));
					postParameters.add(new BasicNameValuePair("message_text", params[0]));
					postParameters.add(new BasicNameValuePair("profile_id", params[1]));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = client.execute(postReq);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						inputStream = entity.getContent();
						response = NetworkUtil.convertStreamToString(inputStream);
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (response != null && response != "") {
					JSONObject jsonObject = new JSONObject(response);
					// "success" must be numeric text; anything else throws, is caught below and
					// makes the result false.
					int tag_success = Integer.valueOf(jsonObject.getString("success"));
					// The server's notification_id becomes the id of the local row and of the list
					// entry added on success.
					messageId = jsonObject.getString("notification_id");
					if (tag_success != 1) {
						success = false;
					} else {
						success = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			// Needs the message dialog built by showNewMessageDialog, since it appends to
			// messageList and clears et.
			if (result) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(NOTIFICATION_TYPE_ID, messageId);
				map.put(NOTIFICATION_TYPE, "message");
				map.put(NOTIFICATION_TEXT, messageText);
				map.put(NOTIFICATION_OBJECT_ID, profileId);
				map.put(NOTIFICATION_OBJECT_IMAGE, MainActivity.getCurrentUserImage());
				map.put(NOTIFICATION_AUTHOR_ID, MainActivity.getCurrentUserId());
				map.put(NOTIFICATION_ACCPETED, "");
				map.put(NOTIFICATION_IS_SEEN, "");
				map.put(NOIFICATION_IS_DELETED, "");
				// The new entry has empty accepted, seen and deleted values, because only the
				// fields known right after sending are filled.
				messageList.add(map);
				adapterMessages.notifyDataSetChanged();
				scrollMyListViewToBottom();
				Notifications notification = new Notifications();
				notification.setNotificationTypeId(messageId);
				notification.setNotificationType("message");
				notification.setObjectId(profileId);
				notification.setAuthorId(MainActivity.getCurrentUserId());
				notification.setObjectImage(profileImageThumbUrl);
				notification.setObjectImage(MainActivity.getCurrentUserImage());
				notification.setNotificationText(messageText);
				db.addNotification(notification);
				et.setText("");
				et.clearFocus();
				// The keyboard is closed using the window token of the message field.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			} else {
				Toast.makeText(getApplicationContext(), R.string.connection_error_try_again, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Sends a friend request or removal for the given id and returns the server's "message" text,
	 * or a connection-error text on failure. The numeric "success" is kept in a field so
	 * onPostExecute can decide whether to change the local request row.
	 */
	public class AddFriendTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;
		int code;
		User user = new User();
		int success;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ProfileActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			String response = null;
			String req = "";

			AccountSettings user = db.getCurrentUser();
			String myId = user.getUserId();
			progressDialog.show();
			try {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "addFriend.php"));
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("friend_id", params[0]));
					postParameters.add(new BasicNameValuePair("user_id", myId));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						inputStream = entity.getContent();
						response = NetworkUtil.convertStreamToString(inputStream);
					}

					if (response != null && response != "") {
						JSONObject jsonObject = new JSONObject(response);
						// success stays 0 when no response arrived; the message text is returned
						// the same way whatever success value the server sends.
						success = Integer.parseInt((jsonObject.getString("success")));
						if (success == 1) {
							req = jsonObject.getString("message");
						} else {
							req = jsonObject.getString("message");
						}
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				} catch (IOException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				}
			} catch (Exception e) {
				req = getResources().getString(R.string.connection_error_try_again);
			}
			
			return req;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// An empty result, meaning no response body, shows no dialog and skips setUI.
			if (!result.equalsIgnoreCase("")) {
				final Dialog dialog = new Dialog(ProfileActivity.this);
				dialog.setContentView(R.layout.dialog_custom_yes);
				dialog.setTitle("Friend");
				// Only a server success moves the local status; if that leaves "0", meaning the
				// row was "1" before, the friend and their feed rows are deleted locally.
				if (success == 1) {
					changeFriendRequestStatus();
				}
				Request request = db.getRequestByFriendId(userId);
				if (success == 1 && request.getRequestStatus() != null) {
					
					if (request.getRequestStatus().equalsIgnoreCase("0")) {
						db.deleteFriendById(userId);
						db.deleteFeedsByUserId(userId);
					}
				}
				
				TextView message = (TextView) dialog.findViewById(R.id.message);
				Button set = (Button) dialog.findViewById(R.id.ok);
				message.setText(result);
				set.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
				dialog.show();
				// Redraws the add-friend button and private footer from the status just changed.
				setUI();
			}
		}
	}

	/**
	 * Sends a block of the displayed user on behalf of the current user and shows the server's
	 * message text; no local data is changed.
	 */
	public class PostBlockTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ProfileActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			String response = null;
			String req = "";

			progressDialog.show();
			try {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "postBlockUser.php"));
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("user_id", currentUserId));
					postParameters.add(new BasicNameValuePair("block_id", userId));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						inputStream = entity.getContent();
						response = NetworkUtil.convertStreamToString(inputStream);
					}

					if (response != null && response != "") {
						JSONObject jsonObject = new JSONObject(response);
						// The parsed value is not kept; a non-numeric "success" throws, and the
						// outer catch turns the result into the connection-error text.
						Integer.parseInt((jsonObject.getString("success")));
						req = jsonObject.getString("message");
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				} catch (IOException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				}
			} catch (Exception e) {
				req = getResources().getString(R.string.connection_error_try_again);
			}
			
			return req;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (!result.equalsIgnoreCase("")) {
				final Dialog dialog = new Dialog(ProfileActivity.this);
				dialog.setContentView(R.layout.dialog_custom_yes);
				dialog.setTitle(R.string.block_title);
				TextView message = (TextView) dialog.findViewById(R.id.message);
				Button set = (Button) dialog.findViewById(R.id.ok);
				message.setText(result);
				set.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}
	/**
	 * Sends a meet request from the current user to the displayed user and shows the server's
	 * message text, then refreshes the buttons through setUI.
	 */
	public class SendMeetTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;
		User user = new User();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ProfileActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			String response = null;
			String req = "";

			progressDialog.show();
			try {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "postMeetRequest.php"));
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("friend_id", userId));
					postParameters.add(new BasicNameValuePair("user_id", currentUserId));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						inputStream = entity.getContent();
						response = NetworkUtil.convertStreamToString(inputStream);
					}

					if (response != null && response != "") {
						JSONObject jsonObject = new JSONObject(response);
						// As in PostBlockTask, "success" is only checked for being numeric;
						// failures become the connection-error text.
						Integer.parseInt(jsonObject.getString("success"));
						req = jsonObject.getString("message");
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				} catch (IOException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				}
				
			} catch (Exception e) {
				req = getResources().getString(R.string.connection_error_try_again);
			}
			
			return req;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (!result.equalsIgnoreCase("")) {
				final Dialog dialog = new Dialog(ProfileActivity.this);
				dialog.setContentView(R.layout.dialog_custom_yes);
				dialog.setTitle(R.string.meet_req_title);
				TextView message = (TextView) dialog.findViewById(R.id.message);
				Button set = (Button) dialog.findViewById(R.id.ok);
				message.setText(result);
				set.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				setUI();
			}
		}
	}
	
/**
 * Same flow as SendMeetTask but sent to postDrinkRequest.php, with the drink request title on the
 * result dialog.
 */
public class SendDrinkTask extends AsyncTask<String, Void, String> {

	
		ProgressDialog progressDialog;
		User user = new User();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ProfileActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream inputStream = null;
			String response = null;
			String req = "";

			progressDialog.show();
			try {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "postDrinkRequest.php"));
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("friend_id", userId));
					postParameters.add(new BasicNameValuePair("user_id", currentUserId));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						inputStream = entity.getContent();
						response = NetworkUtil.convertStreamToString(inputStream);
					}

					if (response != null && response != "") {
						JSONObject jsonObject = new JSONObject(response);
						// The parsed number is not used; only a parse failure changes the outcome.
						Integer.parseInt(jsonObject.getString("success"));
						req = jsonObject.getString("message");
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				} catch (IOException e) {
					e.printStackTrace();
					req = getResources().getString(R.string.connection_error_try_again);
				}
				
			} catch (Exception e) {
				req = getResources().getString(R.string.connection_error_try_again);
			}
			
			return req;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (!result.equalsIgnoreCase("")) {
				final Dialog dialog = new Dialog(ProfileActivity.this);
				dialog.setContentView(R.layout.dialog_custom_yes);
				dialog.setTitle(R.string.drink_req_title);
				TextView message = (TextView) dialog.findViewById(R.id.message);
				Button set = (Button) dialog.findViewById(R.id.ok);
				message.setText(result);
				set.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				setUI();
			}
		}
	}

	/**
	 * Takes the current user id and an image URL, loads that image's comments and like data, and
	 * on success opens a dialog to view, like, enlarge and comment on the image. Its own userId
	 * and dialog fields hide the activity's fields of the same names.
	 */
	public class GetImageCommentsAndLikesTask extends AsyncTask<String, Void, ArrayList<StatusComments>> {

		String statusComment;
		Dialog dialog;
		String statusLikeNumber;
		ProgressDialog progressDialog;
		String meLikeImage;
		Boolean liked = false;
		String imageUrl;
		String userId;

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(ProfileActivity.this);
			progressDialog.setMessage("Loading");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected ArrayList<StatusComments> doInBackground(String... params) {
			InputStream inputStream = null;
			String response = null;
			imageUrl = params[1];
			userId = params[0];
			
			try {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "getImageCommentsAndLikes.php"));
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("user_id", userId));
					postParameters.add(new BasicNameValuePair("image_url", imageUrl));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						inputStream = entity.getContent();
						response = NetworkUtil.convertStreamToString(inputStream);
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
					// Network or URI errors return null, and onPostExecute then opens no dialog.
					return null;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				if (response != null && response != "") {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArrComments = jsonObject.getJSONArray("image_comments");
					JSONArray jsonArrLikes = jsonObject.getJSONArray("image_likes");
					// image_likes carries the total in element 0 and the current user's status in
					// element 1; "0" means not liked.
					statusLikeNumber = jsonArrLikes.getJSONObject(0).getString("like_number");
					meLikeImage = jsonArrLikes.getJSONObject(1).getString("liked_image");
					if (meLikeImage.equalsIgnoreCase("0")) {
						liked = false;
					} else {
						liked = true;
					}
					profileImagecommentsList = new ArrayList<StatusComments>();
					for (int i = 0; i < jsonArrComments.length(); i++) {
						StatusComments comment = StatusComments.fromJson(jsonArrComments.getJSONObject(i));
						// Comments without a user id are dropped, so they never appear in the list
						// and never reach the click handler.
						if (comment.getCommentUserId() != null) {
							profileImagecommentsList.add(comment);
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// With no response body, this returns whatever profileImagecommentsList already held:
			// null on the first call, or the list from an earlier call.
			return profileImagecommentsList;
		}

		@Override
		protected void onPostExecute(ArrayList<StatusComments> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null) {
			dialog = new Dialog(ProfileActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_profile_image_comment_list);
			listImageComments = (ListView) dialog.findViewById(R.id.list);
			View header = getLayoutInflater().inflate(R.layout.dialog_profile_image_comment_list_header, null);
			listImageComments.addHeaderView(header);
			View footer = getLayoutInflater().inflate(R.layout.dialog_profile_image_comment_footer, null);
			listImageComments.addFooterView(footer);
			
			profileImagelikedStatus = (ImageView) dialog.findViewById(R.id.likedStatus);
			if (liked) {
				profileImagelikedStatus.setBackgroundResource(R.drawable.statuslike);
			} else {
				profileImagelikedStatus.setBackgroundResource(R.drawable.statuslikenot);
			}
			profileImagelikedStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountSettings user = db.getCurrentUser();
					// Passes the image URL, the current user id and the text "false" to
					// PostProfileImageLikeTask; the icon here is not changed by this click.
					new PostProfileImageLikeTask(getApplicationContext()).execute(imageUrl,user.getUserId(),"false");
				}
			});
			ImageView image =(ImageView)dialog.findViewById(R.id.image);
		
			imageLoader.displayImage(imageUrl, image);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialogImageFullScreen = new Dialog(ProfileActivity.this);
					dialogImageFullScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogImageFullScreen.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					dialogImageFullScreen.setContentView(R.layout.dialog_image_full_screen);
					ImageView imageFull =(ImageView)dialogImageFullScreen.findViewById(R.id.imageView);
					imageLoader.displayImage(imageUrl, imageFull);
					imageFull.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogImageFullScreen.dismiss();
							
						}
					});
					dialogImageFullScreen.show();
				}
			});
			TextView ln = (TextView) dialog.findViewById(R.id.likeNumber);
			ln.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new GetImageLikesTask(contextActivity).execute(imageUrl, MainActivity.getCurrentUserId());
				}
			});
			// The count is shown as server text followed by " likes", for example "3 likes".
			ln.setText(statusLikeNumber + " likes");
			
			imageCommentstList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < result.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				StatusComments e = result.get(i);
				map.put("comment_user_id", e.getCommentUserId());
				map.put("image_thumb_url", e.getUserImageUrl());
				map.put("comment_text", e.getCommentText());
				imageCommentstList.add(map);
			}
			adapterImageComments = new LazyAdapterProfileImageComments(ProfileActivity.this, imageCommentstList);
			listImageComments.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
					// Position 0 is the header and the last position is the footer, so comment
					// rows are 1 to n and map to index position - 1; with three comments, position
					// 2 reads index 1 and position 4 is ignored.
					if (position < 1 || position > imageCommentstList.size()) {
						return; // header and footer rows have no comment behind them
					}
					String user_id = imageCommentstList.get(position - 1).get("comment_user_id");
					// Tapping a comment by the current user opens nothing; others open a new
					// profile with an empty distance.
					if (!user_id.equalsIgnoreCase(MainActivity.getCurrentUserId())) {
						Intent intent = new Intent(ProfileActivity.this, ProfileActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(COMMENT_USER_ID, String.valueOf(user_id));
						intent.putExtra("distance", "");
						startActivityForResult(intent, 0);
					}
				}
			});
			listImageComments.setAdapter(adapterImageComments);
			listImageComments.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Asks the parent not to intercept touches, so the comment list keeps its own
					// scroll gestures inside the dialog.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});
			ImageButton send = (ImageButton) dialog.findViewById(R.id.send);
			editTextProfileComment = (EditText)dialog.findViewById(R.id.comment_text);
			send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					statusComment = editTextProfileComment.getText().toString();
						// The comment is sent as typed, together with the image URL and the text
						// "false".
						new PostImageCommentTask(ProfileActivity.this).execute(imageUrl,statusComment,"false");
				}
			});
			TextView close = (TextView) dialog.findViewById(R.id.close);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			}
		}
	}

	/**
	 * Loads the users who liked the given profile from getProfileLikes.php and lists them in a
	 * dialog; it uses the activity's shared progressDialog and dialog fields.
	 */
	public class GetProfileLikesTask extends AsyncTask<String, Void, ArrayList<Likes>> {

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(ProfileActivity.this);
			progressDialog.setMessage("Loading");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected ArrayList<Likes> doInBackground(String... params) {

			try {
				InputStream inputStream = null;
				String response = null;
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "getProfileLikes.php"));
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("user_id", params[0]));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						inputStream = entity.getContent();
						response = NetworkUtil.convertStreamToString(inputStream);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (response != null && response != "") {
					JSONObject jsonObject = new JSONObject(response);
					// Every element of profile_likes becomes one Likes entry; any parse failure
					// returns null and no dialog is shown.
					JSONArray jsonArrProfileLikers = jsonObject.getJSONArray("profile_likes");

					ArrayList<Likes> list = new ArrayList<Likes>();
					for (int i = 0; i < jsonArrProfileLikers.length(); i++) {
						Likes like = Likes.fromJson(jsonArrProfileLikers.getJSONObject(i));
						list.add(like);
					}
					return list;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(final ArrayList<Likes> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result != null) {
				// No dialog opens when the profile has no likers.
				if (result.size() > 0) {
					dialog = new Dialog(ProfileActivity.this);
					dialog.setTitle("Likers");
					dialog.setContentView(R.layout.dialog_status_like);
					final ArrayList<HashMap<String, String>> likesList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < result.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						Likes e = result.get(i);
						map.put("liker_user_id", e.getUserId());
						map.put("image_thumb_url", e.getImageUrl());
						map.put(KEY_ABOUT, e.getAbout());
						map.put(KEY_NAME, e.getName());
						likesList.add(map);
					}
					ListView listStatusLikes = (ListView) dialog.findViewById(R.id.list);
					LazyAdapterStatusLikes adapterStatusLikes = new LazyAdapterStatusLikes(ProfileActivity.this,
							likesList);

					listStatusLikes.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, final View view, int position, final long id) {
							// The likers list has no header, so the position indexes likesList
							// directly; the current user's own entry opens nothing.
							String user_id = likesList.get(position).get("liker_user_id");
							if (!user_id.equalsIgnoreCase(MainActivity.getCurrentUserId())) {
								Intent intent = new Intent(ProfileActivity.this, ProfileActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra(COMMENT_USER_ID, String.valueOf(user_id));
								intent.putExtra("distance", "");
								startActivityForResult(intent, 0);
							}
						}
					});
					listStatusLikes.setAdapter(adapterStatusLikes);
					dialog.show();

				}
			}
		}
	}

	/**
	 * Sends a like request for the given profile. The server answer sets the result (success
	 * equals 1), the new count (like_number) and the icon state (code equals 1 means liked).
	 */
	public class SetProfileLikeTask extends AsyncTask<String, Void, Boolean> {

		String likeNo = null;
		Boolean liked = false;

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(ProfileActivity.this);
			progressDialog.setMessage("Sending");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			AccountSettings user = db.getCurrentUser();
			InputStream inputStream = null;
			String response = null;
			Boolean success = false;
			try {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "postProfileLike.php"));
					List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("user_id", user.getUserId()));
					postParameters.add(new BasicNameValuePair("profile_id", params[0]));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = httpResponse.getEntity();
						inputStream = entity.getContent();
						response = NetworkUtil.convertStreamToString(inputStream);
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
					success = false;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					success = false;
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}

				if (response != null && response != "") {
					JSONObject jsonObject = new JSONObject(response);
					int tag_success = Integer.parseInt(jsonObject.getString("success"));
					// "success", "code" and "like_number" must all be present; a missing or
					// non-numeric value is caught below and leaves the views unchanged.
					int code = Integer.parseInt(jsonObject.getString("code"));
					likeNo = jsonObject.getString("like_number");
					if (tag_success != 1) {
						success = false;
					} else {
						success = true;
					}

					if (code == 1) {
						liked = true;
					} else {
						liked = false;
					}

				} else {
					success = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			}
			
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Only a successful answer updates the count and icon, so on failure the previous
			// state stays on screen.
			if (result) {
				likeNumber.setText(likeNo);

				if (liked) {
					profileLike.setBackgroundResource(R.drawable.icolikes);
				} else {
					profileLike.setBackgroundResource(R.drawable.icolikesnot);
				}
			}
		}

	}
}
