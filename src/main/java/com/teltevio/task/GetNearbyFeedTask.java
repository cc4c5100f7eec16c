/*
 * Fetches the current user's nearby feeds from the web API on a background thread and shows them
 * as an image grid inside a search dialog. onPreExecute shows a progress dialog. doInBackground
 * posts the user id, parses the "nearby_feeds" array into Feed objects and keeps them in the feeds
 * field. onPostExecute dismisses the progress dialog and builds the dialog, and getData reads that
 * same feeds field, so it only works after doInBackground has filled it. The dialog's search
 * button passes the typed text on to SearchUsersTask.
 */
package com.teltevio.task;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.adapter.GridViewFeedAdapter;
import com.teltevio.adapter.ImageItem;
import com.teltevio.adapter.LazyAdapterStatusComments;
import com.teltevio.gui.MainActivity;
import com.teltevio.model.Feed;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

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

public class GetNearbyFeedTask extends AsyncTask<String, Void, ArrayList<Feed>> {
	Context context;
	ProgressDialog progressDialog;
	/**
	 * Filled by doInBackground and read later by getData on the UI thread, so the two must run in
	 * that order; it stays null when the request fails before parsing.
	 */
	ArrayList<Feed> feeds;
	Dialog dialogSearch;
	String userName, userImage, statusText, statusId, likeNo, statusImage, feedId, statusUserImage, statusLikeNumber, entityType;
	public ImageLoader imageLoader;
	GridViewFeedAdapter customGridAdapter;
	LazyAdapterStatusComments adapterStatusComments;
	EditText et;
	GridView gridView;
	
	/**
	 * The same context builds the progress dialog, the search dialog and the layout inflater, so
	 * it must be one that can show dialogs.
	 */
	public GetNearbyFeedTask(Context context){
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		
	}
	
	@Override
	protected void onPreExecute() {

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading");
		// Cancelling only hides the dialog: no cancel listener is set, so the request keeps
		// running and onPostExecute still runs.
		progressDialog.setCancelable(true);
		progressDialog.show();
		
	}
	
	@Override
	protected ArrayList<Feed> doInBackground(String... args) {
		
		try{
			String response = null;
			try{
				// A new client with the shared connect and read timeouts from Constants is built
				// for every run, so a slow server fails with an IOException rather than hanging
				// the task.
				HttpParams httpParameters = new BasicHttpParams();
			    HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
			    HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
			    HttpClient client = new DefaultHttpClient(httpParameters);
	
				HttpPost postReq = new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "getNearbyFeeds.php"));
				
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				// The only request field is user_id, read from MainActivity's static
				// currentUserId; the args passed to execute are not read.
				postParameters.add(new BasicNameValuePair("user_id", MainActivity.currentUserId));
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
				postReq.setEntity(formEntity);
				HttpResponse httpResponse = client.execute(postReq);
				// Any status other than 200 leaves response null, which the check below turns into
				// a null result, the same outcome as a network failure.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				}
				if(response != null && response != ""){
				}else
					return null;
					
			}catch(URISyntaxException e){
				e.printStackTrace();
				return null;
			}catch(ClientProtocolException e){
				e.printStackTrace();
				return null;
			}catch(IOException e){
				e.printStackTrace();
				return null;
			}

		// Malformed JSON, a missing "nearby_feeds" key or a failing Feed.fromJson all land in the
		// outer catch and also give null, while a body of {"nearby_feeds":[]} gives an empty list,
		// which is not an error.
		JSONObject jsonObject = new JSONObject(response);
		JSONArray jsonArrFeed = jsonObject.getJSONArray("nearby_feeds");
		feeds = new ArrayList<Feed>();
		
		for(int i = 0; i < jsonArrFeed.length(); i++){
			JSONObject jsonObj = jsonArrFeed.getJSONObject(i);
			Feed feed = Feed.fromJson(jsonObj);
			feeds.add(feed);
		}

		return feeds;
		
		}catch(Exception e){
			e.printStackTrace();
					return null;
		}
		
	}
	
	@Override
	protected void onPostExecute(ArrayList<Feed> result) {
		super.onPostExecute(result);
		// The progress dialog is dismissed first, on both the success and the failure path.
		progressDialog.dismiss();

		if(result != null)
		{
			// A new dialog is built on every run, with no title bar and a transparent window
			// background, so only the dialog_search layout is visible.
			dialogSearch  = new Dialog(context);
			dialogSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSearch.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			dialogSearch.setContentView(R.layout.dialog_search);
			
			ImageButton search = (ImageButton)dialogSearch.findViewById(R.id.search);
			// Searching closes this dialog before it starts SearchUsersTask, so the nearby grid is
			// dropped and the search results come from that task.
			search.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					EditText st = (EditText)dialogSearch.findViewById(R.id.status_text);
					String searchText = st.getText().toString();
					dialogSearch.dismiss();
					new SearchUsersTask(context).execute(searchText);
					
				}
			});
			LayoutInflater inflater = LayoutInflater.from(context);
			// The footer is inflated with no parent and then appended to searchLayout, so it
			// appears after the views already in that layout.
			View footer = inflater.inflate(R.layout.dialog_search_nearby_feed_footer, null, false);
			
			LinearLayout searchLayout = (LinearLayout)dialogSearch.findViewById(R.id.searchLayout);
			searchLayout.addView(footer);
			
			gridView = (GridView)dialogSearch.findViewById(R.id.gridView);

			// With an empty list the grid gets no adapter, and the dialog shows only the search
			// field and the footer.
			if(result.size() > 0){
				
				try {
					// Each grid cell is built from one ImageItem produced by getData, and the grid
					// uses the dialog_search_nearby_feed_row layout for its cells.
					customGridAdapter = new GridViewFeedAdapter(context, R.layout.dialog_search_nearby_feed_row, getData());
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			gridView.setAdapter(customGridAdapter);
			}
			
			

			dialogSearch.show();
		}else{
			Toast.makeText(context.getApplicationContext(), R.string.connection_error_try_again, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds one ImageItem per feed, in list order, from the feed's status image URL and feed id,
	 * leaving the other two slots as empty strings; for example, three feeds give three items in
	 * the same order.
	 */
	@SuppressLint("Recycle") private ArrayList<ImageItem> getData() throws InterruptedException, ExecutionException {
	    final ArrayList<ImageItem> imageItems = new ArrayList<>();
	    for(int i = 0; i < feeds.size(); i++){
	        String imageUrl = feeds.get(i).getStatusImage();
	        String feedId = feeds.get(i).getFeedId();
		    imageItems.add(new ImageItem(imageUrl, "", feedId, ""));
	    }
	    return imageItems;
	}
}
