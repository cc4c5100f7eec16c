/*
 * Logs a user in with details taken from a Facebook profile: it registers the device for GCM push,
 * posts the profile fields and the push id to login_facebook.php, and stores the returned account
 * in the local database. doInBackground returns a string code that onPostExecute branches on. An
 * empty string means success, "gcm_not_unique" means the server reported the device install as not
 * unique, and any other value is a message to show the user. Both success codes restart
 * SplashScreenActivity and finish the calling Activity.
 */
package com.teltevio.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.SplashScreenActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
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
import org.json.JSONObject;

public class LoginFacebookTask extends AsyncTask<String, Void, String>{
	
	Context context;
	/**
	 * These fields first hold the request values taken from args, and the server's reply then
	 * overwrites userId, image and name with its own values.
	 */
	String userId, image, msg, gender, name, about, facebookLogin = null, color, seventyId, likeNumber, email = "", imageUrlThumb, regId;
	Boolean uniqueGcmId;
	GoogleCloudMessaging gcm;
	ProgressDialog progressDialog;
	AlertDialog.Builder builder;
	
	/**
	 * The context must be an Activity, because onPostExecute casts it to Activity in order to
	 * finish it.
	 */
	public LoginFacebookTask(Context context){
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Please wait");
		progressDialog.setCancelable(true);
		progressDialog.show();
		
	}
	
	@Override
	protected String doInBackground(String... args) {
		
		// The arguments must come in this order: gender, name, Facebook id, image and email. These
		// reads sit outside any try, so passing fewer than five arguments throws out of
		// doInBackground.
		gender = args[0];
		name = args[1];
		userId = args[2];
		image = args[3];
		email = args[4];
		String response = null;
		
		try {
			// The GoogleCloudMessaging instance is created only once per task object and reused if
			// this method runs again.
			if(gcm == null)
				gcm = GoogleCloudMessaging.getInstance(context);

			// A failed registration is only logged and the login still goes ahead: regId then
			// stays null and is sent as push_id anyway.
			regId = gcm.register("YOUR_GCM_SENDER_ID"); 
			Log.d("RegisterActivity", "registerInBackground - device registered");
			// msg is used for logging only and never reaches the user.
			msg = "Device registered, registration ID=" + regId;
		} catch (IOException ex) {
			msg = "Error :" + ex.getMessage();
			Log.d("RegisterActivity", "Error: " + msg);	
		}
		
		try {
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost postReq = new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "login_facebook.php"));
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				
				postParameters.add((new BasicNameValuePair("gender", gender)));
				postParameters.add((new BasicNameValuePair("name", name)));
				postParameters.add((new BasicNameValuePair("about", about)));
				postParameters.add((new BasicNameValuePair("facebook_id", userId)));
				postParameters.add((new BasicNameValuePair("image", image)));
				postParameters.add((new BasicNameValuePair("device_type", "android")));
				postParameters.add((new BasicNameValuePair("push_id", regId)));
				postParameters.add((new BasicNameValuePair("email", email)));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
				postReq.setEntity(formEntity);
				HttpResponse httpResponse = client.execute(postReq);

				// A status other than 200 leaves response null, so the user gets the login error
				// title as the message.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				}
					
			} catch (URISyntaxException e) {
				// Transport failures return the connection-error string, which onPostExecute shows
				// in a message dialog.
				e.printStackTrace();
				return context.getString(R.string.connection_error_try_again);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return context.getString(R.string.connection_error_try_again);
			} catch (IOException e) {
				e.printStackTrace();
				return context.getString(R.string.connection_error_try_again);
			} 
			
			if (response != null && !response.equals("")) {
				JSONObject jsonObject = new JSONObject(response);
				userId = jsonObject.getString("user_id");
				image = jsonObject.getString("image_url");
				imageUrlThumb = jsonObject.getString("image_thumb_url");
				color = jsonObject.getString("color");
				seventyId = jsonObject.getString("seventy_id");
				// Boolean.valueOf gives true only for "true" in any letter case, so a server value
				// such as "1" counts as not unique and leads to the gcm_not_unique dialog.
				uniqueGcmId = Boolean.valueOf(jsonObject.getString("unique_device_install"));
				name = jsonObject.getString("name");
				about = jsonObject.getString("about");
				likeNumber = jsonObject.getString("like_number");
				
				// The account is stored with logged status "1" before the uniqueness check, so
				// both success codes leave the user logged in locally.
				AccountSettings userData = new AccountSettings();
				userData.setLoggedStatus("1");
				userData.setUserId(userId);
				userData.setSlika(image);
				userData.setSlikaThumb(imageUrlThumb);
				userData.setImePrezime(name);
				userData.setAbout(about);
				userData.setColor(color);
				userData.setTeltevioId(seventyId);
				userData.setLikeNumber(likeNumber);
				DatabaseHandler db = new DatabaseHandler(context);
				db.addUserData(userData);
				db.close();
				if(!uniqueGcmId){
					return"gcm_not_unique";
				}else{
					return "";
				}
			} else
				return context.getString(R.string.login_error_title);
		} catch (Exception e) {
			e.printStackTrace();
			return context.getString(R.string.login_unknown_error);
		}
		
	}
	
	@Override
	protected void onPostExecute(String response) {
		super.onPostExecute(response);
		progressDialog.dismiss();
		
		// The empty string means success: the app restarts at the splash screen and this Activity
		// is closed.
		if(response.equalsIgnoreCase("")){
			Intent i = new Intent(context, SplashScreenActivity.class);
			context.startActivity(i);
			((Activity) context).finish();
		}else if(response.equalsIgnoreCase("gcm_not_unique")){
			
			// When the device is not unique the user must press Ok, and only then does the app go
			// on to the same splash-screen navigation as a normal success.
			builder = new AlertDialog.Builder(context);
			builder.setTitle(context.getString(R.string.login_gcm_not_unique_title));
			builder.setMessage(R.string.login_not_unique_gcm_id);
			
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Intent i = new Intent(context, SplashScreenActivity.class);
					context.startActivity(i);
					((Activity) context).finish();
				}
			});
			builder.show();
			
		}else{
			// Any other code is one of the error strings returned above, shown as the message of a
			// dialog whose button only dismisses it.
			builder = new AlertDialog.Builder(context);
			builder.setTitle("Message");
			builder.setMessage(response);
			
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
		
	}

}
