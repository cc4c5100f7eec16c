/*
 * Shows and edits the signed-in user's account settings. It reads the locally stored account from
 * DatabaseHandler to fill the name and about fields, the cover image, the privacy button and the
 * gender radio buttons. Taps on the FlipImageView buttons are handled only once the flip ends in
 * onFlipEnd, which opens the image picker, toggles privacy, saves, shows an info dialog or logs
 * out. Each server call runs in its own AsyncTask that shows a non-cancelable progress dialog,
 * posts form fields to the web API and, on success, writes the result back to the local database.
 * The tasks share the activity's db handler, the cached fullName and aboutLine fields, and the
 * blockedUsers list.
 */
package com.teltevio.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.teltevio.R;
import com.teltevio.adapter.LazyAdapterFriendList;
import com.teltevio.camera.MenuActivity;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Friends;
import com.teltevio.model.User;
import com.teltevio.util.Constants;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity implements FlipImageView.OnFlipListener {

	FlipImageView changeProfileImage;
	FlipImageView priv;
	FlipImageView privExplained;
	FlipImageView back;
	FlipImageView save;
	FlipImageView aboutApp;

	/**
	 * Filled only when the save button finishes flipping; until then they stay null, so
	 * SetSettingsTask falls back to the current EditText text.
	 */
	String fullName;
	String aboutLine;
	DatabaseHandler db = new DatabaseHandler(this);
	/**
	 * Passed as the privacy and notification arguments of SetSettingsTask; a null value makes the
	 * task reuse the value already stored for the account.
	 */
	String privSettings;
	String notifSettings = null;
	ListView listViewBlocked;
	LazyAdapterFriendList adapterBlockedList;
	EditText name;
	EditText line;
	/**
	 * Refilled on the background thread by GetBlockedUsersTask and read on the UI thread in its
	 * onPostExecute, so its order matches the rows shown in the list dialog.
	 */
	ArrayList<Friends> blockedUsers = new ArrayList<Friends>();
	RadioGroup radioSexGroup;
	RadioButton radioSexButton;
	ImageView changeCoverImage;
	TextView blockList;
	ImageLoader imageLoader;
	FlipImageView logout;

	/**
	 * Map keys for the rows handed to LazyAdapterFriendList; KEY_ID is also read back to learn
	 * which user to unblock.
	 */
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_ABOUT = "about";
	public static final String KEY_IMAGE_URL = "image_url";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.settings);

		changeProfileImage = (FlipImageView) findViewById(R.id.changeProfileImage);
		 changeCoverImage = (ImageView) findViewById(R.id.cover_flip);
		priv = (FlipImageView) findViewById(R.id.priv);
		privExplained = (FlipImageView) findViewById(R.id.privacy_flip);
		back = (FlipImageView) findViewById(R.id.back);
		save = (FlipImageView) findViewById(R.id.save);
		aboutApp = (FlipImageView) findViewById(R.id.about_app);
		logout = (FlipImageView)findViewById(R.id.logout);

		changeProfileImage.setOnFlipListener(this);
		priv.setOnFlipListener(this);
		privExplained.setOnFlipListener(this);
		back.setOnFlipListener(this);
		save.setOnFlipListener(this);
		aboutApp.setOnFlipListener(this);
		logout.setOnFlipListener(this);

		name = (EditText) findViewById(R.id.name);
		line = (EditText) findViewById(R.id.about);


		// The stored account is read once here only to prefill the form; later handlers read it
		// again so they see any updates.
		AccountSettings user = db.getCurrentUser();

		line.setText(user.getAbout());
		
		name.setText(user.getImePrezime());
		// Images are cached on disk and in memory, and scaled to the exact view size.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).cacheInMemory(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();

		// The disk cache is capped at 100 * 1024 * 1024 = 104,857,600 bytes. WeakMemoryCache holds
		// bitmaps weakly, so the garbage collector can reclaim them under memory pressure.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
		.defaultDisplayImageOptions(defaultOptions)
		.memoryCache(new WeakMemoryCache())
		.discCacheSize(100 * 1024 * 1024).build();

		// The shared ImageLoader singleton is initialised with this configuration every time the
		// activity is created.
		ImageLoader.getInstance().init(config);

		imageLoader=ImageLoader.getInstance();

		
		imageLoader.displayImage(user.getCover(), changeCoverImage, defaultOptions);
		
		changeCoverImage.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				
					// MenuActivity is told which image to replace through the image_type extra:
					// "cover" here and "profile" from the profile button.
					Intent intent = new Intent(SettingsActivity.this, MenuActivity.class);
					intent.putExtra("image_type", "cover");
					startActivity(intent);
				
			}
		});

		blockList = (TextView) findViewById(R.id.block_list);
		blockList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created on every tap because an AsyncTask instance can be executed
				// only once.
				new GetBlockedUsersTask().execute();
				
			}
		});

		// Sets the privacy icon and gender selection from the stored account.
		setButtonsStates();

	}

	/**
	 * Left empty because every action starts in onFlipEnd, after the flip animation has finished.
	 */
	@Override
	public void onClick(FlipImageView flipImageView) {

	}

	@Override
	public void onFlipStart(FlipImageView view) {

	}

	@Override
	public void onFlipEnd(FlipImageView view) {

		// The account is read fresh on every flip, so a toggle compares against the value saved by
		// the last successful SetSettingsTask.
		AccountSettings user = db.getCurrentUser();

		if (view.getId() == R.id.changeProfileImage) {
			Intent intent = new Intent(SettingsActivity.this, MenuActivity.class);
			intent.putExtra("image_type", "profile");
			startActivity(intent);
		}

		// Notification toggle: a stored "0" sends "1", while "1", any other value or null sends
		// "0". The name, about and privacy arguments may be null and then fall back inside the
		// task.
		if (view.getId() == R.id.notifications) {

			String tagNotif = user.getNotifications();
			if (tagNotif != null) {

				if (tagNotif.equalsIgnoreCase("0")) {

					new SetSettingsTask().execute(fullName, aboutLine,
							privSettings, "1");
				} else {

					new SetSettingsTask().execute(fullName, aboutLine,
							privSettings, "0");
				}

			} else {
				new SetSettingsTask().execute(fullName, aboutLine, privSettings,
						"0");
			}
		}

		// Privacy toggle: a stored "0" sends "1", "1" sends "0", and a missing value also sends
		// "0". The new state is shown only after the task succeeds and calls setButtonsStates.
		if (view.getId() == R.id.priv) {

			String tagPriv = user.getPrivate();

			if (tagPriv != null) {

				if (tagPriv.equalsIgnoreCase("0")) {

					new SetSettingsTask().execute(fullName, aboutLine, "1",
							notifSettings);

				} else {
					new SetSettingsTask().execute(fullName, aboutLine, "0",
							notifSettings);
				}

			} else {
				new SetSettingsTask().execute(fullName, aboutLine, "0",
						notifSettings);
			}

		}

		if (view.getId() == R.id.back) {

			finish();

		}

		if (view.getId() == R.id.save) {

			// The edited text is kept in the fields as well as sent, so later privacy toggles
			// resend the same name and about text.
			fullName = name.getText().toString();
			aboutLine = line.getText().toString();

			new SetSettingsTask().execute(fullName, aboutLine, privSettings,
					notifSettings);

		}
		if (view.getId() == R.id.about_app) {
			showAboutDialog();

		}

		if (view.getId() == R.id.privacy_flip) {
			showPrivacyDialog();
		}


		if (view.getId() == R.id.logout) {
			
			// Local data is cleared only if the server confirms the logout; see SetLogedOutTask.
			new SetLogedOutTask().execute();
		}

	}

	/**
	 * A new untitled dialog is built on every call. The title feature must be requested before
	 * setContentView, because Android rejects window features once content has been added.
	 */
	public void showAboutDialog(){

		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_about);

		dialog.show();
	}

	public void showPrivacyDialog(){

		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_privacy);

		dialog.show();

	}

	/**
	 * Redraws the privacy button and the gender choice from the stored account. The privacy button
	 * gets the same image as its background and its flipped side, so the flip animation does not
	 * change the picture. A privacy value of "1" shows privatesyes; any other value or null shows
	 * privateoff.
	 */
	public void setButtonsStates() {

		AccountSettings user = db.getCurrentUser();

		FlipImageView priv = (FlipImageView) findViewById(R.id.priv);
		priv.setOnFlipListener(this);

		String ps = user.getPrivate();

		if (ps != null) {

			priv.postInvalidate();

			if (ps.equalsIgnoreCase("1")) {

				priv.setBackgroundResource(R.drawable.privatesyes);
				priv.setFlippedDrawable(getResources().getDrawable(
						R.drawable.privatesyes));

			} else {

				priv.setBackgroundResource(R.drawable.privateoff);
				priv.setFlippedDrawable(getResources().getDrawable(
						R.drawable.privateoff));
			}

		} else {
			priv.setBackgroundResource(R.drawable.privateoff);
			priv.setFlippedDrawable(getResources().getDrawable(
					R.drawable.privateoff));
		}

		user.getNotifications();

		String gender= user.getGender();
		RadioButton maleButton = (RadioButton) findViewById(R.id.radioMale);
		RadioButton femaleButton = (RadioButton)findViewById(R.id.radioFemale);
		
		
		// A gender value of "1" checks the male button; null or any other value checks the female
		// one. One button is therefore always checked, which SetSettingsTask needs when it reads
		// the checked radio button.
		if (gender!=null&&gender.equalsIgnoreCase("1")) {
			maleButton.setChecked(true);
			
		} else {
			femaleButton.setChecked(true);
		}

		db.close();

	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	// This method converts density independent pixels to device specific pixels.
	public static float convertDpToPixel(float dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	//This method will convert device specific pixels to density independent pixels.
	public static float convertPixelsToDp(float px, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}




	/**
	 * Fetches the users the current account has blocked and lists them in a dialog; tapping a row
	 * asks whether to unblock that user. A non-200 status, an empty body or any exception leaves
	 * the result false, which shows the "no blocked users" toast.
	 */
	public class GetBlockedUsersTask extends AsyncTask<String, Void, Boolean> {

		ProgressDialog progressDialog;

		/**
		 * Starts false and becomes true only after the blocked_users array has been parsed
		 * completely.
		 */
		Boolean result = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(SettingsActivity.this);
			progressDialog.setMessage(getResources().getString(
					R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {

			String response = null;

			progressDialog.show();

			AccountSettings user = db.getCurrentUser();

			try {

				HttpClient client = NetworkUtil.getDefaultHttpClient();

				HttpPost postReq = new HttpPost();

				postReq.setURI(new URI(Constants.WEB_API_URL + "getBlockedUsers.php"));

				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				postParameters
				.add(new BasicNameValuePair("user_id", user.getUserId()));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters, "UTF-8");

				postReq.setEntity(formEntity);

				HttpResponse httpResponse = client.execute(postReq);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					// response stays null for any non-200 status, so the parsing block below is
					// skipped and the result stays false.
					response = NetworkUtil.convertStreamToString(httpResponse
							.getEntity().getContent());
				}

				if (response != null && response != "") {

					JSONObject jsonObject = new JSONObject(response);

					JSONArray jsonArrBlocked = jsonObject
							.getJSONArray("blocked_users");

					// Cleared before refilling, so opening the list repeatedly does not duplicate
					// entries.
					blockedUsers.clear();

					for (int i = 0; i < jsonArrBlocked.length(); i++) {

						Friends friend = Friends.fromJson(jsonArrBlocked
								.getJSONObject(i));
						blockedUsers.add(friend);

					}

					// True even when the array is empty; in that case an empty list dialog is
					// shown instead of the toast.
					result = true;

				}

			} catch (Exception e) {
				// Any failure, including a missing blocked_users key or a malformed entry, ends
				// here.
				result = false;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);


			progressDialog.dismiss();


			if (result) {

				final Dialog dialog = new Dialog(SettingsActivity.this);
				dialog.setContentView(R.layout.friends_list);
				dialog.setTitle(getString(R.string.block_users_list_title));

				// Each Friends object becomes one map keyed by the KEY_* constants, in
				// blockedUsers order, so a list position indexes straight into postList.
				final ArrayList<HashMap<String, String>> postList = new ArrayList<HashMap<String, String>>();

				for (int i = 0; i < blockedUsers.size(); i++) {

					HashMap<String, String> map = new HashMap<String, String>();

					Friends e = blockedUsers.get(i);

					map.put(KEY_ID, e.getUserId());
					map.put(KEY_NAME, e.getName());
					map.put(KEY_ABOUT, e.getAbout());
					map.put(KEY_IMAGE_URL, e.getImageUrl());

					postList.add(map);

				}

				listViewBlocked = (ListView) dialog.findViewById(R.id.list);

				listViewBlocked.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The blocked user's id is taken from the tapped row and captured for the
						// confirm button.
						final String friendID = postList.get(position).get(
								KEY_ID);

						final Dialog dialogUnBlock = new Dialog(
								SettingsActivity.this);
						dialogUnBlock.setContentView(R.layout.dialog_custom_yes_no);
						dialogUnBlock.setTitle(R.string.block_title);

						TextView message = (TextView) dialogUnBlock
								.findViewById(R.id.message);

						Button cancel = (Button) dialogUnBlock
								.findViewById(R.id.cancel);

						Button set = (Button) dialogUnBlock
								.findViewById(R.id.send);

						message.setText(R.string.remove_block_message);

						set.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								// Sends the current user's id and the blocked user's id, then
								// closes both the confirmation dialog and the list. Opening the
								// list again fetches it fresh from the server.
								AccountSettings u = db.getCurrentUser();

								new PostUnBlockTask().execute(u.getUserId(),
										friendID);

								dialog.dismiss();

								dialogUnBlock.dismiss();

							}
						});

						cancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								// Cancel also closes the list dialog, not just the confirmation.
								dialog.dismiss();

								dialogUnBlock.dismiss();
							}
						});

						dialogUnBlock.show();

					}
				});

				adapterBlockedList = new LazyAdapterFriendList(SettingsActivity.this,
						postList);
				listViewBlocked.setAdapter(adapterBlockedList);

				dialog.show();

			} else {

				Toast.makeText(getApplicationContext(), R.string.no_blocked_users,
						Toast.LENGTH_LONG).show();
			}

		}
	}


	/**
	 * Unblocks one user. It expects params[0] to be the current user's id and params[1] the id to
	 * unblock. It returns the server's message, or a connection error text on failure, and the
	 * message is then shown in a dialog.
	 */
	public class PostUnBlockTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();               
			progressDialog = new ProgressDialog(SettingsActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			String response = null;

			progressDialog.show();

			// Stays empty when the server answers with a non-200 status; onPostExecute then shows
			// nothing.
			String req = "";

			try {

				try {

					// This task builds its own client with the connection and socket timeouts from
					// Constants, instead of using NetworkUtil.
					HttpParams httpParameters = new BasicHttpParams();

					HttpConnectionParams.setConnectionTimeout(httpParameters,
							Constants.CONNECTION_TIMEOUT);

					HttpConnectionParams.setSoTimeout(httpParameters,
							Constants.SOCKET_TIMEOUT);

					HttpClient client = new DefaultHttpClient(httpParameters);

					HttpPost postReq = new HttpPost();

					postReq.setURI(new URI(Constants.WEB_API_URL + "postUnBlockUser.php"));

					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

					postParameters.add(new BasicNameValuePair("user_id",params[0]));
					postParameters.add(new BasicNameValuePair("block_id",params[1]));


					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
							postParameters, "UTF-8");

					postReq.setEntity(formEntity);

					HttpResponse httpResponse = client.execute(postReq);

					if (httpResponse.getStatusLine().getStatusCode() == 200) {

						response = NetworkUtil.convertStreamToString(httpResponse
								.getEntity().getContent());
					}

					if (response != null && response != "") {

						JSONObject jsonObject = new JSONObject(response);

						int success = Integer.parseInt(jsonObject.getString("success"));
						// The server's message is shown whatever the success code is.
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

				// The outer catch handles failures the inner catches don't, such as a missing JSON
				// key or a non-numeric success value, and shows the same error text.
				req = getResources().getString(R.string.connection_error_try_again);
			}

			return req;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			// An empty result means no usable response was received, so no dialog appears.
			if (!result.equalsIgnoreCase("")) {

				final Dialog dialog = new Dialog(SettingsActivity.this);
				dialog.setContentView(R.layout.dialog_custom_yes);
				dialog.setTitle(R.string.block_title);

				TextView message = (TextView) dialog.findViewById(R.id.message);
				Button set = (Button) dialog.findViewById(R.id.ok);

				message.setText(result);

				set.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				dialog.show();

			} 

		}
	}


	/**
	 * Saves the account settings. It expects params in the order name, about, private,
	 * notifications, and a null param falls back to the form text or the stored value. It returns
	 * "" on success, which refreshes the buttons; any other text is an error shown in an alert.
	 */
	public class SetSettingsTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		TextView tv;

		ArrayList<User> users = new ArrayList<User>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(SettingsActivity.this);
			progressDialog.setMessage(getResources().getString(
					R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			String response = null;

			progressDialog.show();

			// The stored account supplies the user id, the fallback values and every field this
			// form does not edit.
			AccountSettings user = db.getCurrentUser();
			AccountSettings updaUserDta = new AccountSettings();

			String userId = user.getUserId();
			String sendName;
			String sendAbout;
			String sendPrivate;
			String sendNotifications;
			String genderValue;

			if (params[0] != null)
				sendName = params[0];
			else
				sendName = name.getText().toString();

			if (params[1] != null)
				sendAbout = params[1];
			else
				sendAbout = line.getText().toString();

			if (params[2] != null)
				sendPrivate = params[2];
			else
				sendPrivate = user.getPrivate();

			if (params[3] != null)
				sendNotifications = params[3];
			else
				sendNotifications = user.getNotifications();
			
			
			// Gender comes from the label of the checked radio button: exactly "Male" sends "1",
			// and any other label sends "0".
			radioSexGroup =(RadioGroup) findViewById(R.id.radioSex);
			int selectedId = radioSexGroup.getCheckedRadioButtonId();
			radioSexButton =(RadioButton) findViewById(selectedId);
			String genderValueRad = radioSexButton.getText().toString();
			
			if (genderValueRad.equals("Male"))
				genderValue ="1";
			else
				genderValue ="0";
			

			try {

				HttpClient client = NetworkUtil.getDefaultHttpClient();

				HttpPost postReq = new HttpPost();

				postReq.setURI(new URI(Constants.WEB_API_URL + "postAccountSettings.php"));

				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				postParameters.add(new BasicNameValuePair("name", sendName));
				postParameters.add(new BasicNameValuePair("about", sendAbout));
				postParameters.add(new BasicNameValuePair("private",
						sendPrivate));
				postParameters.add(new BasicNameValuePair("notifications",
						sendNotifications));

				postParameters.add(new BasicNameValuePair("user_id", userId));
				postParameters.add(new BasicNameValuePair("gender", genderValue));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters, "UTF-8");

				postReq.setEntity(formEntity);

				HttpResponse httpResponse = client.execute(postReq);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					response = NetworkUtil.convertStreamToString(httpResponse
							.getEntity().getContent());
				}

				if (response != null && response != "") {

					JSONObject jsonObject = new JSONObject(response);

					int code = Integer.parseInt(jsonObject.getString("success"));

					// On success a complete AccountSettings record is built. The edited fields
					// come from the values sent and all other fields are copied from the stored
					// account, so updateAccountData writes a full record. For example, turning
					// privacy on from "0" stores "1" and keeps the cover, email and the other
					// fields unchanged.
					if (code == 1) {

						updaUserDta.setUserId(userId);
						updaUserDta.setPrivate(sendPrivate);
						updaUserDta.setNotifications(sendNotifications);
						updaUserDta.setImePrezime(sendName);
						updaUserDta.setAbout(sendAbout);
						updaUserDta.setCover(user.getCover());
						updaUserDta.setSlika(user.getSlika());
						updaUserDta.setSlikaThumb(user.getSlikaThumb());
						updaUserDta.setColor(user.getColor());
						updaUserDta.setEmail(user.getEmail());
						updaUserDta.setGender(genderValue);
						updaUserDta.setLoggedStatus(user.getLoggedStatus());
						updaUserDta.setLocation(user.getLocation());
						updaUserDta.setCheckedInPlaceId(user.getCheckedInPlaceId());
						updaUserDta.setTeltevioId(user.getTeltevioId());
						updaUserDta.setLikeNumber(user.getLikeNumber());
						
						db.updateAccountData(updaUserDta);

						// An empty string tells onPostExecute the save succeeded.
						response = "";

					}else {

						response = getString(R.string.connection_error_try_again);

					}
				} else {

					// Reached when the status was not 200, so no body was read.
					response = getString(R.string.connection_error_try_again);

				}

			} catch (URISyntaxException e) {

				e.printStackTrace();

				response = getString(R.string.connection_error_try_again);

			} catch (ClientProtocolException e) {

				e.printStackTrace();

				response = getString(R.string.connection_error_try_again);

			} catch (IOException e) {

				e.printStackTrace();

				response = getString(R.string.connection_error_try_again);
			} catch (JSONException e) {

				e.printStackTrace();

				response = getString(R.string.connection_error_try_again);
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			if (!result.equalsIgnoreCase("")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingsActivity.this);

				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog, int id) {

						dialog.dismiss();
					}
				});

				builder.setTitle(R.string.message);
				builder.setMessage(result);

				builder.show();

			} else {

				// On success the screen is redrawn from the database, which now holds the new
				// privacy and gender values.
				setButtonsStates();

			}

		}
	}
	
	/**
	 * Logs the user out on the server, then clears local state. The result is true only when the
	 * server answers 200 with a success value of 1; any other outcome does nothing further and
	 * shows no message.
	 */
	public class SetLogedOutTask extends AsyncTask<String, Void, Boolean> {

		ProgressDialog progressDialog;

		Boolean result = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(SettingsActivity.this);
			progressDialog.setMessage(getResources().getString(
					R.string.please_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {

			String response = null;

			progressDialog.show();

			AccountSettings user = db.getCurrentUser();

			try {

				HttpClient client = NetworkUtil.getDefaultHttpClient();

				HttpPost postReq = new HttpPost();

				postReq.setURI(new URI(Constants.WEB_API_URL + "postLogout.php"));

				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

				postParameters
				.add(new BasicNameValuePair("user_id", user.getUserId()));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
						postParameters, "UTF-8");

				postReq.setEntity(formEntity);

				HttpResponse httpResponse = client.execute(postReq);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					response = NetworkUtil.convertStreamToString(httpResponse
							.getEntity().getContent());
				}

				if (response != null && response != "") {

					JSONObject jsonObject = new JSONObject(response) ;

					int success = Integer.parseInt(jsonObject.getString("success"));
					
					if (success == 1) {
						
						result = true;
						
					} else {
						result = false;
						
					}

				}

			} catch (Exception e) {
				result = false;

			}

			return result ;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			if (result) {
				
				// The logged-out status is written before the account, feed, friends,
				// notifications and check-in tables are deleted.
				AccountSettings user = db.getCurrentUser();
				user.setLoggedStatus("0");
				db.updateAccountData(user);
				db.DeleteAccountSettings();
				db.DeleteFeed();
				db.DeleteAllFriends();
				db.DeleteAllNotifications();
				db.DeleteAllCheckedIns();
				
				
				// Closing the active Facebook session and clearing its token information means the
				// cached Facebook login is not reused next time.
				Session session = Session.getActiveSession();
				if (session != null && !session.isClosed()) {
					session.closeAndClearTokenInformation();
				}
				
				finish();
			

			}

		}
	}



}
