/*
 * Shows an incoming friend request as a dialog-styled screen and sends the user's answer to the
 * web API. processIntent copies the ids and list position from the launching intent into fields,
 * and both background tasks read those fields, so it must run before either task starts.
 * GetUserTask posts to getUser.php and fills in the requester's name and picture. Each of the
 * three buttons starts SetFriendTask with a different answer for answerAddFriend.php. On success
 * the task updates the local notification store and MainActivity's shared list, closes this screen
 * and opens ProfileActivity.
 */
package com.teltevio.gui.notifications;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFriendActivity extends Activity{
	
	Button accept, no, ignore;
	String name = null, userId = null, requestId = null, notificationId = null, friendId;
	int position;
	/**
	 * Used only after a successful "accept" or "cancel" answer, to mark the stored notification as
	 * seen and delete it.
	 */
	DatabaseHandler db = new DatabaseHandler(this);
	
	 ImageLoader imageLoader;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {         
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(NotificationFriendActivity.this, "YOUR_MINT_API_KEY");
		
		setContentView(R.layout.dialog_friend_request);
		// finish() does not return early, so on the offline path the rest of onCreate still runs
		// and binds the buttons before the activity closes.
		boolean internetOn = InternetConnectionChecker.checkInternetConnection(this);
		if(internetOn) {
			View view = findViewById(R.id.bg);
		    view.setBackgroundColor(getResources().getColor(R.color.background));
			processIntent(getIntent());
			// userId goes in as params[0], which GetUserTask sends as "friend_id", while it reads
			// the friendId field directly for "user_id".
			new GetUserTask().execute(userId); 
		} else {
			Toast.makeText(this, R.string.error_internet_required, Toast.LENGTH_LONG).show();
			finish();
		}
		
		accept = (Button) findViewById(R.id.accept);
		no = (Button) findViewById(R.id.cancel);
		ignore = (Button) findViewById(R.id.ignore);
		
		accept.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The argument order (answer, friendId, requestId, userId) must match the params
				// indices SetFriendTask reads when building the form.
				new SetFriendTask().execute("accept", friendId, requestId, userId); 
			}
		});
		
		no.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				new SetFriendTask().execute("cancel", friendId, requestId, userId); 
			}
		});
		
		ignore.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				new SetFriendTask().execute("ignore", friendId, requestId, userId); 
			}
		});
		
		// Images are cached both on disk and in memory and scaled to exactly fit the target view.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheOnDisc(true).cacheInMemory(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
		
		// The memory cache holds weak references, so bitmaps can be reclaimed under memory
		// pressure, and the disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache())
				.discCacheSize(100 * 1024 * 1024).build();
		
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
		// This assignment comes after GetUserTask was started, but that is enough because the
		// task's onPostExecute runs on the main thread only after onCreate has returned.
		imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		processIntent(intent);
		new GetUserTask().execute(userId);
	}
	
	private void processIntent(Intent intent) {
		// With no extras, the previous field values are kept and the next task uses them.
		if (intent.getExtras() != null) {
			userId = intent.getStringExtra("user_id");
			requestId = intent.getStringExtra("request_id");
			friendId = intent.getStringExtra("friend_id");
			notificationId = intent.getStringExtra("notification_id");
			try {
			// A missing or non-numeric "position" throws, and the exception is ignored, so
			// position keeps its previous value (initially 0); "3" gives 3.
			position = Integer.valueOf(intent.getStringExtra("position"));
			} catch(Exception e) {}
		}
	}
	
	public class GetUserTask extends AsyncTask<String, Void, User> {
		
		/**
		 * Starts out as an empty User, which is returned when the server gives no usable response.
		 */
		User user = new User();
		ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(
                    NotificationFriendActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            // Set progressdialog cancelable false so that it cannot be dismissed
            progressDialog.setCancelable(false);
            progressDialog.show();
		}

		@Override
		protected User doInBackground(String... params) {
			String response = null;
			progressDialog.show();
			User user = null;
			try {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					URI uri = new URI(Constants.WEB_API_URL + "getUser.php");
					postReq.setURI(uri);
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("user_id", friendId));
					postParameters.add(new BasicNameValuePair("friend_id", params[0]));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
							postParameters, "UTF-8");
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = null;
					httpResponse = client.execute(postReq);
		
					// Any status other than 200 leaves response null, so the else branch returns
					// the empty User instead of null.
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						HttpEntity entity = httpResponse.getEntity();
						InputStream is = entity.getContent();
						response = NetworkUtil.convertStreamToString(is);
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e2) {
					e2.printStackTrace();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
				// The JSON must hold a "user_data" array; only its first element is used, and a
				// missing key or empty array throws into the outer catch.
				if (response != null && response != "") {
					
					JSONObject jObj = new JSONObject(response);
					JSONArray jUserDataArray = jObj.getJSONArray("user_data");
					JSONObject jUserdata = jUserDataArray.getJSONObject(0);					
					this.user = User.fromJson(jUserdata);
					// If an exception occurs before this line, the outer catch returns null; once
					// it has run, a later failure still returns the parsed user without a bitmap.
					user = this.user;
					
					Options opt = new Options();
					opt.inJustDecodeBounds = false;
					// A sample size of 2 decodes the image at half its width and height, so a
					// 400x400 picture becomes 200x200, a quarter of the pixels.
					opt.inSampleSize = 2;	
					
					InputStream in = new URL(this.user.getSlika()).openStream();
					Bitmap mIcon11 = BitmapFactory.decodeStream(in, null, opt);
					in.close();
	                this.user.setBitmap(mIcon11);
	                
				} else {
					user = this.user;
				}
			} catch (Exception e) {
				
			}
			return user;
		}

		@Override
		protected void onPostExecute(final User user) {
			super.onPostExecute(user);
			progressDialog.dismiss();
			// The value is null only when parsing failed before the user was assigned; the empty
			// User from a failed request still gets here and sets the text.
			if (user != null) {

				ImageView image = (ImageView) findViewById(R.id.image_url);

				imageLoader.displayImage(user.getSlika(), image);
				String text = getResources().getString(R.string.add_friend_confirm_text);
				
					TextView tv = ((TextView) findViewById(R.id.name));
					// The requester's full name is followed by the localized confirmation
					// sentence, joined by a single space.
					tv.setText(user.getImePrezime() + " " + text);
				
				 image.setOnClickListener(new OnClickListener() {
		            	@Override
		            	   public void onClick(View v) {
		            		Intent intent = new Intent(NotificationFriendActivity.this, ProfileActivity.class);
		            		// Tapping the picture opens that user's profile with an empty distance
		            		// extra.
		            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            		intent.putExtra("user_id", String.valueOf(user.getUserId()));
		            		intent.putExtra("distance", "");
		            		startActivityForResult(intent, 0);
		                   }
		           });
			}
		}
	}
	
	public class SetFriendTask extends AsyncTask<String, Void, Boolean> {
		
		User user = new User();
		ProgressDialog progressDialog;
		/**
		 * Kept so onPostExecute knows which button started the task.
		 */
		String answer;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(NotificationFriendActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            // Set progressdialog cancelable false so that it cannot be dismissed
            progressDialog.setCancelable(false);
            progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String response = null;
			Boolean result = false;
			answer = params[0];
			progressDialog.show();
			
			try {
				try {
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost postReq = new HttpPost();
					URI uri = new URI(Constants.WEB_API_URL + "answerAddFriend.php");
					postReq.setURI(uri);
					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					postParameters.add(new BasicNameValuePair("answer", params[0]));
					postParameters.add(new BasicNameValuePair("friend_id", params[1]));
					postParameters.add(new BasicNameValuePair("request_id", params[2]));
					postParameters.add(new BasicNameValuePair("user_id", params[3]));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
							postParameters, "UTF-8");
					postReq.setEntity(formEntity);
					HttpResponse httpResponse = null;
					httpResponse = client.execute(postReq);
		
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						HttpEntity entity = httpResponse.getEntity();
						InputStream is = entity.getContent();
						response = NetworkUtil.convertStreamToString(is);
					}
					// The result is true only when "success" parses to 1; a missing key or
					// non-numeric value throws and ends in the outer catch with false.
					if (response != null && response != "") {
						
						JSONObject jObj = new JSONObject(response);
						int success = Integer.parseInt(jObj.getString("success"));
						if(success == 1) result = true;
						else result = false;
		                
					} 
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
					result = false;
				} catch (ClientProtocolException e2) {
					e2.printStackTrace();
					result = false;
				} catch (IOException e3) {
					e3.printStackTrace();
					result = false;
				}
			} catch (Exception e) {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean response) {
			super.onPostExecute(response);
			progressDialog.dismiss();
			if (response) {
				
				// "ignore" skips the local cleanup, so the stored notification and the list entry
				// stay in place.
				if(answer.equalsIgnoreCase("accept") || answer.equalsIgnoreCase("cancel")) {
					db.getNotificationById(Integer.valueOf(notificationId)).setIsSeen("1");
					// The stored notification is found by a key that joins the three ids with
					// underscores, in the order requestId, userId, friendId: request 12, user 5
					// and friend 9 give "12_5_9", with type "friend".
					db.deleteNotificationByNotificationTypeIdAndType(requestId+"_"+userId+"_"+friendId, "friend");
					
					try {
		            // Removes the row at the position passed in the intent from MainActivity's
		            // shared static list and refreshes its adapter; an out-of-range position or a
		            // null list throws, and the exception is ignored.
		            MainActivity.notificationsList.remove(position);
		            MainActivity.adapterNotifications.notifyDataSetChanged();
					}
		            catch(Exception e) {
		            		
		            }
				} 
				
					// On any successful answer this screen closes and the profile of userId opens,
					// whichever button was pressed.
					finish();
					Intent intent = new Intent(NotificationFriendActivity.this, ProfileActivity.class);	
					intent.putExtra("user_id", userId);
            		intent.putExtra("distance", "");
					startActivity(intent);
				
			} else {
				// On failure the activity stays open behind an error dialog, so the user can press
				// a button again.
				final Dialog dialog = new Dialog(NotificationFriendActivity.this);
			    dialog.setContentView(R.layout.dialog_custom_yes);
			    TextView ct = (TextView) dialog.findViewById(R.id.message);
			    ct.setText( getResources().getString(R.string.add_friend_accepted_error));
			    Button ok = (Button) dialog.findViewById(R.id.ok);
			    ok.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
					dialog.show();
			}
		}
	}
	
}
