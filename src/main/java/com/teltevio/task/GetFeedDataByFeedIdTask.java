/*
 * Fetches one feed item's status, like count and comments from the web API on a background thread,
 * then builds a dialog that shows the status text, author, optional image, like count and comment
 * list, with a box for posting a new comment. doInBackground stores the status fields in instance
 * fields and returns only the comments, so onPostExecute relies on those fields having been filled
 * first. The comment rows live in the static postList and the static dialog, which the inner
 * PostCommentTask reaches after a successful post to append the new comment and clear the input.
 * Tapping the like count starts GetStatusLikesTask, and tapping another user's comment opens their
 * profile.
 */
package com.teltevio.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.adapter.LazyAdapterStatusComments;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.gui.notifications.NotificationCommentActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.StatusComments;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Executed with three strings: feed id, entity type and user image. The result is the comment
 * list, or null when the request or the parsing fails, in which case no dialog is shown.
 */
public class GetFeedDataByFeedIdTask extends AsyncTask<String, Void, ArrayList<StatusComments>>{

	Context context;
	String feedId, entityType, userImage;
	public ImageLoader imageLoader;
	ProgressDialog progressDialog;
	/**
	 * Static so that PostCommentTask can find the comment field after a post; it always refers to
	 * the most recently built dialog.
	 */
	public static Dialog dialog;
	EditText et;
	String statusId, statusImage, statusText, statusType, statusLikeNumber, userName, usersName, likeNo;
	Boolean isStatus=false, isStatusImage=false;
	String statusUserImage, imageUrl;
	int position;
	LazyAdapterStatusComments adapterStatusComments;
	/**
	 * Static rows keyed user_id, image_url and status_text that back the comment adapter;
	 * PostCommentTask appends to this same list so a new comment appears without another fetch.
	 */
	public static ArrayList<HashMap<String, String>> postList;
	/**
	 * Set from the liked_status flag: "0" gives false, and any other value gives true.
	 */
	boolean liked = false;
	
