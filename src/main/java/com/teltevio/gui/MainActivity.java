/*
 * Runs the app's home screen: it reads the signed-in account, friends, notifications and feed from
 * the local DatabaseHandler and builds a profile header and a feed list from them. It also wires
 * the header's flip buttons and click targets to dialogs and other activities. Network work runs
 * in AsyncTask subclasses that POST form data to Constants.WEB_API_URL and then update the list,
 * the database or a dialog on the UI thread. The tasks share activity fields: the progressDialog,
 * the status fields and the static lists and adapters. onCreate must initialise the ImageLoader
 * before any image is displayed, and it starts a location scheduler that onDestroy shuts down.
 * onResume refreshes the header from the database and may finish the activity when the account is
 * not logged in.
 */
package com.teltevio.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.adapter.LazyAdapterFeed;
import com.teltevio.adapter.LazyAdapterFriendList;
import com.teltevio.adapter.LazyAdapterNotifications;
import com.teltevio.adapter.LazyAdapterProfileImageComments;
import com.teltevio.adapter.LazyAdapterStatusLikes;
import com.teltevio.camera.MenuActivity;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gcm.GCMNotificationIntentService;
import com.teltevio.gui.notifications.NotificationDrinkActivity;
import com.teltevio.gui.notifications.NotificationFriendAcceptedActivity;
import com.teltevio.gui.notifications.NotificationFriendActivity;
import com.teltevio.gui.notifications.NotificationMeetActivity;
import com.teltevio.gui.notifications.NotificationMessageActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Feed;
import com.teltevio.model.Friends;
import com.teltevio.model.Likes;
import com.teltevio.model.Notifications;
import com.teltevio.model.StatusComments;
import com.teltevio.model.StatusModel;
import com.teltevio.task.GetFeedDataByFeedIdTask;
import com.teltevio.task.GetImageLikesTask;
import com.teltevio.task.GetNearbyFeedTask;
import com.teltevio.task.PostImageCommentTask;
import com.teltevio.task.PostLocationTask;
import com.teltevio.task.PostProfileImageLikeTask;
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

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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

