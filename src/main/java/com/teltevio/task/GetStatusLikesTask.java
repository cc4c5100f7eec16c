/*
 * A one-shot AsyncTask that takes a status id. While a progress dialog shows, doInBackground posts
 * the status id with the current user id, reads the status_likes array and parses each entry with
 * Likes.fromJson. onPostExecute turns the likers back into string maps in
 * LazyAdapterFeedOtherProfile's static likesList. The dialog's list, adapter and tap handler are
 * also kept in that class's static fields, so each run replaces what an earlier one left there.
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
import com.teltevio.adapter.LazyAdapterFeedOtherProfile;
import com.teltevio.adapter.LazyAdapterStatusLikes;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.model.Likes;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The likers of a status (getStatusLikes.php), shown in a dialog; a tap opens that profile.
 */
public class GetStatusLikesTask extends AsyncTask<String, Void, ArrayList<Likes>> {

	/**
	 * Must be an Activity, since it is cast to one both for the adapter and to start the profile.
	 */
	Context context;
	ProgressDialog progressDialog;
	Dialog dialog;

	public GetStatusLikesTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading");
		// Cancelling only closes the progress dialog; the task keeps running, so the likers dialog
		// can still appear afterwards.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	@Override
	protected ArrayList<Likes> doInBackground(String... param) {
		try {
			HttpPost postReq = new HttpPost(Constants.WEB_API_URL + "getStatusLikes.php");
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("status_id", param[0]));
			postParameters.add(new BasicNameValuePair("user_id", MainActivity.getCurrentUserId()));
			postReq.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			HttpResponse httpResponse = NetworkUtil.getDefaultHttpClient().execute(postReq);
			// A non-200 answer, like any exception below, yields null, which onPostExecute treats
			// the same as having no likers.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			String response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
			JSONArray jsonArrLikers = new JSONObject(response).getJSONArray("status_likes");
			ArrayList<Likes> likers = new ArrayList<Likes>();
			for (int i = 0; i < jsonArrLikers.length(); i++)
				likers.add(Likes.fromJson(jsonArrLikers.getJSONObject(i)));
			return likers;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Likes> result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		// Nothing is shown when the request failed or the status has no likers; the progress
		// dialog is closed either way.
		if (result != null && result.size() > 0) {
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.dialog_status_like);
			dialog.setTitle("Likers");
			// A fresh list on every run, so likers from an earlier dialog never mix in.
			LazyAdapterFeedOtherProfile.likesList = new ArrayList<HashMap<String, String>>();
			for (Likes e : result) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("liker_user_id", e.getUserId());
				map.put("image_thumb_url", e.getImageUrl());
				map.put("about", e.getAbout());
				map.put("name", e.getName());
				LazyAdapterFeedOtherProfile.likesList.add(map);
			}
			LazyAdapterFeedOtherProfile.listStatusLikes = (ListView) dialog.findViewById(R.id.list);
			LazyAdapterFeedOtherProfile.adapterStatusLikes = new LazyAdapterStatusLikes((Activity) context, LazyAdapterFeedOtherProfile.likesList);
			LazyAdapterFeedOtherProfile.listStatusLikes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// The tap position is an index into the same static likesList the adapter was
					// built from.
					String userId = LazyAdapterFeedOtherProfile.likesList.get(position).get("liker_user_id");
					// Tapping your own entry does nothing and leaves the dialog open. Any other
					// liker opens ProfileActivity with an empty distance and closes the dialog.
					if (!MainActivity.getCurrentUserId().equals(userId)) {
						Intent intent = new Intent(context, ProfileActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("user_id", userId);
						intent.putExtra("distance", "");
						((Activity) context).startActivityForResult(intent, 0);
						dialog.dismiss();
					}
				}
			});
			LazyAdapterFeedOtherProfile.listStatusLikes.setAdapter(LazyAdapterFeedOtherProfile.adapterStatusLikes);
			dialog.show();
		}
	}
}
