/*
 * Shows a chat-style conversation between the current user and one profile: it loads the stored
 * messages from the local database, marks them as seen and posts new ones to the web API. onCreate
 * checks connectivity, sets up the image loader, reads the current user and then passes the intent
 * to processIntent. That method either redraws the existing list or starts GetMessagesFromDBTask,
 * which builds the list and wires up the send, delete and close buttons. Send starts
 * PostMessageTask, which appends each accepted message to the shared static messageList and to the
 * database. The static fields let other code see whether the screen is active and reuse its
 * adapter.
 */
package com.teltevio.gui.notifications;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.adapter.LazyAdapterMessages;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gcm.GCMNotificationIntentService;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Notifications;
import com.teltevio.util.Constants;
import com.teltevio.util.InternetConnectionChecker;
import com.teltevio.util.NetworkUtil;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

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
import org.json.JSONObject;

public class NotificationMessageActivity extends Activity{

	/**
	 * Set true in onCreate (only when online) and in onStart, and set false in onStop and
	 * onBackPressed, so it is true only while the screen is visible.
	 */
	public static boolean active = false;
	/**
	 * Partner of the conversation, taken from the "profile_id" extra; every database query and
	 * post uses it.
	 */
	public static String profileId; 
	/**
	 * userImage and authorId hold the current user's image and id, read in onCreate; they fill in
	 * rows for messages sent from this device.
	 */
	public static String userImage;
	public static String authorId; 
	ArrayList<Notifications> messages;
	ArrayList<HashMap<String, String>> postList;
	DatabaseHandler db = new DatabaseHandler(this);
	String statusComment;
	/**
	 * The refresh path in processIntent only notifies this adapter, so it must already have been
	 * built by an earlier GetMessagesFromDBTask.
	 */
	public static LazyAdapterMessages  adapterMessages;
	LazyAdapterMessages adapterMessage;
	ListView listViewMessages;
	EditText et;
	/**
	 * Keeps the footer from being added again when a later intent reloads the list.
	 */
	Boolean footerInflated = false;
	ImageButton send;
	public final static String TAG = "GCMNotificationIntentService";

	public final static String NOTIFICATION_TYPE_ID = "notification_id";
	public final static String NOTIFICATION_TYPE = "notification_type";
	public final static String NOTIFICATION_TEXT = "notification_text";
	public final static String NOTIFICATION_OBJECT_ID = "object_id";
	public final static String NOTIFICATION_OBJECT_IMAGE = "user_image";
	public final static String NOTIFICATION_AUTHOR_ID = "author_id";
	public final static String NOTIFICATION_ACCPETED= "accepted";
	public final static String NOTIFICATION_IS_SEEN = "is_seen";
	public final static String NOIFICATION_IS_DELETED = "is_deleted";
	String notificationTypeId;
	NotificationMessageActivity	activity = this;
	Boolean refreshSameDialog;
	/**
	 * Backing list of adapterMessages; PostMessageTask appends to it directly and relies on
	 * notifyDataSetChanged, so it must be the same instance the adapter was built with.
	 */
	public static ArrayList<HashMap<String, String>> messageList; 
	/**
	 * Shared by both tasks; each onPreExecute replaces it, so onPostExecute dismisses whichever
	 * dialog was shown last.
	 */
	ProgressDialog progressDialog;
	TextView delete,close;
	String refresh;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(NotificationMessageActivity.this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.dialog_message);
		// FLAG_SECURE keeps the window out of screenshots and non-secure displays; the flag is
		// applied only on API 11 and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { 
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE, 
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		// When offline, the screen shows a toast and closes without setting active or reading the
		// intent.
		boolean isOn = InternetConnectionChecker.checkInternetConnection(this);
		if(isOn){
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).build();
			// Disk cache capped at 100 * 1024 * 1024 = 104,857,600 bytes; the singleton must be
			// initialised before the adapter loads user images.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();
			ImageLoader.getInstance().init(config);

			View v 		= findViewById(R.id.bg); 
			v.setBackgroundColor(getResources().getColor(R.color.background));