@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements FlipImageView.OnFlipListener
{	
	/**
	 * Created while the activity object is constructed and shared by every method and task below;
	 * some callers close it after writing and then keep using the same handler.
	 */
	DatabaseHandler db = new DatabaseHandler(this);
	/**
	 * Every flip button registers this activity as its OnFlipListener, and onFlipEnd picks the
	 * action by comparing view ids.
	 */
	FlipImageView search, settings, statusFlip, checkInFlip,relationshipStatus,nearBy,myPictures;
	/**
	 * Static, so the value outlives this instance and is reassigned each time onCreate runs.
	 */
	public static ListView list;
	ListView listFriends, listImageComments, listNotifications;
	/**
	 * Backs the feed ListView; PostStatusTask prepends to feedList and then calls
	 * notifyDataSetChanged on this adapter.
	 */
	public static LazyAdapterFeed adapter;
	/**
	 * Each list holds one HashMap per row, keyed by the constants below; friendList,
	 * notificationsList and imageCommentstList are rebuilt every time their dialog is opened.
	 */
	public static ArrayList<HashMap<String, String>> feedList,friendList,imageCommentstList, notificationsList;
	public static LazyAdapterNotifications adapterNotifications; 
	public static LazyAdapterFriendList adapterFriendList; 
	public static LazyAdapterProfileImageComments adapterImageComments; 
	/**
	 * Filled in onCreate from the stored account and read back through getCurrentUserId and
	 * getCurrentUserImage; both stay null until the first onCreate.
	 */
	public static String currentUserId, currentUserThumbImage;
	ImageView profileImage,inbox,coverImage,iconFriendNumber, notificationsView;
	TextView nameSurname,userInfo,friends,profileLikeNumber;
	ImageView profileLike;
	public static ScrollView scrollView;
	public static EditText editTextProfileComment;
	public static ImageView profileImagelikedStatus;
	public static LinearLayout swipeInfoWhite;
	/**
	 * Lets anonymous listeners pass the activity where a plain this would refer to the listener
	 * object.
	 */
	MainActivity contextActivity = this;
	Dialog dialog,dialogStatus;
	/**
	 * Index into the four-step colour cycle of setColorState. It starts at 0 for each new activity
	 * instance, whatever colour is stored, and values above 3 are reset to 0 at the next call.
	 */
	int relationshipOrderCounter = 0;
	/**
	 * Sent as status_image_id by PostStatusTask. It is set to an empty string whenever the status
	 * dialog opens or the photo picker returns RESULT_CANCELED.
	 */
	public static String statusImageId = null;
	
    /**
     * Row keys for feed maps; onCreate and PostStatusTask both build rows with them, so the
     * adapter reads the same keys either way.
     */
    public final static String FEED_TIMESTAMP = "timestamp";
    public final static String FEED_SUBJECT_NAME = "subject_name";
    public final static String FEED_ID = "feed_id";
    public final static String FEED_ENTITY_VALUE = "entity_value";
    public final static String FEED_STATUS_IMAGE = "status_image";
    public final static String FEED_STATUS_IMAGE_HEIGHT = "image_height";
    public final static String FEED_USER_IMAGE = "image";
    public final static String FEED_ENTITY_TYPE = "entity_type";
    public final static String FEED_COMMENT_NO = "comment_no";
    public final static String FEED_LIKE_NO = "like_no";
    public final static String FEED_STATUS_IS_LIKED = "status_is_liked";
    public final static String FEED_OBJECT_ID = "object_id";
    public final static String FEED_OBJECT_NAME = "object_name";
    public final static String FEED_ENTITY_ID = "entity_id";
    public final static String FEED_USER_ID = "user_id";
    
    // Comments
    public final static String STATUS_ID = "status_id";
    /**
     * IMAGE_COMMENT_IMAGE_URL and STATUS_LIKE_USER_IMAGE share the key "image_thumb_url", but they
     * are only used in separate maps, so the keys never collide.
     */
    public final static String IMAGE_COMMENT_TEXT = "comment_text";
    public final static String IMAGE_COMMENT_IMAGE_URL = "image_thumb_url";
    public final static String IMAGE_COMMENT_USER_ID = "comment_user_id";
    
    // Likes
    public final static String STATUS_LIKE_USER_ID = "liker_user_id";
    public final static String STATUS_LIKE_USER_IMAGE = "image_thumb_url";
    public final static String STATUS_LIKE_USER_ABOUT = "about";
    public final static String STATUS_LIKE_USER_NAME = "name";
     
    public final static String STATUS_TEXT = "status_text";
    public final static String STATUS_AUTHOR = "status_author";
    /**
     * Same text as FEED_USER_ID; onFlipEnd uses it as the extra name that carries the user id to
     * MyPicturesActivity.
     */
    public final static String COMMENT_USER_ID = "user_id";
    
    /**
     * Disabled in onCreate, so the pull-to-refresh gesture does nothing on this screen.
     */
    public static SwipeRefreshLayout swipeRefreshLayout;
    
    /**
     * Points at the ImageLoader singleton only after onCreate has initialised it with this
     * screen's configuration.
     */
    public static ImageLoader imageLoader;
    
    /**
     * Built during activity construction on the main thread, so posting to it runs postLocation on
     * the UI thread rather than on the scheduler thread.
     */
    private Handler handler = new Handler();
    /**
     * Single-thread scheduler created in onCreate and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduler;
	public final static String KEY_NAME = "name";
	public final static String KEY_ABOUT = "about";
	public final static String KEY_IMAGE_URL = "image_url";
	public final static String KEY_ID = "id";
	/**
	 * Keys for notification and inbox rows; NOTIFICATION_ID and KEY_ID both map to "id", but they
	 * live in different lists.
	 */
	public final static String NOTIFICATIONS_TYPE = "type";
	public final static String NOTIFICATIONS_DESCRIPTION = "text";
	public final static String NOTIFICATIONS_TYPE_ID = "notification_type_id";
	public final static String NOTIFICATION_IMAGE = "image";
	public final static String NOTIFICATION_ID = "id";
	public final static String NOTIFICATION_OBJECT_ID = "object_id";
    
    /**
     * Written by GetImageCommentsAndLikesTask on its background thread and returned to its
     * onPostExecute.
     */
    ArrayList<StatusComments> profileImagecommentsList;
    Dialog dialogSearch = null;
    
    /**
     * Set from the server reply in PostStatusTask and saved to the database with the new feed
     * entry; the in-memory row gets an empty timestamp instead.
     */
    String newStatusTimestamp;
    
	/**
	 * In onCreate the cover URL is only read when the profile URL is non-empty; setButtonsStates
	 * reads both on every resume.
	 */
	String profileImageUrl,coverImageUrl;
	/**
	 * Holds the server's status_id from the last PostStatusTask; it is set to null when the server
	 * reports failure.
	 */
	String newStatusId;
	/**
	 * Captured when the post button is clicked and later saved as the StatusModel text.
	 */
	String statusText = null;
	/**
	 * Taken from the picker result's "image_height" extra and copied into the new feed row and the
	 * database entry.
	 */
	String statusUploadedImageHeight = null;
	
	/**
	 * Set by onActivityResult and read by checkIfImageAttached in onResume to swap the camera
	 * icon.
	 */
	boolean imageAttached = false;
	
	/**
	 * Filled by sendColor before SendColorTask runs; they hold empty strings when no location is
	 * available.
	 */
	String latitude = null;
	String longitude = null;
	
	/**
	 * Shared by PostStatusTask, SendColorTask and GetProfileLikesTask. Each onPreExecute replaces
	 * it, and each onPostExecute dismisses whichever dialog is current at that moment.
	 */
	ProgressDialog progressDialog;

	// Sends the current location to the server once it is acquired
	private final Runnable postLocation = new Runnable() {
	    // Runs on the main thread through handler every time the scheduler fires.
	    public void run() {
	     try{

		    	// activity is finishing, nothing more to post
	    	    if(isFinishing())
	    	    {
	    	    	return;
	    	    }
	    	    
	    	    else
	    	    {
					// A new tracker is built on every run and released only after a fix has been
					// posted.
					GPSTracker gps = new GPSTracker(MainActivity.this);
					
					if(gps.canGetLocation())
					{
						
						// These locals shadow the activity's latitude and longitude fields, so
						// sendColor's values are not changed here.
						String latitude = String.valueOf(gps.getLatitude());
						String longitude = String.valueOf(gps.getLongitude());
						
						AccountSettings ud = db.getCurrentUser();
						String userId = ud.getUserId();
						
						// The task is posted only when the tracker reports a usable fix for these
						// values; otherwise the next scheduled run tries again.
						if(gps.locationAcquired(latitude,longitude))
						{
							// GPS updates stop before the upload starts, so each run asks for a
							// fresh fix.
							gps.stopUsingGPS();
							new PostLocationTask().execute(userId,latitude,longitude);
						}
					}
	    	    }
		
			}
	        
	         
	         catch(Exception e) 
	         {
	             // Any failure, such as a missing account row, is only logged so the scheduler
	             // keeps firing.
	             e.printStackTrace();
	         }
	    }
	};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{				
		// The superclass call must come first in onCreate.
		super.onCreate(savedInstanceState);
		
		// Starts the crash-reporting session before any other setup.
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays; it is only
            // applied from API level 11 upward.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
		
		// Images are cached in memory and on disc and shown without scaling; the same options are
		// passed explicitly for the first profile and cover display below.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.NONE)
		.build();
		
        // WeakMemoryCache lets the garbage collector reclaim cached bitmaps. The disc cache limit
        // is 100 * 1024 * 1024 = 104,857,600 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
        .defaultDisplayImageOptions(defaultOptions)
        .memoryCache(new WeakMemoryCache())
        .discCacheSize(100 * 1024 * 1024).build();
        
        // The loader has to be initialised before any displayImage call, including those in
        // setButtonsStates during onResume.
        ImageLoader.getInstance().init(config);	
        imageLoader = ImageLoader.getInstance();	
       
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.activity_statuses);
		
		// This account record is used for the whole header, and the profile-image listener below
		// keeps it for later clicks.
		final AccountSettings user = db.getCurrentUser();
		
		currentUserId = user.getUserId(); 
		currentUserThumbImage = user.getSlika();
		
		list = (ListView) findViewById(R.id.listStatus);
		
		// The header and footer are added before setAdapter because older platform versions reject
		// headers added after an adapter is set. The header also shifts every feed row's position
		// by one.
		View header = getLayoutInflater().inflate(R.layout.activity_header, null);
		list.addHeaderView(header);
		
		View footer = getLayoutInflater().inflate(R.layout.footer_copyright, null);
		list.addFooterView(footer);
		
		// These views live in the inflated header, so they are looked up there rather than in the
		// activity layout.
		profileImage = (ImageView) header.findViewById(R.id.profileImage);
		coverImage = (ImageView) header.findViewById(R.id.coverImage);
		iconFriendNumber = (ImageView) header.findViewById(R.id.iconFriendNumber);
		
		settings = (FlipImageView) findViewById(R.id.settings_flip);
		settings.setOnFlipListener(this);
		
		statusFlip = (FlipImageView) findViewById(R.id.status_flip);
		statusFlip.setOnFlipListener(this);
		
		checkInFlip = (FlipImageView) findViewById(R.id.checkInFlip);
		checkInFlip.setOnFlipListener(this);
		
		relationshipStatus = (FlipImageView)findViewById(R.id.setmuvanje);
		relationshipStatus.setOnFlipListener(this);
		
		nameSurname = (TextView) findViewById(R.id.nameSurname);
		userInfo = (TextView) findViewById(R.id.userInfo);
		friends = (TextView) findViewById(R.id.friends);
		
		nearBy = (FlipImageView) findViewById(R.id.nearby);
		nearBy.setOnFlipListener(this);
		
		myPictures = (FlipImageView) findViewById(R.id.my_pictures_flip);
		myPictures.setOnFlipListener(this);
		

		
		search  = (FlipImageView) findViewById(R.id.search);
		search.setOnFlipListener(this);
		
		inbox = (ImageView) header.findViewById(R.id.inbox);    
		// Opens the inbox dialog built by initialiseInbox.
		inbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	initialiseInbox();
            }
        });
		
		
		notificationsView = (ImageView) findViewById(R.id.notifications);
		notificationsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	initialiseNotifications();
            }
        });
		
		profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// GetImageCommentsAndLikesTask only uses the second argument, the user id; it
            	// takes the image URL from its own account record.
            	new GetImageCommentsAndLikesTask().execute(getCurrentUserImage(),user.getUserId());
            }
        });
		
		// The friend count shown in the header comes from the local friends table, not from the
		// server.
		ArrayList<Friends> friendsArray = db.getAllFriends();
		friends.setText(String.valueOf(friendsArray.size()));
		
		friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               initialiseFriendsList();
            }
        });
		
		iconFriendNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               initialiseFriendsList();
            }
        });
		
		profileLike = (ImageView) findViewById(R.id.profileLike);
		// Both the like icon and the like count open the same likers dialog for the current user.
		profileLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new GetProfileLikesTask().execute(currentUserId);
            }
        });
		
		profileLikeNumber = (TextView) findViewById(R.id.profileLikeNumber);
		profileLikeNumber.setText(user.getLikeNumber());
		profileLikeNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new GetProfileLikesTask().execute(currentUserId);
            }
        });
		
		// A stored "green", "yellow" or "red" selects the matching drawable and tag. Any other
		// non-null value, including an empty string, selects setmuvanje with tag "none". A null
		// value leaves the layout's default image. setButtonsStates repeats this mapping on every
		// resume.
		String currentColor = user.getColor();
		
		if(currentColor != null)
		{
			if(currentColor.equalsIgnoreCase("green"))
			{
				relationshipStatus.setBackgroundResource(R.drawable.setzelena);
				relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setzelena));
				relationshipStatus.setTag("green");
			}
			
			else if(currentColor.equalsIgnoreCase("yellow"))
			{
				relationshipStatus.setBackgroundResource(R.drawable.setnarandzasta);
				relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setnarandzasta));
				relationshipStatus.setTag("yellow");
			}
			
			else if(currentColor.equalsIgnoreCase("red"))
			{
				relationshipStatus.setBackgroundResource(R.drawable.setcrvena);
				relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setcrvena));
				relationshipStatus.setTag("red");
			}
			
			else
			{
				relationshipStatus.setBackgroundResource(R.drawable.setmuvanje);
				relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setmuvanje));
				relationshipStatus.setTag("none");
			}
			
		}
		
		nameSurname.setText(user.getImePrezime());
		userInfo.setText(user.getAbout());
		
		// A profile URL that ends in "/" is not displayed, so the layout's default image stays.
		profileImageUrl = user.getSlika();
		if (profileImageUrl != null && !profileImageUrl.equalsIgnoreCase(""))
		{	
			if(!profileImageUrl.substring(profileImageUrl.length() - 1).equalsIgnoreCase("/"))
			{
				imageLoader.displayImage(profileImageUrl, profileImage, defaultOptions);
			}
			
			coverImageUrl = user.getCover();
		}
		
		// A cover URL ending in "/" shows the bundled R.drawable.cover instead; for example a
		// value like ".../covers/" shows the bundled image.
		if(coverImageUrl != null && !coverImageUrl.equalsIgnoreCase(""))
		{
			if(!coverImageUrl.substring(coverImageUrl.length() - 1).equalsIgnoreCase("/"))
			{
				imageLoader.displayImage(coverImageUrl, coverImage, defaultOptions);
			}
			
			else
			{
				coverImage.setImageResource(R.drawable.cover);
			}
		}

		
		// The feed is built only from locally stored entries; the empty-feed notice is shown when
		// there are none.
		ArrayList<Feed> feeds = db.getFeed();
		
	    RelativeLayout noFeed = (RelativeLayout) header.findViewById(R.id.nofeed);
	    
	    if(feeds.size() < 1)
	    {
	    	noFeed.setVisibility(View.VISIBLE);
	    }
	    
	    else
	    {
	    	noFeed.setVisibility(View.GONE);
	    }
	    
	    feedList = new ArrayList<HashMap<String, String>>();
	    
		// Each Feed becomes one HashMap row; the order from getFeed is kept as the display order.
		for(int i=0; i < feeds.size(); i++) 
		{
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
	        map.put(FEED_STATUS_IMAGE_HEIGHT, e.getStatusImageHeight());
	        map.put(FEED_STATUS_IS_LIKED, e.getIsLikedStatus());
	        map.put(FEED_TIMESTAMP, e.getTimestamp());
	      
	            
	        feedList.add(map);
		}				
		
		// The adapter holds a reference to feedList, so later changes to that list appear after
		// notifyDataSetChanged.
		adapter=new LazyAdapterFeed(contextActivity, feedList); 
		list.setAdapter(adapter); 
		
	    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	    
	    swipeRefreshLayout.setEnabled(false);
		
		// Sets the notification icon from the stored notifications.
		checkNotifications();
		
		scheduler = Executors.newSingleThreadScheduledExecutor(); 
		// With an initial delay of 0 the first location post is attempted right away. The
		// scheduler thread only hands postLocation to the main-thread handler, so GPS and database
		// work never run on it.
		scheduler.scheduleAtFixedRate(new Runnable() {
		    public void run() {
		        handler.post(postLocation);
		    }
		}, 0, 10, TimeUnit.MINUTES); // post the location every ten minutes
	}
	

	/**
	 * Called when a flip animation finishes. The ids are distinct, so at most one branch runs per
	 * flip.
	 */
	@Override
	public void onFlipEnd(FlipImageView image)
	{
		
		if(image.getId() == R.id.settings_flip)
		{
			Intent i = new Intent(this, SettingsActivity.class);    	    		    		
			startActivity(i);
		}
		
		if(image.getId() == R.id.nearby)
		{
			Intent i = new Intent(this, UsersNearByActivity.class);    	    		    		
			startActivity(i);
		}
		
		if(image.getId() == R.id.my_pictures_flip)
		{
			Intent i = new Intent(this, MyPicturesActivity.class);    	
			// Passes the current user's id so MyPicturesActivity opens on this user's pictures.
			i.putExtra(COMMENT_USER_ID,getCurrentUserId());
			startActivity(i);
		}
		
		if(image.getId() == R.id.status_flip)
		{
			// The status flip opens the compose dialog instead of starting another activity.
			showNewStatusDialog();
		}
		
		if(image.getId() == R.id.checkInFlip)
		{
			Intent i = new Intent(this, CheckInActivity.class);    	    		    		
			startActivity(i);
		}
		
		if(image.getId() == R.id.setmuvanje)
		{
			setColorState();
		}
		
		if(image.getId() == R.id.search)
		{ 
			showSearchDialog();	
		}
		
	}
	
	
	/**
	 * Builds a new dialog on every call, replacing the dialogStatus reference that PostStatusTask
	 * and checkIfImageAttached use.
	 */
	public void showNewStatusDialog()
	{
		dialogStatus = new Dialog(this);
		dialogStatus.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogStatus.setContentView(R.layout.new_status);
		// Clears any image id left over from an earlier compose.
		statusImageId = "";
		
		
		ImageButton post = (ImageButton) dialogStatus.findViewById(R.id.post);
		post.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				// The text is read when post is clicked, so edits up to that moment are sent.
				EditText st = (EditText) dialogStatus.findViewById(R.id.status_text);
				statusText = st.getText().toString();
				new PostStatusTask().execute(statusText);
			} 
		});
		
		ImageButton addPhoto = (ImageButton) dialogStatus.findViewById(R.id.addPhoto);
		addPhoto.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				
				// Request code 1 is the only code onActivityResult handles; "status" tells
				// MenuActivity what kind of image is being chosen.
				Intent intent = new Intent(MainActivity.this, MenuActivity.class);
				intent.putExtra("image_type","status");
				contextActivity.startActivityForResult(intent, 1);
			} 
		});
		dialogStatus.show();
	}
	
	
	/**
	 * Only starts GetNearbyFeedTask with this activity; no dialog is built here.
	 */
	public void showSearchDialog()
	{
		new GetNearbyFeedTask(contextActivity).execute();	
	}


	/**
	 * Nothing happens when a flip starts; all actions run in onFlipEnd.
	 */
	@Override
	public void onFlipStart(FlipImageView image) {
		
	}
	
	/**
	 * Each call moves the button one step along green, yellow, red, none and asks for
	 * confirmation. After the none step the counter is 4, so the next call resets it to 0 and
	 * shows green again. The button image changes before confirmation; cancel closes the dialog
	 * without saving, but the new image stays.
	 */
	public void setColorState()
	{
		if(relationshipOrderCounter > 3) 
    	{
    		relationshipOrderCounter = 0;
    	}
    	
    	final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_relationship_status);
		dialog.setTitle("Confirm color");
		
		// set the custom dialog components - text and buttons
		TextView message = (TextView) dialog.findViewById(R.id.message);
		
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		Button set = (Button) dialog.findViewById(R.id.send);
		
		// A fresh account copy is read so that setColor below changes only this copy until set is
		// clicked.
		final AccountSettings userData = db.getCurrentUser();
		
		// The counter is advanced here rather than after confirmation, so each flip moves on one
		// step even when the user cancels.
		switch(relationshipOrderCounter)
		{

			case 0:
				relationshipStatus.setBackgroundResource(R.drawable.setzelena);
				relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setzelena));
				relationshipStatus.setTag("green");
				message.setText(R.string.relationship_set_green);
				set.setBackgroundColor(Color.parseColor("#38d192"));
				userData.setColor("green");
				relationshipOrderCounter++;
			break;
			
			case 1:
				relationshipStatus.setBackgroundResource(R.drawable.setnarandzasta);
				relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setnarandzasta));
				relationshipStatus.setTag("orange");
				message.setText(R.string.relationship_set_orange);
				set.setBackgroundColor(Color.parseColor("#df9800"));
				userData.setColor("yellow");
				relationshipOrderCounter++;
			break;
			
			case 2:
				relationshipStatus.setBackgroundResource(R.drawable.setcrvena);
				relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setcrvena));
				relationshipStatus.setTag("red");
				message.setText(R.string.relationship_set_red);
				set.setBackgroundColor(Color.parseColor("#fa0000"));
				userData.setColor("red");
				relationshipOrderCounter++;
			break;
			
			case 3:
				relationshipStatus.setBackgroundResource(R.drawable.setmuvanje);
				relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setmuvanje));
				message.setText(R.string.relationship_none);
				set.setBackgroundColor(Color.parseColor("#78808a"));
				userData.setColor("");
				relationshipOrderCounter++;
			break;
			
			default:
				relationshipStatus.setBackgroundResource(R.drawable.setmuvanje);
				relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setmuvanje));
				set.setBackgroundColor(Color.parseColor("#78808a"));
				relationshipStatus.setTag("none");
				userData.setColor("");
				relationshipOrderCounter = 0;
			break;
		}
		
		// if button is clicked, save and send the color, then close the custom dialog
		set.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The colour must be written before sendColor, because SendColorTask reads the
				// colour back from the database rather than receiving it as an argument.
				db.updateAccountData(userData);
				db.close();
				sendColor();
				dialog.dismiss();
			}
		});
		
		
		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Handles only request code 1 from the status dialog's photo button; results for request code
	 * 0 from ProfileActivity fall through unchanged.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	if(requestCode == 1) 
    	{
	        if(resultCode == Activity.RESULT_OK)
	        {
	        	// The height arrives as a string extra and is kept as text for the feed row.
	        	statusUploadedImageHeight = data.getStringExtra("image_height");
	        	imageAttached = true;
	        }
	        
	        if (resultCode == Activity.RESULT_CANCELED) 
	        {
	        	// Cancelling drops any chosen image so the next post goes out without one.
	        	statusImageId = "";
	        	imageAttached = false;
	        }
    	}
    }
	
	/**
	 * Sends the saved colour together with the current location, or with empty coordinates when
	 * the tracker cannot give one.
	 */
	public void sendColor()
	{
		GPSTracker gps = new GPSTracker(this);
		
		if(gps.canGetLocation())
		{
			latitude = String.valueOf(gps.getLatitude());
			longitude = String.valueOf(gps.getLongitude());
		}
		
		else
		{
			latitude = "";
			longitude = "";
		}
		
		new SendColorTask().execute(latitude, longitude);
	}
	
	/**
	 * Scales by densityDpi / 160; for example 10 dp on a 320 dpi screen gives 10 * 2 = 20 px.
	 */
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
	
	/**
	 * The inverse of convertDpToPixel; for example 30 px on a 480 dpi screen gives 30 / 3 = 10 dp.
	 */
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	/**
	 * Returns the id set in onCreate; static so that callers without an activity reference can
	 * read it.
	 */
	public static String getCurrentUserId()
	{
		return currentUserId;
	}
	
	public static String getCurrentUserImage()
	{
		return currentUserThumbImage;
	}

	/**
	 * Posts the text from the compose dialog, plus statusImageId, to postNewStatus.php. On success
	 * it adds the status to the top of the feed and stores it locally.
	 */
	public class PostStatusTask extends AsyncTask<String, Void,Boolean> 
	{

		String newStatusText = "";
		String newFeedId;
		String newFeedType;
		String newStatusImage = "";
		/**
		 * Field initialisers run when the task is constructed on the UI thread, so the account is
		 * read before any background work.
		 */
		AccountSettings userData = db.getCurrentUser();
		String userId = userData.getUserId();
		
		@Override
		protected void onPreExecute () 
		{
			// Replaces the shared progress dialog; onPostExecute dismisses whatever dialog the
			// field holds at that time.
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.sending));
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		
		/**
		 * A reply other than HTTP 200 leaves response null, which yields false below.
		 */
		protected Boolean doInBackground(String...text) 
		{
			Boolean returnBoolean;
			newStatusText = text[0];
			String response = null;
			
			try
			{
		        try 
		        {		
			        HttpParams httpParameters = new BasicHttpParams();
					// Connection and read timeouts come from Constants, so a dead server fails
					// after those limits instead of hanging.
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);		
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
			        
			        HttpClient client = new DefaultHttpClient(httpParameters);       
			        HttpPost postReq = new HttpPost();  
			        postReq.setURI(new URI(Constants.WEB_API_URL + "postNewStatus.php"));
		
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();		    	
					postParameters.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
					postParameters.add(new BasicNameValuePair("status_text", text[0]));
					postParameters.add(new BasicNameValuePair("status_image_id", statusImageId));
		          
			        // The form is URL-encoded as UTF-8 so non-ASCII status text survives the trip.
			        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters,HTTP.UTF_8);	
					postReq.setEntity(formEntity);
					
					HttpResponse httpResponse = client.execute(postReq);
					
					if(httpResponse.getStatusLine().getStatusCode() == 200)
					{	
						response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());								
					}
				} 
					
				catch (URISyntaxException e) 
				{
					e.printStackTrace();
				}
				
				catch (ClientProtocolException e) 
				{
					e.printStackTrace();			
				}
				
				catch (IOException e) 
				{
					e.printStackTrace();
				}
	        
				if(response != null && response != "")
				{			
					JSONObject jsonObject = new JSONObject(response);
	                // The server sends success as a string, which is parsed to an int; any value
	                // other than 1 counts as failure.
	                int success = Integer.valueOf(jsonObject.getString("success")); 			
	                if (success == 1) 
	                {
	                	// These activity and task fields are written on the background thread and
	                	// read in onPostExecute, which runs after doInBackground returns.
	                	newStatusId = jsonObject.getString("status_id");
	                	newFeedId = jsonObject.getString("feed_id");
	                	newFeedType = jsonObject.getString("status_type");
	                	newStatusImage = jsonObject.getString("image_url");
	                	newStatusTimestamp = jsonObject.getString("timestamp");
	                	returnBoolean = true;
	                }
	                
	                else
	                {
	                	newStatusId = null;
	                	returnBoolean = false;
	                }
				}
				
				else
				{
					returnBoolean = false;
				}
			}	
			    
			catch (Exception e) 
			{
				// JSON errors, missing keys and non-numeric success values all end here as a
				// failure.
				returnBoolean = false;
				e.printStackTrace();
			}
				
	        return returnBoolean;
		}
		
		@Override
		protected void onPostExecute (Boolean result) 
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			if(result)
			{
				// The compose dialog closes only on success; on failure it stays open with its
				// text so the user can retry.
				dialogStatus.dismiss();
				
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put(FEED_ID, newFeedId);
				map.put(FEED_ENTITY_ID, newStatusId);
				map.put(FEED_ENTITY_TYPE, newFeedType);
				map.put(FEED_ENTITY_VALUE, newStatusText);
				map.put(FEED_USER_ID, userData.getUserId());
				map.put(FEED_SUBJECT_NAME, userData.getImePrezime());
				map.put(FEED_OBJECT_NAME, "");
				map.put(FEED_OBJECT_ID, "");
				// Comment and like counts start empty and the timestamp is empty in the displayed
				// row, while the server timestamp is saved to the database below.
				map.put(FEED_COMMENT_NO, "");
				map.put(FEED_LIKE_NO, "");
				map.put(FEED_USER_IMAGE, userData.getSlika());
				map.put(FEED_STATUS_IMAGE, newStatusImage);
				map.put(FEED_STATUS_IMAGE_HEIGHT, statusUploadedImageHeight);
				map.put(FEED_TIMESTAMP, "");
	      
	            // Inserting at index 0 puts the new status first in the feed.
	            feedList.add(0,map);
	            adapter.notifyDataSetChanged();
				
				Feed feed = new Feed();	
				feed.setFeedId(newFeedId);
				feed.setEntityId(newStatusId);
				feed.setEntityValue(newStatusText);
				feed.setEntityType(newFeedType);
				feed.setUserId(userData.getUserId());
				feed.setSubjectName(userData.getImePrezime());
				feed.setUserImage(userData.getSlika());
				feed.setStatusImage(newStatusImage);
				feed.setStatusImageHeight(statusUploadedImageHeight);
				feed.setTimestamp(newStatusTimestamp);
				
				// The same entry is written to the feed table and to the status table before the
				// database is closed.
				db.addFeed(feed);
				
				StatusModel status = new StatusModel();
				status.setStatusId(newStatusId);
				status.setText(statusText);
				status.setUserId(currentUserId);
				
				db.addStatus(status);	
				db.close();
			}
			
			else
			{
				// Shown for network failures and server rejections alike.
				Toast.makeText(getApplicationContext(), R.string.connection_error_try_again, Toast.LENGTH_SHORT).show();   
			}
		}
	}
	
	
	@Override
	public void onResume()
	{
		// Runs after onCreate as well as on every return to the screen.
		super.onResume();
		// The header is refreshed from the database first; checkIfLoggedIn may then finish the
		// activity, and the attachment icon is updated last.
		setButtonsStates();
		setUIUserData();
		checkIfLoggedIn();	
		checkIfImageAttached();
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops future location runs; a run already posted to the handler returns early once
		// isFinishing is true.
		scheduler.shutdown();
		super.onDestroy();
	}
	
	/**
	 * Until a status dialog has been opened, dialogStatus is null and the resulting exception is
	 * caught and ignored here.
	 */
	public void checkIfImageAttached()
	{
		try
		{
			ImageButton addPhoto = (ImageButton) dialogStatus.findViewById(R.id.addPhoto);
			
			if(imageAttached)
			{
				// The icon is cleared before the attached-camera drawable is set.
				addPhoto.setImageResource(0);
				addPhoto.setImageResource(R.drawable.newstatuscameraattached);
			}
		}
		
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Finishes the activity when the stored logged status is null or "0"; any other value keeps
	 * the screen open.
	 */
	public void checkIfLoggedIn()
	{
		AccountSettings user = db.getCurrentUser();
		
		if(user.getLoggedStatus() == null)
		{
			finish();
			
		}
		
		else
		{
			if(user.getLoggedStatus().equalsIgnoreCase("0"))
			{
				finish();
			}
		}
	}
	
	/**
	 * Shows the new-message icon when at least one notification is stored. With none, the loop
	 * body never runs, so the icon keeps its current drawable.
	 */
	public void checkNotifications()
	{
		ArrayList<Notifications> notifications = db.getAllNotifications();

		for(int i=0; i < notifications.size(); i++) 
		{
			if(notifications.size() > 0)
			{
				notificationsView.setImageDrawable(getResources().getDrawable(R.drawable.icomessagenew));
			}
			
			else
			{
				notificationsView.setImageDrawable(getResources().getDrawable(R.drawable.icomessage));	
			}
		}
	}
	
	/**
	 * Posts the user's stored colour and the given coordinates to postColor.php. It receives
	 * latitude and longitude as its two parameters, in that order.
	 */
	public class SendColorTask extends AsyncTask<String,Void, Boolean> 
	{

		@Override
		protected void onPreExecute () 
		{
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.sending));
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
		
		protected Boolean doInBackground(String...latlng) 
		{
			
			Boolean success;
			// The user id and colour are read from the database, which setColorState has updated
			// just before.
			AccountSettings userData = db.getCurrentUser();
			String userId = userData.getUserId();
			String color =userData.getColor();
			
	        try 
	        {
		        String response = null;
		        
		        try
		        {
			        HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);		
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
			        
			        HttpClient client = new DefaultHttpClient(httpParameters);       
			        HttpPost postReq = new HttpPost();  
			        postReq.setURI(new URI(Constants.WEB_API_URL + "postColor.php"));
		
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();		    	
					postParameters.add(new BasicNameValuePair("user_id", String.valueOf(userId)));
					// The coordinates may be empty strings when sendColor had no location.
					postParameters.add(new BasicNameValuePair("lat", latlng[0]));
					postParameters.add(new BasicNameValuePair("lng", latlng[1]));
					postParameters.add(new BasicNameValuePair("color", color));
			     
			        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters,HTTP.UTF_8);	
					postReq.setEntity(formEntity);
					
					HttpResponse httpResponse = client.execute(postReq);
					
					if(httpResponse.getStatusLine().getStatusCode() == 200)
					{	
						response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
					}
				} 
					
				catch (URISyntaxException e) 
				{
					e.printStackTrace();
				}
				
				catch (ClientProtocolException e) 
				{
					e.printStackTrace();			
				}
				
				catch (IOException e) 
				{
					e.printStackTrace();
				}
	        
				if(response != null && response != "")
				{			
					JSONObject jsonObject = new JSONObject(response);
	                int feedback = Integer.valueOf(jsonObject.getString("success")); 			
	                if (feedback == 1) 
	                {
	                	// On success the colour that was sent is written back to the database and
	                	// the database is closed again.
	                	userData.setColor(color);
	        			db.updateAccountData(userData);
	        			db.close();        			                        			
	                  
	                	success = true;
	                }
	                
	                else
	                {
	                	success = false;
	                }
				}
				
				else
				{
					success = false;	
				}
			}	
			    
			catch (Exception e) 
			{
				success = false;
				e.printStackTrace();
			}
				
	        // Every path above assigns success, so the unboxing in onPostExecute always gets a
	        // non-null value.
	        return success;
		}
		
		@Override
		protected void onPostExecute (Boolean success) 
		{
			super.onPostExecute(success);
			progressDialog.dismiss();
			
			// Only failures are reported; success shows nothing apart from the progress dialog
			// closing.
			if(!success)
			{
				Toast.makeText(getApplicationContext(), R.string.connection_error_try_again, Toast.LENGTH_SHORT).show();   
			}
		}
	}
	
