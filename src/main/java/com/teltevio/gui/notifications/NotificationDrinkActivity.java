/*
 * Shows a drink request from another user and lets the current user accept, refuse or postpone it.
 * The intent extras supply the request, sender and friend ids. GetUserTask then posts to
 * getUser.php, builds a User from the first user_data entry, and fills in the photo and name.
 * Accept and refuse send a fixed text through PostMessageTask to postMessage.php; once the server
 * reports success, they remove the stored drink notification and close. Later removes that
 * notification at once without contacting the server. Both tasks share the single progressDialog
 * field, and the stored notification is keyed by requestId_userId_friendId with type "drink".
 */
package com.teltevio.gui.notifications;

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

public class NotificationDrinkActivity extends Activity {

	Button accept;

	Button no;

	Button later;

	ProgressDialog progressDialog;

	String name = null;

	String userId = null;

	String requestId = null;

	String notificationId = null;

	ImageLoader imageLoader;

	/**
	 * Built in a field initializer, so it is given the activity before onCreate has run.
	 */
	DatabaseHandler db = new DatabaseHandler(this);

	String message = null;

	String friendId;

	String answer;

	/**
	 * Filled from the position extra in processIntent and not read anywhere else in this class.
	 */
	int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.dialog_drink_request);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Block screenshots of this window
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		boolean internetOn = InternetConnectionChecker.checkInternetConnection(this);

		if (internetOn) {
			View view = this.findViewById(R.id.bg);
			view.setBackgroundColor(this.getResources().getColor(R.color.background));
			// processIntent runs first so that userId is set before it is handed to GetUserTask.
			processIntent(getIntent());
			GetUserTask taskUser = new GetUserTask();
			taskUser.execute(new String[] { userId });
		} else {
			Toast.makeText(this, R.string.error_internet_required, Toast.LENGTH_LONG).show();
			finish();
		}

		accept = (Button) findViewById(R.id.accept);
		no = (Button) findViewById(R.id.cancel);
		later = (Button) findViewById(R.id.ignore);

		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answer = "accept";
				PostMessageTask taskPostMessage = new PostMessageTask();
				// The reply goes to userId as profile_id. answer is set first so that
				// onPostExecute can tell which choice led to the send.
				taskPostMessage.execute(new String[] { userId, getResources().getString(R.string.drink_answer_accept_message) });

			}
		});

		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answer = "no";
				PostMessageTask taskPostMessage = new PostMessageTask();
				taskPostMessage.execute(new String[] { userId, getResources().getString(R.string.drink_answer_accept_not_message) });
			}
		});

		later.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				answer = "later";
				// The key joins the request, user and friend ids with underscores; e.g. request 7,
				// user 3 and friend 9 give "7_3_9". It must match the key built in
				// PostMessageTask.onPostExecute.
				db.deleteNotificationByNotificationTypeIdAndType(requestId + "_" + userId + "_" + friendId, "drink");

				finish();
			}
		});

		// This runs after GetUserTask has started. onPostExecute, which uses imageLoader, runs on
		// the UI thread only after onCreate returns, so the loader is configured by then.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		processIntent(intent);
		// Unlike onCreate, no connection check is made here before reloading the sender.
		new GetUserTask().execute(new String[] { userId });
	}

	private void processIntent(final Intent intent) {

		if (intent.getExtras() != null) {
			userId = intent.getStringExtra("user_id");
			requestId = intent.getStringExtra("request_id");
			friendId = intent.getStringExtra("friend_id");
			notificationId = intent.getStringExtra("notification_id");
			try {
				// A missing or non-numeric position is swallowed by the empty catch, leaving the
				// previous value (0 at first).
				position = Integer.valueOf(intent.getStringExtra("position"));
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Fetches the sender's profile in the background and binds it on the UI thread. A null result
	 * stands for any failure and leaves the views as they were.
	 */
	public class GetUserTask extends AsyncTask<String, Void, User> {

		User user = new User();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(NotificationDrinkActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected User doInBackground(String... params) {
			String response = null;

			progressDialog.show();
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParameters);

				HttpPost postReq;
				try {
					postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "getUser.php"));
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					// The friend extra is sent as user_id, and the task argument (userId) is sent
					// as friend_id.
					postParameters.add(new BasicNameValuePair("user_id", friendId));
					postParameters.add(new BasicNameValuePair("friend_id", params[0]));

					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
					postReq.setEntity(formEntity);

					HttpResponse httpResponse = client.execute(postReq);
					// Any status other than 200 leaves response null, so the task returns null
					// below.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if ((response == null) || (response == ""))
					return null;

				// Only the first element of user_data is used. JSON errors fall through to the
				// outer catch, which also returns null.
				JSONObject jsonObject = new JSONObject(response);
				JSONArray userArray = jsonObject.getJSONArray("user_data");
				this.user = User.fromJson(userArray.getJSONObject(0));

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// An inSampleSize of 2 halves both dimensions and keeps about a quarter of the
				// pixels; e.g. an 800x600 photo decodes to 400x300.
				options.inSampleSize = 2;
				try {
					// A failed photo download is caught here, so the user is still returned, just
					// without a bitmap.
					InputStream in = new URL(user.getSlika()).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
					in.close();
					user.setBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}

				return user;
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(final User user) {

			super.onPostExecute(user);
			progressDialog.dismiss();

			if (user != null) {
				ImageView image = (ImageView) findViewById(R.id.image_url);
				// The view loads the photo from its URL through the image loader rather than using
				// the bitmap decoded in the background.
				imageLoader.displayImage(user.getSlika(), image);

				String text = getResources().getString(R.string.drink_req_confirm_accept);

				TextView tv = (TextView) findViewById(R.id.name);
				tv.setText(user.getImePrezime() + " " + text);

				// Tapping the photo opens the sender's profile, passing an empty distance.
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NotificationDrinkActivity.this, ProfileActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("user_id", String.valueOf(user.getUserId()));
						intent.putExtra("distance", "");
						startActivityForResult(intent, 0);

					}
				});

			}
		}
	}

	/**
	 * Posts the chosen reply text from the current account to the sender and reports whether the
	 * server's success field equals 1.
	 */
	public class PostMessageTask extends AsyncTask<String, Void, Boolean> {

		String profileId;

		String messageId;

		/**
		 * Read from the database when the task object is constructed, which happens on the UI
		 * thread at click time.
		 */
		AccountSettings userData = db.getCurrentUser();

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(NotificationDrinkActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.sending));
			// Unlike the loading dialog in GetUserTask, this one can be cancelled by the user.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			this.profileId = params[0];

			String response = null;
			Boolean result = false;

			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);

				// Setting up client
				HttpClient client = new DefaultHttpClient(httpParameters);

				// Setting post request
				HttpPost postReq;
				try {
					postReq = new HttpPost();
					postReq.setURI(new URI(Constants.WEB_API_URL + "postMessage.php"));
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("user_id", userData.getUserId()));
					postParameters.add(new BasicNameValuePair("message_text", params[1]));
					postParameters.add(new BasicNameValuePair("profile_id", params[0]));

					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
					postReq.setEntity(formEntity);

					HttpResponse httpResponse = client.execute(postReq);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
					}

				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if ((response == null) || (response == ""))
					return false;

				JSONObject jsonObject = new JSONObject(response);
				// success arrives as a string and is parsed to an int. A missing success or
				// notification_id key throws, the error is logged, and the method falls through to
				// return false.
				int status = Integer.valueOf(jsonObject.getString("success"));
				messageId = jsonObject.getString("notification_id");
				if (status == 1) {
					return true;
				} else {
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			progressDialog.dismiss();

			if (success) {
				if ((answer != null) && answer.equalsIgnoreCase("accept") || (answer.equalsIgnoreCase("no"))) {
					db.deleteNotificationByNotificationTypeIdAndType(requestId + "_" + userId + "_" + friendId, "drink");
				}
				// The screen closes after any successful send; on failure it stays open and shows
				// a toast so the user can tap again.
				finish();

			} else {
				Toast.makeText(getApplicationContext(), R.string.connection_error_try_again, Toast.LENGTH_SHORT).show();

			}
		}
	}

}
