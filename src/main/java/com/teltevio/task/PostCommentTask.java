/*
 * Sends a comment on a status to postStatusComment.php and, on success, adds it to the comment
 * lists held by the two feed adapters. doInBackground reads the status id, comment text and feed
 * id from args indexes 0, 1 and 4, and it succeeds only when the reply's "success" field is 1.
 * onPostExecute builds a map from the current user's id and image and the comment text. It appends
 * that map to the static lists in LazyAdapterFeed and LazyAdapterFeedOtherProfile, refreshes their
 * adapters and clears their input fields.
 */
package com.teltevio.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.adapter.LazyAdapterFeed;
import com.teltevio.adapter.LazyAdapterFeedOtherProfile;
import com.teltevio.gui.MainActivity;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;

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

public class PostCommentTask extends AsyncTask<String, Void, Boolean>{

	Context context;
	ProgressDialog progressDialog;
	String commentNo, statusComment;
	/**
	 * feedId is static, so every instance shares it and each run overwrites it with its own
	 * args[4]; the value from the last run is the one that remains.
	 */
	public static String feedId;
	public static int position;
	Boolean isStatus;
	
	public PostCommentTask(Context context){
		this.context = context;
		isStatus = false;
	}
	
	@Override
	protected void onPreExecute() {
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Sending");
		progressDialog.setCancelable(true);
		progressDialog.show();
		
	}
	
	@Override
	protected Boolean doInBackground(String... args) {
		
		String response = null;
		// These reads come before the try, so passing fewer than five arguments throws out of
		// doInBackground; indexes 2 and 3 are never read.
		statusComment = args[1];
		feedId = args[4];
		try{
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost postReq = new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "postStatusComment.php"));
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("user_id", MainActivity.getCurrentUserId()));
				postParameters.add(new BasicNameValuePair("status_id", args[0]));
				postParameters.add(new BasicNameValuePair("comment_text", args[1]));
				postParameters.add(new BasicNameValuePair("feed_id", feedId));
				
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
				postReq.setEntity(formEntity);
				HttpResponse httpResponse = client.execute(postReq);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				}
				// The connection manager is shut down only after the body has been read into a
				// string; if an exception is thrown first, this line is skipped.
				client.getConnectionManager().shutdown();
				
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return false;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			if(response != null && response != ""){
				JSONObject jsonObject = new JSONObject(response);
				// "success" is parsed as an integer, so "1" gives true, "0" gives false and a
				// non-numeric value throws into the outer catch. comment_number is read before the
				// code is checked, so if it is missing the task returns false even when success is
				// 1.
				int code = Integer.parseInt(jsonObject.getString("success"));
				commentNo = jsonObject.getString("comment_number");
				if(code == 1)
					return true;
				else
					return false;
				
			}else 
				return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
			
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		
		
		if(result){
			Toast.makeText(context, R.string.status_comment_sent_successfully, Toast.LENGTH_LONG).show();
			// The keys match those of the entries in the adapters' comment lists, with the comment
			// text stored under status_text.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("user_id", MainActivity.getCurrentUserId());
			map.put("image_url", MainActivity.getCurrentUserImage());
			map.put("status_text", statusComment);

			// Each screen is updated in its own try, so an exception while updating the first one
			// does not stop the second from getting the comment.
			try{
				LazyAdapterFeed.postList.add(map);
				LazyAdapterFeed.adapterStatusComments.notifyDataSetChanged();
				// The input field is cleared only after the list has been updated and its adapter
				// refreshed.
				LazyAdapterFeed.et.setText("");
			}catch(Exception e){
				
			}
			
			try{
				LazyAdapterFeedOtherProfile.postList.add(map);
				LazyAdapterFeedOtherProfile.adapterStatusComments.notifyDataSetChanged();
				LazyAdapterFeedOtherProfile.et.setText("");
			}catch(Exception e){
				
			}
		}else
			Toast.makeText(context, R.string.status_comment_sent_unsuccessfully, Toast.LENGTH_LONG).show();
	}
	
}