/**
 * Loads comments and like data for the current user's profile image and shows them in a dialog.
 * The dialog offers like, full-screen view, likers list, comment posting and links to commenters'
 * profiles.
 */
public class GetImageCommentsAndLikesTask extends AsyncTask<String,Void, ArrayList<StatusComments>> 
{
	/**
	 * These fields shadow the activity's dialog and progressDialog, so this task never touches the
	 * shared progress dialog.
	 */
	Dialog dialog;
	String imageUrl,userId,statusLikeNumber, meLikeImage;
	String statusComment;
	ProgressDialog progressDialog;
	Boolean liked = false;
		
	/**
	 * Read when the task is constructed; doInBackground uses its image URL for both the request
	 * and the dialog.
	 */
	AccountSettings u = db.getCurrentUser();
		
	@Override
	protected void onPreExecute () 
	{
		progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
		
	/**
	 * params[0] is not read; the image URL comes from the account record and the user id from
	 * params[1].
	 */
	protected ArrayList<StatusComments> doInBackground (String...params) 
	{
		String response = null;
		
		imageUrl = u.getSlika();
		userId = params[1];
						
		try
		{
			try
			{	
		        HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);		
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);  
				HttpClient client = new DefaultHttpClient(httpParameters);      
			    HttpPost postReq = new HttpPost();  
			    postReq.setURI(new URI(Constants.WEB_API_URL + "getImageCommentsAndLikes.php"));
	
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();		    	
				postParameters.add(new BasicNameValuePair("user_id",userId));
				postParameters.add(new BasicNameValuePair("image_url",u.getSlika()));
			        
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters,HTTP.UTF_8);	
				postReq.setEntity(formEntity);
						
				HttpResponse httpResponse = client.execute(postReq);
						
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{	
					response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				}
				
			}
			
