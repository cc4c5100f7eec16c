/*
 * Fetches who liked an image and shows them in a dialog: it posts the image URL and a user id to
 * the web API on a background thread, parses the status_likes array into Likes objects, and lists
 * them on the UI thread. The rows, the list view and the adapter are kept in static fields of
 * LazyAdapterFeed, so the click handler reads the rows from there, and each run replaces what the
 * previous run stored. Tapping another user's row opens their profile and closes the dialog.
 */
package com.teltevio.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltevio.R;
import com.teltevio.adapter.LazyAdapterFeed;
import com.teltevio.adapter.LazyAdapterStatusLikes;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.model.Likes;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
 * Parameter 0 is the image URL and 1 the user id. The result is null when the request or the
 * parsing fails.
 */
public class GetImageLikesTask extends AsyncTask<String, Void, ArrayList<Likes>> {
	
	Context context;
	ProgressDialog progressDialog;
	Dialog dialog;
	public GetImageLikesTask(Context context) {
		super();
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(true);
        progressDialog.show();
	}
	
	@Override
	protected ArrayList<Likes> doInBackground(String... param) {
		// The inner try catches only URI and network errors, after which response stays null and
		// null is returned; this outer try catches JSON failures.
		try{
			String response = null;
			try{
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParameters);

				HttpPost postReq = new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "getImageLikes.php"));

				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("image_url", param[0]));
				postParameters.add(new BasicNameValuePair("user_id", param[1]));

				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
				postReq.setEntity(formEntity);
				HttpResponse httpResponse = client.execute(postReq);

				// Any status other than 200 leaves response null.
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());

			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 

			if(response == null || response== "")
				return null;
			else{
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArrUserLikers= jsonObject.getJSONArray("status_likes");
				ArrayList<Likes> users = new ArrayList<Likes>();
				// Each element becomes one Likes; a single malformed element throws and makes the
				// whole result null.
				for(int i = 0; i < jsonArrUserLikers.length(); i++){
					JSONObject jsonObj = jsonArrUserLikers.getJSONObject(i);
					Likes likers  = Likes.fromJson(jsonObj);
					users.add(likers);
				}
				return users;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Likes> result) {
		super.onPostExecute(result); 
		// The loading dialog is dismissed before the result is checked.
		progressDialog.dismiss();
		// A null or empty result shows no dialog, so nothing appears once the loading dialog
		// closes.
		if(result != null && result.size()> 0){
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.dialog_status_like);
			dialog.setTitle("Likers");
			// The shared static list is replaced on every run, with the keys liker_user_id,
			// image_thumb_url, about and name that the adapter and click handler read.
			LazyAdapterFeed.likesList = new ArrayList<HashMap<String,String>>(); 
			for(int i = 0; i < result.size(); i++){
				HashMap<String, String> map = new HashMap<String, String>();
				Likes e = result.get(i);
				map.put("liker_user_id", e.getUserId());
				map.put("image_thumb_url", e.getImageUrl());
				map.put("about", e.getAbout());
				map.put("name", e.getName());
				LazyAdapterFeed.likesList.add(map); 
			}
			LazyAdapterFeed.listStatusLikes = (ListView) dialog.findViewById(R.id.list);
			LazyAdapterFeed.adapterStatusLikes = new LazyAdapterStatusLikes((Activity)context, LazyAdapterFeed.likesList);
			LazyAdapterFeed.listStatusLikes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					String user_id = LazyAdapterFeed.likesList.get(position).get("liker_user_id");
					// Tapping your own row does nothing; any other row opens that user's profile
					// with an empty distance extra.
					if(!MainActivity.getCurrentUserId().equals(user_id)){
						Intent intent = new Intent(context, ProfileActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("user_id", String.valueOf(user_id));
						intent.putExtra("distance", "");// empty distance
						((Activity)context).startActivityForResult(intent, 0);
						// The likers dialog closes only after a profile has been opened.
						dialog.dismiss();
					}
				}
			});
			LazyAdapterFeed.listStatusLikes.setAdapter(LazyAdapterFeed.adapterStatusLikes);
			dialog.show();

		}
	}
	
	

}
