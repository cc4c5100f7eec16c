/*
 * Posts a comment on an image to the web API in the background, then adds it to the comment list
 * of the screen that started the task. onPreExecute shows a progress dialog. doInBackground sends
 * the form and turns the JSON reply into a Boolean. onPostExecute dismisses the dialog and updates
 * the UI on the main thread. The params must be the image URL, the comment text and a
 * "true"/"false" flag, in that order. The flag chooses whether the static list, adapter and input
 * field of MainActivity or of ProfileActivity are changed.
 */
package com.teltevio.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
import org.json.JSONObject;

public class PostImageCommentTask extends AsyncTask<String, Void, Boolean> {
Context context;
ProgressDialog progressDialog;
public static String feedId;
String statusComment;
String imageUrl;
String commentNo;
/**
 * Set from params[2]. True sends the new comment to MainActivity's list; any other value sends it
 * to ProfileActivity's.
 */
Boolean fromMain= false;


public PostImageCommentTask(Context context) {
	this.context=context;
}

@Override
protected void onPreExecute() {
	this.progressDialog = new ProgressDialog(context);
	progressDialog.setMessage("Sending");
	// Cancelling only hides the dialog and does not stop the request; onPostExecute still runs and
	// calls dismiss.
	progressDialog.setCancelable(true);
	progressDialog.show();

}
@Override
protected Boolean doInBackground(String... params) {

	String response=null;
	Boolean result=false;
	// All three parameters are read here, outside the try block, so a call with fewer than three
	// throws instead of returning false.
	this.statusComment=params[1];
	this.imageUrl=params[0];
	// Boolean.valueOf gives true only for "true" in any letter case; null or any other text gives
	// false.
	fromMain=Boolean.valueOf(params[2]);
	try {
		//set connection parameters
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters,Constants.SOCKET_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost postReq = new HttpPost();
		postReq.setURI(new URI(Constants.WEB_API_URL + "postImageComment.php"));
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("user_id", MainActivity.getCurrentUserId()));
		postParameters.add(new BasicNameValuePair("image_url", this.imageUrl));
		postParameters.add(new BasicNameValuePair("comment_text", this.statusComment));
		// The form is encoded as UTF-8 so that non-ASCII characters in the comment text reach the
		// server unchanged.
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters,HTTP.UTF_8);
		postReq.setEntity(formEntity);

		HttpResponse httpResponse = client.execute(postReq);

		// The body is read only for status 200. Any other status leaves response null, which the
		// parsing block below turns into false.
		if(httpResponse.getStatusLine().getStatusCode()==200){
			HttpEntity entity = httpResponse.getEntity();
			response = NetworkUtil.convertStreamToString(entity.getContent());
		}
		client.getConnectionManager().shutdown();
	} catch (URISyntaxException e) {
		e.printStackTrace();
		return false;
	}catch (ClientProtocolException e) {
		e.printStackTrace();
		return false;
	}catch (IOException e) {
		e.printStackTrace();
		return false;
	}catch (Exception e) {
		e.printStackTrace();
		return false;
	}


	try {
		if(response!=null && response !=""){
			JSONObject jsonObject = new JSONObject(response);
			// "success" must be text that parses as an int. A missing key or a non-number throws
			// here, and the task returns false.
			int flag= Integer.parseInt( jsonObject.getString("success") );
			// This is read before the flag is checked, so a reply without "comment_number" also
			// ends in the catch and returns false, even when success is 1.
			commentNo= jsonObject.getString("comment_number"); 	
			if (flag==1){
				result=true;	
			}else{
				result=false;		
			}
		}else{
			result=false;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return result;
}


@Override
protected void onPostExecute(Boolean result) {
	super.onPostExecute(result);
	progressDialog.dismiss();
	if(result){
		
		Toast.makeText(context, R.string.status_comment_sent_successfully, Toast.LENGTH_LONG).show();
		
		// The new entry is built on the client from the current user's id and image and the text
		// that was sent, so it shows without reloading comments from the server.
		HashMap<String, String> map;
		map	= new HashMap<String, String>();
		String currentUserId = MainActivity.getCurrentUserId();
		String currentUserImage = MainActivity.getCurrentUserImage();
		
		map.put("comment_user_id", currentUserId);
		map.put("image_thumb_url", currentUserImage);
		map.put("comment_text", statusComment);
		
		
		if(fromMain){
			MainActivity.imageCommentstList.add(map);
			MainActivity.adapterImageComments.notifyDataSetChanged();
			// The input field is cleared only on success, so after a failure the user can resend
			// the same text.
			MainActivity.editTextProfileComment.setText("");
		}
		else {
			ProfileActivity.imageCommentstList.add(map);
			ProfileActivity.adapterImageComments.notifyDataSetChanged();
			ProfileActivity.editTextProfileComment.setText("");
		}
		} else {
			Toast.makeText(context, R.string.status_comment_sent_unsuccessfully, Toast.LENGTH_LONG).show();
		}
	}
}