			catch (URISyntaxException e) 
			{
				e.printStackTrace();
				// Network errors return null, and onPostExecute then shows nothing.
				return null;
			} 
			
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();      
				return null;
			} 
						
			catch (IOException e) 
			{
				e.printStackTrace();
				return null;
			}
			        								
			// When no reply body was read, parsing is skipped and the method returns whatever
			// profileImagecommentsList already holds: null before the first load, otherwise the
			// earlier list.
			if(response != null && response != "")
			{				
	        	JSONObject jsonObject = new JSONObject(response);
	        	
	            JSONArray jsonArrComments = jsonObject.getJSONArray("image_comments");
	            JSONArray jsonArrLikes = jsonObject.getJSONArray("image_likes");
	            // image_likes is read by position: index 0 must carry like_number and index 1 must
	            // carry liked_image.
	            statusLikeNumber  = jsonArrLikes.getJSONObject(0).getString("like_number");
	            meLikeImage = jsonArrLikes.getJSONObject(1).getString("liked_image");
	            
	            // "0" means the current user has not liked the image; any other value counts as
	            // liked.
	            if(meLikeImage.equalsIgnoreCase("0"))
	            {
	            	liked = false;	
	            }
	            
	            else
	            {
	            	liked = true;	
	            }

                	                      
	            profileImagecommentsList = new ArrayList<StatusComments>();
	            for (int i = 0; i < jsonArrComments.length(); i++) 
	            {
	            	StatusComments comment = StatusComments.fromJson(jsonArrComments.getJSONObject(i));
	            	
	            	// Comments without a commenter id are dropped, so every row has a user id for
	            	// the click handler.
	            	if(comment.getCommentUserId() != null)
	            	{
	            		profileImagecommentsList.add(comment);
	            	}
	            }
			}
		}
			        
        catch (Exception e) 
        {
            e.printStackTrace();
            // Any JSON problem, such as a short image_likes array, returns null and no dialog is
            // shown.
            return null;          
        }
		
		return profileImagecommentsList;
	}
	
	@Override
	protected void onPostExecute (ArrayList<StatusComments> result) 
	{
		super.onPostExecute(result);
		progressDialog.dismiss();
		
		if(result != null)
		{
			// A transparent window background lets the layout draw its own frame.
			dialog = new Dialog(MainActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_profile_image_comment_list);
			
			listImageComments = (ListView) dialog.findViewById(R.id.list);
			// The header and footer are added before setAdapter, and the header makes comment rows
			// start at position 1.
			View header = getLayoutInflater().inflate(R.layout.dialog_profile_image_comment_list_header, null);
			listImageComments.addHeaderView(header);	
			
			View footer = getLayoutInflater().inflate(R.layout.dialog_profile_image_comment_footer, null);
			listImageComments.addFooterView(footer);
			
			profileImagelikedStatus = (ImageView) dialog.findViewById(R.id.likedStatus);
			
			if(liked)
			{
				// Reflects the liked state fetched by this task; the image is not changed when the
				// like button is clicked.
				profileImagelikedStatus.setBackgroundResource(R.drawable.statuslike);
			}
			
			else
			{
				profileImagelikedStatus.setBackgroundResource(R.drawable.statuslikenot);
			}
			
			profileImagelikedStatus.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	               // Sends the image URL, the current user's id and "true" to
	               // PostProfileImageLikeTask with the application context.
	               new PostProfileImageLikeTask(getApplicationContext()).execute(imageUrl,getCurrentUserId(),"true");
	            }
	        });
			
			ImageView image = (ImageView) dialog.findViewById(R.id.image);
			imageLoader.displayImage(imageUrl, image);
			image.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	
	            	final Dialog dialogImageFullScreen;
	            	// Tapping the image opens it in a borderless full-screen dialog, and tapping
	            	// there closes it.
	            	dialogImageFullScreen = new Dialog(MainActivity.this);
	            	dialogImageFullScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    			dialogImageFullScreen.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    			dialogImageFullScreen.setContentView(R.layout.dialog_image_full_screen);
	            	
	            	ImageView imageFull = (ImageView) dialogImageFullScreen.findViewById(R.id.imageView);
	            	imageLoader.displayImage(imageUrl, imageFull);
	            	
	            	imageFull.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	dialogImageFullScreen.dismiss();
	                    }
	                });
	            	
	            	dialogImageFullScreen.show();
	            }
	        });
			
			
			TextView ln = (TextView) dialog.findViewById(R.id.likeNumber);
			ln.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	               // Opens the list of users who liked this image, using the account's image URL
	               // and user id.
	               new GetImageLikesTask(contextActivity).execute(imageUrl,u.getUserId());
	            }
	        });
			
			
			// Shows the server's count followed by " likes", for example "3 likes".
			ln.setText(statusLikeNumber + " likes");
			
			
					
			imageCommentstList = new ArrayList<HashMap<String, String>>();
							
			// Rows are built in the server's order from the filtered comment list.
			for(int i=0; i < result.size(); i++) 
			{
		        HashMap<String, String> map = new HashMap<String, String>();
		        StatusComments e = result.get(i);
		        
		        map.put(IMAGE_COMMENT_USER_ID, e.getCommentUserId());
		        map.put(IMAGE_COMMENT_IMAGE_URL, e.getUserImageUrl());
		        map.put(IMAGE_COMMENT_TEXT, e.getCommentText());
		      

		        imageCommentstList.add(map);
			}
									
			adapterImageComments = new LazyAdapterProfileImageComments(MainActivity.this, imageCommentstList);
			
			listImageComments.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{			
				// header and footer rows have no comment behind them
				if(position < 1 || position > imageCommentstList.size())
				{
					return;
				}
				
				String user_id;
				// The header takes position 0, so position 1 maps to the first comment.
				HashMap<String, String> data = imageCommentstList.get(position-1);
				user_id = data.get(IMAGE_COMMENT_USER_ID);
				
					// Tapping one's own comment does nothing; other commenters' profiles open in
					// ProfileActivity.
					if(!user_id.equalsIgnoreCase(getCurrentUserId()))
					{
						Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("user_id", String.valueOf(user_id));
						intent.putExtra("distance", "");
						// Request code 0 is not handled by onActivityResult.
						startActivityForResult(intent, 0);	
					}
				}
			});
		
			listImageComments.setAdapter(adapterImageComments);
			
			listImageComments.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // keep the parent from intercepting touches on the list
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        return false;
		        }
		    });
			
			
			ImageButton send = (ImageButton) dialog.findViewById(R.id.send);
			editTextProfileComment = (EditText) dialog.findViewById(R.id.comment_text);
			send.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	               // The comment text is read when send is tapped and handed to
	               // PostImageCommentTask with the image URL and "true".
	               statusComment = editTextProfileComment.getText().toString();
	               new PostImageCommentTask(MainActivity.this).execute(imageUrl,statusComment,"true");
	            }
	        });
			
			
			TextView close = (TextView) dialog.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() 
			{
	            @Override
	            public void onClick(View view) {
	               // Close dismisses only this task's dialog.
	               dialog.dismiss();
	            }
	        });
			
			dialog.show();
		}
	}
}

