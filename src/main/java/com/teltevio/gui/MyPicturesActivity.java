/*
 * Loads the pictures of the user named in the user_id extra from getUserImages.php into the static
 * imagesList and renders them through UserImagesAdapter, which reads that same list. The static
 * list and adapter let DeleteImageTask change the grid from outside the activity, so onCreate
 * resets both before the fetch. ImageLoader is configured here with memory and disc caching before
 * any cell asks for a picture.
 */
package com.teltevio.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.task.DeleteImageTask;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.splunk.mint.Mint;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A user's pictures in a grid. A tap shows one full screen; on one's own pictures a long tap offers to delete it.
 * DeleteImageTask removes the deleted picture from imagesList and refreshes adapterUserImages.
 */
public class MyPicturesActivity extends Activity {

	public static final String KEY_IMAGE_ID = "image_id";
	public static final String KEY_IMAGE_URL = "image_url";

	/**
	 * Static, so it outlives the activity; each onCreate clears it, or the next user's grid would
	 * start with the previous user's pictures.
	 */
	public static ArrayList<HashMap<String, String>> imagesList = new ArrayList<HashMap<String, String>>();

	/**
	 * Replaced in every onCreate, so DeleteImageTask refreshes the adapter of the most recently
	 * created grid.
	 */
	public static BaseAdapter adapterUserImages;

	String userId;

	ImageLoader imageLoader;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.activity_my_pictures);

		userId = getIntent().getStringExtra("user_id");

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// The disc cache is capped at 100 * 1024 * 1024 bytes, that is 100 MiB. The weak memory
		// cache lets cached bitmaps be reclaimed under memory pressure.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache()).discCacheSize(100 * 1024 * 1024).build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		imagesList.clear();
		adapterUserImages = new UserImagesAdapter();

		GridView gridView = (GridView) findViewById(R.id.gridViewPictures);
		gridView.setAdapter(adapterUserImages);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showImageFullScreen(imagesList.get(position).get(KEY_IMAGE_URL));
			}
		});

		// Deletion is offered only on one's own pictures; other users' grids get no long-tap
		// listener at all.
		if (userId.equals(MainActivity.getCurrentUserId())) {
			gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// The id is read at long-tap time, and position is the current index in
					// imagesList, which DeleteImageTask receives as a string.
					showDeleteImageDialog(imagesList.get(position).get(KEY_IMAGE_ID), position);
					// Returning true consumes the long tap, so the item click does not also open
					// the picture.
					return true;
				}
			});
		}

		new GetUserImagesTask().execute();
	}

	public void showImageFullScreen(String imageUrl) {
		final Dialog dialogImageFullScreen = new Dialog(this);
		dialogImageFullScreen.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background, so only the picture shows; tapping the picture closes the
		// dialog.
		dialogImageFullScreen.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogImageFullScreen.setContentView(R.layout.dialog_image_full_screen);

		ImageView imageFull = (ImageView) dialogImageFullScreen.findViewById(R.id.imageView);
		imageLoader.displayImage(imageUrl, imageFull);
		imageFull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogImageFullScreen.dismiss();
			}
		});

		dialogImageFullScreen.show();
	}

	public void showDeleteImageDialog(final String imageId, final int position) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_custom_yes_no);

		TextView message = (TextView) dialog.findViewById(R.id.message);
		message.setText("Delete this picture?");

		// The yes action sits on the layout's send button; the dialog closes before the task
		// starts.
		Button yes = (Button) dialog.findViewById(R.id.send);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new DeleteImageTask(MyPicturesActivity.this).execute(imageId, String.valueOf(position));
			}
		});

		Button no = (Button) dialog.findViewById(R.id.cancel);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Reads imagesList itself, so removals made through the static list show after notifyDataSetChanged.
	 */
	class UserImagesAdapter extends BaseAdapter {

		public int getCount() {
			return imagesList.size();
		}

		public Object getItem(int position) {
			return imagesList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast requires my_pictures_grid_item to have an ImageView as its root, and
			// recycled cells are reused as that ImageView.
			ImageView image = (ImageView) convertView;
			if (image == null)
				image = (ImageView) getLayoutInflater().inflate(R.layout.my_pictures_grid_item, parent, false);
			imageLoader.displayImage(imagesList.get(position).get(KEY_IMAGE_URL), image);
			return image;
		}
	}

	public class GetUserImagesTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The shared progressDialog field blocks the grid until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(MyPicturesActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			try {
				HttpClient client = NetworkUtil.getDefaultHttpClient();
				HttpPost postReq = new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "getUserImages.php"));
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("user_id", userId));
				postReq.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
				HttpResponse httpResponse = client.execute(postReq);
				// null marks failure for onPostExecute: a non-200 status here, or any parse or
				// network exception below.
				if (httpResponse.getStatusLine().getStatusCode() != 200)
					return null;

				String response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				// Each entry must have image_id and image_url, and a missing key throws, so the
				// whole load fails. An empty array gives an empty list and an empty grid without a
				// toast.
				JSONArray images = new JSONObject(response).getJSONArray("images");

				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < images.length(); i++) {
					JSONObject image = images.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_IMAGE_ID, image.getString(KEY_IMAGE_ID));
					map.put(KEY_IMAGE_URL, image.getString(KEY_IMAGE_URL));
					list.add(map);
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result != null) {
				// Appended to the list cleared in onCreate, so the grid holds exactly one copy of
				// the fetched pictures.
				imagesList.addAll(result);
				adapterUserImages.notifyDataSetChanged();
			} else {
				Toast.makeText(MyPicturesActivity.this, R.string.connection_error_try_again, Toast.LENGTH_LONG).show();
			}
		}
	}
}