			AccountSettings userData = db.getCurrentUser();
			userImage	=  userData.getSlika() ;	
			authorId = userData.getUserId();
			active = true; 
			// Runs after userImage and authorId are set, so any send started from the loaded list
			// has the author data.
			processIntent(getIntent());

		}else{
			Toast.makeText(this, R.string.error_internet_required, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	// This method will be called in the case that the activity is already in the
	// foreground of the android device.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		processIntent(intent);

	}

	/**
	 * Does nothing when the intent has no extras; an intent with extras either redraws the list or
	 * reloads it.
	 */
	private void processIntent(Intent intent) {
		if(intent.getExtras() != null)
		{
			notificationTypeId = intent.getStringExtra(NOTIFICATION_TYPE_ID);
			profileId = intent.getStringExtra("profile_id");
			try{
				refresh = intent.getStringExtra("refresh");
				// Any non-null "refresh" value redraws the rows already in messageList without
				// querying. If no list has been built yet, adapterMessages is null, and the
				// exception lands in the catch, which loads from the database instead.
				if(refresh != null){
					adapterMessages.notifyDataSetChanged();
					scrollMyListViewToBottom();
					refreshSameDialog = true;
				} else {
					new GetMessagesFromDBTask().execute(notificationTypeId);
				}
			}catch (Exception e) {
				new GetMessagesFromDBTask().execute(notificationTypeId);
			}
		}
		
	}
	/**
	 * Posting defers the selection until the list has laid out its new data; with 5 rows it
	 * selects position 4, the last message, because the footer is not counted by the adapter.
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
	 * The argument passed to execute is not read; the query always uses type "message" and the
	 * current profileId.
	 */
	public class GetMessagesFromDBTask extends AsyncTask<String, Void, Boolean> {
		AccountSettings userData = new AccountSettings();
		String userName;

		protected void onPreExecute(){
			progressDialog = new ProgressDialog(activity); 
			progressDialog.setMessage("Loading");
			// Cancelling only dismisses the dialog; the task still runs and builds the list.
			progressDialog.setCancelable(true);
			progressDialog.show(); 
		}

		@Override
		protected Boolean doInBackground(String... arg0) {

			try {
				messages =  db.getMessageByUserIdAndNotificationType("message", profileId);
			} catch (Exception e) {
				// False only when the query throws, in which case onPostExecute leaves the screen
				// unbuilt.
				return false;
			}
			return true;
		}


		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss(); 
			if (result == true) {

				// listViewMessages stays null until the first load gets here, which is why the
				// refresh path cannot work earlier.
				listViewMessages = (ListView)findViewById(R.id.list);
				if(!footerInflated){

					View footer = getLayoutInflater().inflate(R.layout.dialog_message_footer, null);
					listViewMessages.addFooterView(footer);
				}

				footerInflated = true;
				et 			= (EditText)findViewById(R.id.message_text);
				et.requestFocus();
				ArrayList<Notifications> messages =  db.getMessageByUserIdAndNotificationType("message", profileId);
				// A fresh list replaces messageList on every load, and the adapter below is bound
				// to this new instance.
				messageList = new ArrayList<HashMap<String,String>>();
				for (int i = 0; i < messages.size(); i++) {
					final HashMap<String, String> hmap = new HashMap<String, String>();
					
					Notifications notifications = messages.get(i);

					
					hmap.put("notification_id", notifications.getNotificationTypeId());
					hmap.put("notification_type", notifications.getNotificationType());
					hmap.put("notification_text", notifications.getNotificationText());
					hmap.put("object_id", notifications.getObjectId());
					hmap.put("user_image", notifications.getObjectImage());
					hmap.put("author_id", notifications.getAuthorId());
					hmap.put("accepted", notifications.getAccepted());
					hmap.put("is_seen", notifications.getIsSeen());
					hmap.put("is_deleted", notifications.getIsDeleted());
					
					messageList.add(hmap);
					// Marks every notification for this profile as seen; it sits inside the loop,
					// so nothing is marked when there are no messages.
					db.updateNotificationSeenAllByUserId(profileId);
				}

				adapterMessages 	= new  LazyAdapterMessages(activity, messageList);
				listViewMessages.setAdapter(adapterMessages);
				scrollMyListViewToBottom();

				listViewMessages.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// A finger-driven scroll clears focus from the focused view, such as the
						// message box.
						if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
							View currentFocus = getCurrentFocus();
							if (currentFocus != null) {
								currentFocus.clearFocus();
							}
						}
					}
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {  }


				});
				ImageButton send = (ImageButton)findViewById(R.id.send);
				send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						
						String messageText = et.getText().toString();
						// When the intent carried no profile id, the id stored by
						// GCMNotificationIntentService is used instead.
						if(profileId == null){
							profileId = GCMNotificationIntentService.profileUserId;
						}
						// The text is sent as typed, including empty text.
						new PostMessageTask().execute(messageText,profileId);

					}
				});

				delete 			=  (TextView)findViewById(R.id.delete);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						
						// Removes this profile's messages from the local database only, then
						// closes the screen.
						db.deleteNotificationByNotificationTypeAndUserId("message", profileId);
						finish(); 

					}
				});
				close			= (TextView)findViewById(R.id.close);
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { 
						finish(); 
					}
				});

				scrollMyListViewToBottom();
			}
		}
	}

	/**
	 * Takes the message text and profile id as its two arguments. Its own profileId field shadows
	 * the activity's static one. userData is read on the UI thread when the task is constructed.
	 */
	public class PostMessageTask extends AsyncTask<String, Void, Boolean> {

		String messageText,profileId;
		AccountSettings userData = db.getCurrentUser();
		String messageId = null;
		
		protected void onPreExecute(){
			progressDialog = new ProgressDialog(activity); 
			progressDialog.setMessage(getResources().getString(R.string.sending));
			progressDialog.setCancelable(true);
			progressDialog.show(); 
			
		}

		protected Boolean doInBackground(String... arg0) {
			Boolean result = false;
			messageText = arg0[0];
			profileId = arg0[1];
			try {
				String response = null;
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters,Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);

					HttpPost postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "postMessage.php"));

					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("user_id", userData.getUserId()));
					postParameters.add(new BasicNameValuePair("message_text", arg0[0]));
					postParameters.add(new BasicNameValuePair("profile_id", arg0[1]));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
					postReq.setEntity(formEntity);

					HttpResponse httpResponse = null;

					httpResponse = client.execute(postReq);
					int statusCode = httpResponse.getStatusLine().getStatusCode();

					// Any status other than 200 leaves response null, so result stays false.
					if (statusCode == 200) {
						response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
					}
					client.getConnectionManager().shutdown();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The body must be JSON with "success" and "notification_id". For example, "1"
				// gives true and "0" gives false, while a missing key or a non-numeric value
				// throws and is caught below, leaving false.
				if (response != null && response != "") {
					JSONObject jsonObject;
					jsonObject = new JSONObject(response);
					int success = Integer.valueOf(jsonObject.getString("success"));
					messageId = jsonObject.getString("notification_id"); 
					if (success != 1) {
						result =  false;
					}
					else result =  true;
				}

			} catch (Exception er) {
				er.printStackTrace();
			}
			// True only when the server answered 200 and success equals 1.
			return result;
		}
	
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			
			if (result == true) {
				
				// On success the message is added to the visible list at once and stored locally,
				// with blank accepted, is_seen and is_deleted values, so no reload is needed.
				final HashMap<String, String> hmap = new HashMap<String, String>();
				hmap.put("notification_id", messageId);
				hmap.put("notification_type", "message");
				hmap.put("notification_text", messageText);
				hmap.put("object_id", profileId);
				hmap.put("author_id", authorId);
				hmap.put("user_image", userImage);
				hmap.put("accepted", "");
				hmap.put("is_seen", "");
				hmap.put("is_deleted", "");
				messageList.add(hmap);
				adapterMessages.notifyDataSetChanged();
				scrollMyListViewToBottom();
				Notifications notifications = new Notifications();
				notifications.setNotificationTypeId(messageId);
				notifications.setNotificationType("message");
				notifications.setObjectId(profileId);
				notifications.setAuthorId(authorId);
				notifications.setNotificationText(messageText);
				notifications.setObjectImage(userImage);
				db.addNotification(notifications);
				// The input is cleared only on success, so the text of a failed send stays in the
				// box for a retry.
				et.setText("");
				
			} else {

				Toast.makeText(getApplicationContext(), R.string.connection_error_try_again, Toast.LENGTH_SHORT).show();
			}

		}

	}
	@Override
	public void onBackPressed() {
		// Cleared here and again by onStop, so other code stops treating the screen as active.
		active = false;
		finish();
	}
	@Override
	public void onStart()
	{
		super.onStart();	
		active = true;
	}
	@Override
	public void onStop()
	{
		super.onStop();	
		active = false;
	}



}