/**
 * Builds a dialog from the stored notifications and routes a tapped row by its type to a detail
 * activity or a feed fetch. With no notifications it only switches to the plain icon.
 */
public void initialiseNotifications()
{
	ArrayList<Notifications> notifications = db.getAllNotifications();			
	if(notifications.size() > 0)
	{
		final Dialog dialogNotif = new Dialog(contextActivity);
		dialogNotif.setContentView(R.layout.dialog_notifications_list);
		dialogNotif.setTitle(getString(R.string.notifications_title));
		// The new-message icon is kept while stored notifications exist.
		notificationsView.setImageDrawable(getResources().getDrawable(R.drawable.icomessagenew));
		
		notificationsList = new ArrayList<HashMap<String, String>>();
		
		for(int i=0; i < notifications.size(); i++) 
		{
	        HashMap<String, String> map = new HashMap<String, String>();
	        final Notifications e = notifications.get(i);
	        
	        map.put(NOTIFICATION_ID, String.valueOf(e.getId()));
	        map.put(NOTIFICATIONS_TYPE_ID, e.getNotificationTypeId());
	        map.put(NOTIFICATIONS_TYPE, e.getNotificationType());
	        map.put(NOTIFICATIONS_DESCRIPTION, e.getNotificationText());
	        map.put(NOTIFICATION_IMAGE, e.getObjectImage());
	        map.put(NOTIFICATION_OBJECT_ID, e.getObjectId());
	        

	        
	        notificationsList.add(map);
		}
		
		// This list has no header, so a clicked position indexes notificationsList directly.
		listNotifications = (ListView) dialogNotif.findViewById(R.id.list);
				
		listNotifications.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{					
			
			String  notificationType,notificationTypeId,userId,friendId,requestId,notificationId,
			objectId,objectImage;
			// The row comes from the static notificationsList, which initialiseInbox also rebuilds
			// with its own rows.
			HashMap<String, String> data = notificationsList.get(position);
			notificationType = data.get(NOTIFICATIONS_TYPE);
			notificationTypeId = data.get(NOTIFICATIONS_TYPE_ID);
			notificationId = data.get(NOTIFICATION_ID);
			objectId = data.get(NOTIFICATION_OBJECT_ID);
			objectImage = data.get(NOTIFICATION_IMAGE);
					
			if(notificationType.equalsIgnoreCase("friend"))
			{
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				
				
				// Friend requests also clear the system notification posted under
				// GCMNotificationIntentService.ID.
				notificationManager.cancel(GCMNotificationIntentService.ID);
						
				// notificationTypeId must hold at least three parts joined by "_", read as request
				// id, user id and friend id; for example "12_34_56" gives request 12, user 34 and
				// friend 56.
				String[] m = notificationTypeId.split("_");
				requestId = m[0];
				userId = m[1];
				friendId = m[2];
							
				Intent intent = new Intent(MainActivity.this, NotificationFriendActivity.class);
				intent.putExtra("user_id", userId);
				intent.putExtra("request_id", requestId);
				intent.putExtra("friend_id", friendId);
				intent.putExtra("notification_id", notificationId);
				// The row position is passed as text so the detail screen gets the same index.
				intent.putExtra("position", String.valueOf(position));
				
				dialogNotif.dismiss();
				 
				startActivity(intent);
			}
			
			else if(notificationType.equalsIgnoreCase("friend_accepted"))
			{
				// For accepted requests the type id is the user id itself and is not split.
				userId = notificationTypeId;
				
				Intent intent = new Intent(MainActivity.this, NotificationFriendAcceptedActivity.class);
				intent.putExtra("user_id", userId);
				intent.putExtra("notification_id", notificationId);
				intent.putExtra("position", String.valueOf(position));
				
				dialogNotif.dismiss();
				
				startActivity(intent);
			}
			
			else if(notificationType.equalsIgnoreCase("drink"))
			{
				// Drink and meet requests use the same three-part layout as friend requests but
				// leave the system notification in place.
				String[] m = notificationTypeId.split("_");
				requestId = m[0];
				userId = m[1];
				friendId = m[2];
		
				Intent intent = new Intent(MainActivity.this, NotificationDrinkActivity.class);
				intent.putExtra("user_id", userId);
				intent.putExtra("request_id", requestId);
				intent.putExtra("friend_id", friendId);
				intent.putExtra("notification_id", notificationId);
				intent.putExtra("position", String.valueOf(position));
				
				dialogNotif.dismiss();
				 
				startActivity(intent);
			}
			
			else if(notificationType.equalsIgnoreCase("meet"))
			{

				String[] m = notificationTypeId.split("_");
				requestId = m[0];
				userId = m[1];
				friendId = m[2];
				
				Intent intent = new Intent(MainActivity.this, NotificationMeetActivity.class);
				intent.putExtra("user_id", userId);
				intent.putExtra("request_id", requestId);
				intent.putExtra("friend_id", friendId);
				intent.putExtra("notification_id", notificationId);
				intent.putExtra("position", String.valueOf(position));
				
				dialogNotif.dismiss();
				 
				startActivity(intent);
			}
			
			else if(notificationType.equalsIgnoreCase("message"))
			{
				
				Intent intent = new Intent(MainActivity.this, NotificationMessageActivity.class);
				intent.putExtra("notification_id", notificationId);
				// Message notifications open the conversation using the object id as the profile
				// id.
				intent.putExtra("profile_id", objectId);
				
				dialogNotif.dismiss();
				
				startActivity(intent);
				
			}
			
			else if(notificationType.equalsIgnoreCase("statuscomment"))
			{
				String[] m = notificationTypeId.split("_");
				// Status notifications carry the feed id in the fourth "_" part; for example
				// "a_b_c_99" gives feed id 99.
				String feedId = m[3];
				new GetFeedDataByFeedIdTask(MainActivity.this).execute(new String[]{feedId,"statuscomment",objectImage});
				// Comment and like notifications with the same type id are both deleted, so one
				// tap clears both kinds for that status.
				db.deleteNotificationByNotificationTypeIdAndType(notificationTypeId, "statuscomment");
				db.deleteNotificationByNotificationTypeIdAndType(notificationTypeId, "statuslike");

				dialogNotif.dismiss();
			}
			
			else if(notificationType.equalsIgnoreCase("statuslike"))
			{
				String[] m = notificationTypeId.split("_");
				String feedId = m[3];
				new GetFeedDataByFeedIdTask(MainActivity.this).execute(new String[]{feedId,"statuslike",objectImage});
				db.deleteNotificationByNotificationTypeIdAndType(notificationTypeId, "statuscomment");
				db.deleteNotificationByNotificationTypeIdAndType(notificationTypeId, "statuslike");

				// A type that matches no branch does nothing and leaves the dialog open.
				dialogNotif.dismiss();
			}
		}
		});
		
		adapterNotifications = new LazyAdapterNotifications(contextActivity, notificationsList); 
		listNotifications.setAdapter(adapterNotifications);
		
		dialogNotif.show();
	}
	
	else
	{
		notificationsView.setImageDrawable(getResources().getDrawable(R.drawable.icomessage));	
	}
}

