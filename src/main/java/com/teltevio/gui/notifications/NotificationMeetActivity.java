/*
 * Shows a meet request from another user and lets the current user accept, decline or put it off.
 * onCreate reads the ids from the launching intent, configures the shared ImageLoader and starts
 * GetUserTask, which fetches the requester's profile and fills the dialog. Accept and decline each
 * start PostMessageTask, which posts a fixed reply text to the requester; only a confirmed post
 * removes the local "meet" notification and closes the screen. Later removes that notification at
 * once without contacting the server. Both tasks share the progressDialog field, each replacing it
 * in onPreExecute and dismissing it in onPostExecute.
 */
package com.teltevio.gui.notifications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Notifications;
import com.teltevio.model.User;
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
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The dialog is driven by the user_id, request_id and friend_id extras, which processIntent copies
 * into fields before any task runs.
 */
public class NotificationMeetActivity extends Activity {

	
	Button accept;
	Button no;
	Button later;
	
	String name = null;
	String userId = null;
	String requestId = null;
	String friendId;
	String notificationId = null;

	/**
	 * Built in a field initializer with this activity as context, so it exists before onCreate and
	 * is used by the button listeners and PostMessageTask.
	 */
	DatabaseHandler db = new DatabaseHandler(this);

	/**
	 * Set by a button listener just before its action, so PostMessageTask can tell in
	 * onPostExecute whether the reply was accept or no.
	 */
	String answer;
	
	ImageLoader imageLoader;

	ProgressDialog progressDialog;

	String message = null; 
	
	int position;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		
		setContentView(R.layout.dialog_meet_request);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Keep the window content out of screenshots
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		
		boolean isInternetOn = InternetConnectionChecker.checkInternetConnection(this);

		// Without a connection the activity finishes, but onCreate still runs to the end and wires
		// the buttons, since finish() does not return early.
		if (isInternetOn) {
			View view = findViewById(R.id.bg);
			view.setBackgroundColor(getResources().getColor(R.color.background));
			
			processIntent(this.getIntent());
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
					.defaultDisplayImageOptions(options)
					.memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();

			// ImageLoader is a singleton, so this configuration applies to every later
			// displayImage call, including the one in GetUserTask.onPostExecute.
			ImageLoader.getInstance().init(config);
			imageLoader = ImageLoader.getInstance();

			// userId must already be set by processIntent, because it becomes params[0] of the
			// task.
			new GetUserTask().execute(userId);
		} else {
			Toast.makeText(this, R.string.error_internet_required, Toast.LENGTH_LONG).show();
			this.finish();
		}
		
		accept = (Button) findViewById(R.id.accept);
		no = (Button) findViewById(R.id.cancel);
		
		later = (Button) findViewById(R.id.ignore);
		
		// Accept and decline differ only in the answer flag and the reply string posted to userId
		// as profile_id.
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer = "accept";
				