	/**
	 * The context must be an Activity, because onPostExecute casts it to inflate the footer and to
	 * start the profile screen.
	 */
	public GetFeedDataByFeedIdTask(Context context) {
		super();
		this.context = context;
		imageLoader= ImageLoader.getInstance();
	}
	
	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before the request starts; onPostExecute dismisses it whether or
		// not data came back.
		progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading");
        progressDialog.setCancelable(true);
        progressDialog.show();
	}
	
	@Override
	protected ArrayList<StatusComments> doInBackground(String... param) {
		String response = null;
		// The current user's id comes from the local database and is sent as user_id, so that the
		// response can carry this user's liked_status.
		DatabaseHandler db = new DatabaseHandler(context);
		AccountSettings ud = db.getCurrentUser();
		db.close();
		// At least three parameters are required: 0 is the feed id, 1 the entity type and 2 the
		// user image.
		feedId = param[0];
		entityType = param[1];
		userImage = param[2];
		try{
			// The timeouts from Constants bound how long the connection and the socket reads may
			// block the worker thread.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
			HttpClient client = new DefaultHttpClient(httpParameters);
			
			HttpPost postReq = new HttpPost();
			postReq.setURI(new URI(Constants.WEB_API_URL + "getCommentsAndLikesForFeed.php"));

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("feed_id", feedId));
			postParameters.add(new BasicNameValuePair("entity_type", entityType));
			postParameters.add(new BasicNameValuePair("user_id", ud.getUserId()));
			
			// The form body is encoded as UTF-8.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
			postReq.setEntity(formEntity);
			HttpResponse httpResponse = client.execute(postReq);

			// Any status other than 200 leaves response null, so the task returns null and no
			// dialog is built.
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
			
			ArrayList<StatusComments> commentsList = new ArrayList<StatusComments>();
			if(response == null || response== "")
				return null;
			else{
				// The expected shape is a status_comments array; a status_data array whose first
				// object holds full_name, status_text, status_id, status_image and
				// image_thumb_url; and a status_likes array whose first object holds like_number
				// and whose second holds liked_status. A missing key throws JSONException, which
				// the catch-all turns into null.
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArrComments = jsonObject.getJSONArray("status_comments");
				JSONArray jsonArrData = jsonObject.getJSONArray("status_data");
				// isNull(0) is true both for an empty array and for a JSON null first entry;
				// either way the task returns null.
				if(jsonArrData.isNull(0) )
					return null;
				else{
					JSONArray jsonArrLikes = jsonObject.getJSONArray("status_likes");
					JSONObject jsonObj = jsonArrLikes.getJSONObject(0);
					statusLikeNumber = jsonObj.getString("like_number");
					JSONObject jsonObj2 = jsonArrData.getJSONObject(0);
					usersName = jsonObj2.getString("full_name");
					JSONObject jsonObj3 = jsonArrLikes.getJSONObject(1);
					String meLikeStatus = jsonObj3.getString("liked_status");
					JSONObject jsonObj5 = jsonArrData.getJSONObject(0);
					statusText = jsonObj5.getString("status_text");
					JSONObject jsonObj6 = jsonArrData.getJSONObject(0);
					statusId = jsonObj6.getString("status_id");
					JSONObject jsonObj7 = jsonArrData.getJSONObject(0);
					statusImage = jsonObj7.getString("status_image");
					JSONObject jsonObj8 = jsonArrData.getJSONObject(0);
					statusUserImage = jsonObj8.getString("image_thumb_url");
					if(meLikeStatus.equalsIgnoreCase("0"))
						liked =false;
					else
						liked = true;
					// Comments with a null commenter id are dropped, so every postList row carries
					// a user_id for the profile click handler.
					for(int i = 0; i < jsonArrComments.length(); i++){
						JSONObject jsonObject2 = jsonArrComments.getJSONObject(i);
						StatusComments sc = StatusComments.fromJson(jsonObject2);
						if(sc.getCommentUserId() != null)
							commentsList.add(sc);
					}
				}
				return commentsList;
			}
			
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// The catch-all also covers JSON errors; every failure is printed, and the method then
			// falls through to return null.
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<StatusComments> result) {
		super.onPostExecute(result);
		// The loading dialog is dismissed before the result is checked, so it closes even when
		// nothing is shown.
		if(progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		if(result != null){
			
			// setCancelable(false) means the back key does not close this dialog; only the close
			// button does.
			dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.dialog_single_feed);
			dialog.setCancelable(false);
			
			TextView fullName = (TextView) dialog.findViewById(R.id.fullName);
			fullName.setText(usersName);
			
			final TextView ct = (TextView) dialog.findViewById(R.id.status_text);
			ct.setText(statusText);
			
			ImageView likedStatus = (ImageView) dialog.findViewById(R.id.likedStatus);
			
			ImageView statusUserImageV = (ImageView) dialog.findViewById(R.id.userImage);
			imageLoader.displayImage(statusUserImage, statusUserImageV);
			
			// The image holder is given a fixed height of 250 pixels only when the status has an
			// image; otherwise it keeps the height from its layout.
			if(statusImage != null && !statusImage.equalsIgnoreCase("")){
				RelativeLayout imageHolder = (RelativeLayout) dialog.findViewById(R.id.imageHolder);
				imageHolder.getLayoutParams().height = 250;
				final ImageView image = (ImageView) dialog.findViewById(R.id.image);
				imageLoader.displayImage(statusImage, image);
				// Tapping the image opens a second dialog showing the full image, and tapping that
				// image closes it.
				image.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						final Dialog dialogImageFullScreen = new Dialog(context);
						dialogImageFullScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialogImageFullScreen.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialogImageFullScreen.setContentView(R.layout.dialog_image_full_screen);
						ImageView imageFull = (ImageView) dialogImageFullScreen.findViewById(R.id.imageView);
						imageLoader.displayImage(statusImage, imageFull);
						imageFull.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialogImageFullScreen.dismiss();
							}
						});
						dialogImageFullScreen.show();
					}
				});
			}
		
			TextView ln = (TextView) dialog.findViewById(R.id.likeNumber);
			ln.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Loads the list of likers for the status id parsed in doInBackground.
					new GetStatusLikesTask(context).execute(new String[]{statusId});
				}
			});
			ln.setText(statusLikeNumber + " likes");
			
			// Each comment is copied into a map with the keys that the adapter and the item click
			// handler read.
			postList = new ArrayList<HashMap<String,String>>();
			for(int i = 0; i < result.size(); i++){
				HashMap<String, String> map = new HashMap<String, String>();
				StatusComments e = result.get(i);
				map.put("user_id", e.getCommentUserId());
				map.put("image_url", e.getUserImageUrl());
				map.put("status_text", e.getCommentText());
				postList.add(map);
			}
			
			ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
			close.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try {
						// Any exception from closing NotificationCommentActivity is ignored, so
						// the dialog is always dismissed.
						NotificationCommentActivity.killActivity();
					} catch (Exception e) {}
					dialog.dismiss();
				}
			});
			
			ListView listStatusComments=(ListView)dialog.findViewById(R.id.list);
			
			// The footer is added before setAdapter, which older Android versions require for
			// footer views.
			View footer = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_single_feed_footer, null);
			listStatusComments.addFooterView(footer);
			
			adapterStatusComments=new LazyAdapterStatusComments((Activity)context, postList);
			// Positions at or beyond postList.size() belong to the footer. For example, with 3
			// comments, position 3 is the footer and the click is ignored.
			listStatusComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// the footer row has no comment behind it
					if (position >= postList.size())
						return;
					String user_id = postList.get(position).get("user_id");
					Intent intent = new Intent(context, ProfileActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("user_id", String.valueOf(user_id));
					intent.putExtra("distance", "");// empty distance
					// Tapping your own comment does nothing; other users' profiles open with an
					// empty distance extra.
					if(!user_id.equalsIgnoreCase(MainActivity.getCurrentUserId()))
						((Activity)context).startActivityForResult(intent, 0);
				}
			});
			
			listStatusComments.setAdapter(adapterStatusComments);
			
			// keep the parent from stealing the list's scroll gestures
			listStatusComments.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Returning false lets the list go on handling the event itself, so scrolling
					// and item clicks still work.
					return false;
				}
			});
			
			ImageButton send = (ImageButton) dialog.findViewById(R.id.send);
			et = (EditText) dialog.findViewById(R.id.comment_text);
			// Sends the current text of the box, even when it is empty, together with statusId and
			// feedId.
			send.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String statusComment = et.getText().toString();
					new PostCommentTask(context).execute(new String[]{statusId, statusComment, String.valueOf(position), String.valueOf(isStatus), feedId});
				}
			});
			
			dialog.show();
		}
	}
	
	/**
	 * A non-static inner class, so it can reach the outer adapter. Parameter 0 is the status id, 1
	 * the comment text and 4 the feed id.
	 */
	public class PostCommentTask extends AsyncTask<String, Void, Boolean>{
		Context context;
		String feedId;int position; Boolean isStatus = false;
		String commentNo, statusComment;
		ProgressDialog progressDialog;
		public PostCommentTask(Context context) {
			super();
			this.context = context;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
	        progressDialog.setMessage("Sending");
	        progressDialog.setCancelable(true);
	        progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			String response = null;
			this.statusComment = params[1];
			feedId = params[4];
			try{
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost postReq = new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "postStatusComment.php"));

				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				// The poster's id comes from MainActivity, not from the database lookup that the
				// outer task uses.
				postParameters.add(new BasicNameValuePair("user_id", MainActivity.getCurrentUserId()));
				postParameters.add(new BasicNameValuePair("status_id", params[0]));
				postParameters.add(new BasicNameValuePair("comment_text", params[1]));
				postParameters.add(new BasicNameValuePair("feed_id", feedId));
				
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
				postReq.setEntity(formEntity);
				HttpResponse httpResponse = client.execute(postReq);

				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				
				Boolean success = false;
				if(response == null || response== "")
					return false;
				else{
					JSONObject jsonObject = new JSONObject(response);

					// success arrives as a string holding an integer. A value of 1 counts as
					// posted; any other number gives false, and a non-number throws and is caught,
					// which also gives false.
					int responseCode = Integer.parseInt(jsonObject.getString("success"));
					// comment_number must be present as well; if it is missing, the JSONException
					// makes the post count as failed even when success was 1.
					commentNo = jsonObject.getString("comment_number");
					
					success = (responseCode == 1)? true : false;
				}
				return success;
				
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// On success the comment is appended locally with the current user's id and image, and
			// the input is cleared. Any exception while doing so is ignored, so the success toast
			// still stands.
			if(result){
				Toast.makeText(context, R.string.status_comment_sent_successfully, Toast.LENGTH_LONG).show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", MainActivity.getCurrentUserId());
				map.put("image_url", MainActivity.getCurrentUserImage());
				map.put("status_text", statusComment);
				try{
					postList.add(map);
					adapterStatusComments.notifyDataSetChanged();
					et = (EditText) dialog.findViewById(R.id.comment_text);
					et.setText("");
				}catch(Exception e){}
			}
			else
				Toast.makeText(context, R.string.status_comment_sent_unsuccessfully, Toast.LENGTH_LONG).show();
		}
		
	}

}