/**
 * Shows the current user's inbox from the local database, even when it is empty. The compose
 * button opens a friend picker that starts a new conversation.
 */
public void initialiseInbox()
{
	ArrayList<Notifications> notifications = db.getInbox(currentUserId);		
	final Dialog dialogNotif = new Dialog(contextActivity);
	
	dialogNotif.setContentView(R.layout.dialog_notifications_list);
	dialogNotif.setTitle(getString(R.string.inbox_message_title));
	
	// Reuses the static notificationsList, replacing any list built by initialiseNotifications.
	notificationsList = new ArrayList<HashMap<String, String>>();
	
	for(int i=0; i < notifications.size(); i++) 
	{
        HashMap<String, String> map = new HashMap<String, String>();
        final Notifications e = notifications.get(i);
        
        map.put(NOTIFICATION_ID, String.valueOf(e.getId()));
        map.put(NOTIFICATIONS_TYPE_ID, e.getNotificationTypeId());
        map.put(NOTIFICATIONS_TYPE, e.getNotificationType());
        map.put(NOTIFICATIONS_DESCRIPTION, e.getNotificationText());
        map.put(NOTIFICATION_IMAGE, e.getObjectImage());
        map.put(NOTIFICATION_OBJECT_ID, e.getObjectId());
        
        notificationsList.add(map);
	}
	
	listNotifications = (ListView) dialogNotif.findViewById(R.id.list);
	
	View header = getLayoutInflater().inflate(R.layout.inbox_header, null);
	// The header shifts every message row by one position.
	listNotifications.addHeaderView(header);
	
	Button composeMessage = (Button) dialogNotif.findViewById(R.id.compose);	
	
	composeMessage.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	// The friend picker is a second dialog shown on top of the inbox dialog.
        	final Dialog dialogComposeFriend = new Dialog(contextActivity);
			dialogComposeFriend.setContentView(R.layout.friends_list);
			dialogComposeFriend.setTitle(getString(R.string.friend_list_title));
			
			ArrayList<Friends> friends = db.getAllFriends();
			
			final ArrayList<HashMap<String, String>> postList = new ArrayList<HashMap<String, String>>();
			
			for(int i=0; i < friends.size(); i++) 
			{
	            HashMap<String, String> map = new HashMap<String, String>();
	            final Friends e = friends.get(i);
	            
	            map.put(KEY_ID, e.getUserId());
	            map.put(KEY_NAME, e.getName());
	            map.put(KEY_ABOUT, e.getAbout());
	            map.put(KEY_IMAGE_URL, e.getImageUrl());
	            
	            postList.add(map);
			}
			
			listFriends = (ListView) dialogComposeFriend.findViewById(R.id.list);
			
			listFriends.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				// The picker list has no header, so position indexes postList directly.
				String friendID = postList.get(position).get(KEY_ID);

				
				// Both dialogs are closed before the message screen starts.
				dialogComposeFriend.dismiss();
				dialogNotif.dismiss();

				
				Intent intent = new Intent(MainActivity.this, NotificationMessageActivity.class);
				// An empty notification id marks a new conversation with the chosen friend rather
				// than an existing message.
				intent.putExtra("notification_id", "");
				intent.putExtra("profile_id", String.valueOf(friendID));
				
				startActivity(intent);

				 
			}
			});
			
			LazyAdapterFriendList adapterFriendComposet = new LazyAdapterFriendList(contextActivity, postList); 
			listFriends.setAdapter(adapterFriendComposet);
			
			dialogComposeFriend.show();
        	
        }
    });
	
	listNotifications.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{					
			// the header row has no message behind it
			if(position < 1 || position > notificationsList.size())
			{
				return;
			}
			
			String  notificationId,objectId;
			// Subtracting one skips the header row.
			HashMap<String, String> data = notificationsList.get(position-1);
			notificationId = data.get(NOTIFICATION_ID);
			objectId = data.get(NOTIFICATION_OBJECT_ID);
			
				
			
			Intent intent = new Intent(MainActivity.this, NotificationMessageActivity.class);
			intent.putExtra("notification_id", notificationId);
			intent.putExtra("profile_id", objectId);
			

			dialogNotif.dismiss();
			
			startActivity(intent);
		}
	});


	adapterNotifications = new LazyAdapterNotifications(contextActivity, notificationsList); 
	listNotifications.setAdapter(adapterNotifications);
		
	dialogNotif.show();
}