				new PostMessageTask().execute(userId, NotificationMeetActivity.this.getResources().getString(R.string.meet_answer_accept_message));
			}
		});
		
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer = "no";
				
				new PostMessageTask().execute(userId, NotificationMeetActivity.this.getResources().getString(R.string.meet_answer_accept_not_message));
			}
		});
		
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer = "later";
				// Composite key of the local notification, e.g. request 7, user 12, friend 30
				// gives "7_12_30" with type "meet"; an absent extra becomes the text "null" in the
				// key.
				db.deleteNotificationByNotificationTypeIdAndType(requestId + "_" + userId + "_" + friendId, "meet");
				finish();
			}
		});
    
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent for the running activity overwrites the ids and reloads the profile; an
		// intent without extras keeps the previous ids.
		processIntent(intent);
		new GetUserTask().execute(userId);
	}

	private void processIntent(Intent intent) {
		if (intent.getExtras() != null) {

			userId = intent.getStringExtra("user_id");
			requestId = intent.getStringExtra("request_id");
			friendId = intent.getStringExtra("friend_id");

			notificationId = intent.getStringExtra("notification_id");
			try {
				// A missing or non-numeric position throws, and the empty catch leaves position at
				// its prior value (0 on first launch).
				position = Integer.valueOf(intent.getStringExtra("position"));
			} catch (Exception e) {
				
			}
			
		}
	}

	public class GetUserTask extends AsyncTask<String, Void, User> {

		/**
		 * Holds the parsed profile; doInBackground returns its local variable, which points here
		 * only once parsing succeeded.
		 */
		User user = new User();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(NotificationMeetActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected User doInBackground(String... params) {
			
			String result = null;

			progressDialog.show();
			User user = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.CONNECTION_TIMEOUT);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);

				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost();

				httpPost.setURI(new URI(Constants.WEB_API_URL + "getUser.php"));

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The server receives friendId as user_id and the intent's user_id (params[0]) as
				// friend_id.
				nameValuePairs.add(new BasicNameValuePair("user_id", friendId));
				nameValuePairs.add(new BasicNameValuePair("friend_id", params[0]));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = NetworkUtil.convertStreamToString(httpResponse.getEntity()
							.getContent());
				}

			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				return user;
			}

			try {

				// A non-200 status or a caught network exception leaves result null, so null is
				// returned and onPostExecute leaves the dialog empty.
				if (result != null && result != "") {
					JSONObject jObject = new JSONObject(result);
					JSONArray user_data = jObject.getJSONArray("user_data");

					this.user = User.fromJson(user_data.getJSONObject(0));
					// Assigned before the picture is fetched, so a failing image download still
					// returns the parsed user, only without a bitmap.
					user = this.user;
					
					BitmapFactory.Options options=new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// Decodes at half width and half height, e.g. a 400x400 picture becomes
					// 200x200, a quarter of the pixels.
					options.inSampleSize = 2;
					
					InputStream in = new URL(this.user.getSlika()).openStream();
					Bitmap bmp = BitmapFactory.decodeStream(in, null, options);
					in.close();
					this.user.setBitmap(bmp);
				}

			} catch (Exception e) {
				return user;
			}

			return user;
		}

		@Override
		protected void onPostExecute(final User user) {
			super.onPostExecute(user);
			progressDialog.dismiss();

			if (user != null) {
				ImageView image = (ImageView) findViewById(R.id.image_url);
				// The picture is loaded again through ImageLoader from the same URL rather than
				// from the bitmap decoded in the background.
				imageLoader.displayImage(user.getSlika(), image);

				String text = NotificationMeetActivity.this.getResources().getString(R.string.meet_req_confirm_accept);

				TextView tv = (TextView) findViewById(R.id.name);
				tv.setText(user.getImePrezime() + " " + text);

				// Tapping the picture opens the requester's profile; distance is passed as an
				// empty string.
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NotificationMeetActivity.this, ProfileActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("user_id", String.valueOf(user.getUserId()));
						intent.putExtra("distance", "");
						NotificationMeetActivity.this.startActivityForResult(intent, 0);
					}
				});
			}
		}
	}
	
	public class PostMessageTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Read from the database when the task object is constructed, which happens on the click
		 * thread before execute.
		 */
		AccountSettings userData = db.getCurrentUser();

		String messageText;
		String messageId;
		String profileId; 

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog( NotificationMeetActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.sending));
			// Unlike the loading dialog, this one can be dismissed by the user while the post is
			// in progress.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			profileId = params[0];
			messageText = params[1];
			String result = null;
			Boolean success = false;

			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Constants.CONNECTION_TIMEOUT);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);

				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpPost httpPost = new HttpPost();

				httpPost.setURI(new URI(Constants.WEB_API_URL + "postMessage.php"));

				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The sender is the signed-in account from the database and the recipient is the
				// requester id passed as params[0].
				nameValuePairs.add(new BasicNameValuePair("user_id", userData.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("message_text", params[1]));
				nameValuePairs.add(new BasicNameValuePair("profile_id", params[0]));

				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				httpPost.setEntity(entity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = NetworkUtil.convertStreamToString(httpResponse.getEntity()
							.getContent());
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if (result != null && result != "") {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int successReturn = Integer
							.valueOf(jsonObject.getString("success"));
					// Read before the success check, so a response without notification_id throws
					// and counts as failure even when success is 1.
					messageId = jsonObject.getString("notification_id");

					// Only a success value that parses to 1 counts as sent; any other number, or a
					// non-numeric value that makes Integer.valueOf throw, yields false.
					if (successReturn == 1) {
						success = true;
					} else {
						success = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
			}

			return success;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			progressDialog.dismiss();

			if (success) {
				ArrayList<Notifications> allNotifications = db.getAllNotifications();

				int countUnreaded = 0;
				for (Notifications s : allNotifications) {
					countUnreaded++;
				}
				
				// answer was set by the accept or decline listener before this task started, so
				// the local notification is removed only after the server confirmed the reply.
				if (answer != null && answer.equalsIgnoreCase("accept") || answer.equalsIgnoreCase("no")) {
					db.deleteNotificationByNotificationTypeIdAndType(requestId + "_" + userId + "_" + friendId, "meet");
				}
				
				finish();
				
			} else {
				// On failure the activity stays open and keeps answer and the ids, so pressing the
				// same button again retries the post.
				Toast.makeText(getApplicationContext(), R.string.connection_error_try_again, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