/**
 * Lists the locally stored friends; tapping one opens that friend's profile.
 */
public void initialiseFriendsList()
{
	final Dialog dialog = new Dialog(contextActivity);
	dialog.setContentView(R.layout.friends_list);
	dialog.setTitle(getString(R.string.friend_list_title));
	
	ArrayList<Friends> friends = db.getAllFriends();
	
	friendList = new ArrayList<HashMap<String, String>>();
	
	for(int i=0; i < friends.size(); i++) 
	{
        HashMap<String, String> map = new HashMap<String, String>();
        final Friends e = friends.get(i);
        
        map.put(KEY_ID, e.getUserId());
        map.put(KEY_NAME, e.getName());
        map.put(KEY_ABOUT, e.getAbout());
        map.put(KEY_IMAGE_URL, e.getImageUrl());
        
        friendList.add(map);
	}
	
	listFriends = (ListView) dialog.findViewById(R.id.list);
	
	listFriends.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
		{
			// This list has no header, so position maps straight to friendList.
			String friendID = friendList.get(position).get(KEY_ID);
			
			Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("user_id", String.valueOf(friendID));
			intent.putExtra("distance", "");

			dialog.dismiss();
			
			// Request code 0 is not handled by onActivityResult.
			startActivityForResult(intent, 0);	
				
		}
		});
	
	
	
	adapterFriendList = new LazyAdapterFriendList(contextActivity, friendList); 
	listFriends.setAdapter(adapterFriendList);
		
	dialog.show();
}

/**
 * Re-reads name and about text on every resume, so changes saved while another screen was in front
 * appear on return.
 */
public void setUIUserData()
{
	AccountSettings user = db.getCurrentUser();
	
	nameSurname.setText(user.getImePrezime());	
	userInfo.setText(user.getAbout());
}

/**
 * Restores the colour button and the profile and cover images from the stored account on every
 * resume.
 */
public void setButtonsStates()
{
	AccountSettings user = db.getCurrentUser();
	String currentColor = user.getColor();
	
	if(currentColor != null)
	{
		if(currentColor.equalsIgnoreCase("green"))
		{
			relationshipStatus.setBackgroundResource(R.drawable.setzelena);
			relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setzelena));
			relationshipStatus.setTag("green");
		}
		
		else if(currentColor.equalsIgnoreCase("yellow"))
		{
			relationshipStatus.setBackgroundResource(R.drawable.setnarandzasta);
			relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setnarandzasta));
			relationshipStatus.setTag("yellow");
		}
		
		else if(currentColor.equalsIgnoreCase("red"))
		{
			relationshipStatus.setBackgroundResource(R.drawable.setcrvena);
			relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setcrvena));
			relationshipStatus.setTag("red");
		}
		
		else
		{
			relationshipStatus.setBackgroundResource(R.drawable.setmuvanje);
			relationshipStatus.setFlippedDrawable(getResources().getDrawable(R.drawable.setmuvanje));
			relationshipStatus.setTag("none");
		}
		
	}
	
	// No options are passed here, so the defaults configured in onCreate apply, which are the same
	// caching options.
	profileImageUrl = user.getSlika();
	
	if (profileImageUrl != null && !profileImageUrl.equalsIgnoreCase(""))
	{
		if(!profileImageUrl.substring(profileImageUrl.length() - 1).equalsIgnoreCase("/"))
		{
			imageLoader.displayImage(profileImageUrl, profileImage);
		}
	}
	
	// Unlike in onCreate, the cover URL is read here even when the profile URL is empty.
	coverImageUrl = user.getCover();
	
	if (coverImageUrl != null && !coverImageUrl.equalsIgnoreCase(""))
	{				
		if(!coverImageUrl.substring(coverImageUrl.length() - 1).equalsIgnoreCase("/"))
		{
			imageLoader.displayImage(coverImageUrl, coverImage);
		}
		
		else
		{
			coverImage.setImageResource(R.drawable.cover);
		}
	}
}
	
/**
 * Fetches the users who liked a profile, given its user id as the single parameter, and lists them
 * in a dialog.
 */
public class GetProfileLikesTask extends AsyncTask<String,Void, ArrayList<Likes>> 
{

	@Override
	protected void onPreExecute () 
	{
		progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	protected ArrayList<Likes> doInBackground(String...uid) 
	{
		try
		{
		
	        String response = null;
	        
	        try
	        {
		        HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);		
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
		        
		        HttpClient client = new DefaultHttpClient(httpParameters);       
		        HttpPost postReq = new HttpPost();  
		        // The user id goes as the only form field to getProfileLikes.php.
		        postReq.setURI(new URI(Constants.WEB_API_URL + "getProfileLikes.php"));
	
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();		    	
				postParameters.add(new BasicNameValuePair("user_id", uid[0]));
		     
		        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters,HTTP.UTF_8);	
				postReq.setEntity(formEntity);
				
				HttpResponse httpResponse = client.execute(postReq);
				
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{	
					// Any status other than 200 leaves response null, so the task returns null.
					response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				}
			} 
				
			catch (URISyntaxException e) 
			{
				e.printStackTrace();
			}
			
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();			
			}
			
			catch (IOException e) 
			{
				e.printStackTrace();
			}
        
			if(response != null && response != "")
			{			
				JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArrProfileLikers = jsonObject.getJSONArray("profile_likes");
                
                ArrayList<Likes> list = new ArrayList<Likes>();
                for (int i = 0; i < jsonArrProfileLikers.length(); i++) 
                {
                	// Each entry of profile_likes becomes one Likes object, in the server's order.
                	Likes like = Likes.fromJson(jsonArrProfileLikers.getJSONObject(i));
                	list.add(like);
                }
                
                return list;   
			}
			
			else
			{
				return null;	
			}
		}	
		    
		catch (Exception e) 
		{
			e.printStackTrace();
			// JSON errors, such as a missing profile_likes array, return null.
			return null;
		}
	}
	
	@Override
	protected void onPostExecute (ArrayList<Likes> result) 
	{
		super.onPostExecute(result);
		progressDialog.dismiss();
		
		// The dialog is shown only when at least one liker came back; an empty list shows nothing.
		if(result != null && result.size() > 0)

		{

			// Assigns the activity's dialog field, not a field of this task.
			dialog = new Dialog(MainActivity.this);
			dialog.setTitle("Likers");
			dialog.setContentView(R.layout.dialog_status_like);
			
			
			final ArrayList<HashMap<String, String>> likesList = new ArrayList<HashMap<String, String>>();

			for(int i=0; i < result.size(); i++) 
			{
		        HashMap<String, String> map = new HashMap<String, String>();
		        Likes e = result.get(i);
		        
		        map.put(STATUS_LIKE_USER_ID, e.getUserId());
		        map.put(STATUS_LIKE_USER_IMAGE, e.getImageUrl());
		        map.put(STATUS_LIKE_USER_ABOUT, e.getAbout());
		        map.put(STATUS_LIKE_USER_NAME, e.getName());
		        
		        likesList.add(map);
			}
			
			ListView listStatusLikes = (ListView) dialog.findViewById(R.id.list);
			LazyAdapterStatusLikes adapterStatusLikes=new LazyAdapterStatusLikes(MainActivity.this, likesList);
			
			 
			listStatusLikes.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{				
				String user_id;
				// The likers list has no header, so position indexes likesList directly.
				HashMap<String, String> data = likesList.get(position);
				user_id = data.get(STATUS_LIKE_USER_ID);
												
				Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("user_id", String.valueOf(user_id));
				intent.putExtra("distance", "");
				// Request code 0 is not handled by onActivityResult.
				startActivityForResult(intent, 0);	
						
			}
			});
			

			listStatusLikes.setAdapter(adapterStatusLikes); 
			
			dialog.show();


		}
	}
}

/**
 * Listener callback with an empty body; all flip handling is in onFlipEnd.
 */
@Override
public void onClick(FlipImageView arg0) {
}

}
