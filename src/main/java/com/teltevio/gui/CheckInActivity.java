/*
 * Lists the places near the user from the local database and checks in at the one tapped.
 * CheckInTask posts the user and place ids to postCheckIn.php off the UI thread. On success it
 * stores the place as the account's checked-in place and replaces this screen with PlaceActivity
 * for it. On failure it shows a toast and leaves the list open.
 */
package com.teltevio.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.splunk.mint.Mint;
import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Place;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CheckInActivity extends Activity {

	DatabaseHandler db = new DatabaseHandler(this);
	/**
	 * Kept in the same order as the rows built from it, so a list position indexes the tapped
	 * Place directly.
	 */
	ArrayList<Place> places;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.activity_check_in);

		places = db.getAllPlacesNearBy();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (Place p : places) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("name", p.getName());
			map.put("address", p.getAddress());
			rows.add(map);
		}
		ListView list = (ListView) findViewById(R.id.list);
		// simple_list_item_2 shows the name on the first line and the address on the second.
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] {"name", "address"}, new int[] {android.R.id.text1, android.R.id.text2}));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new CheckInTask().execute(places.get(position));
			}
		});
	}

	public class CheckInTask extends AsyncTask<Place, Void, Boolean> {

		ProgressDialog progressDialog;
		/**
		 * Set on the worker thread and read in onPostExecute; AsyncTask makes the writes in
		 * doInBackground visible there.
		 */
		Place place;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(CheckInActivity.this);
			progressDialog.setMessage("Please wait");
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Place... args) {
			place = args[0];
			try {
				HttpClient client = NetworkUtil.getDefaultHttpClient();
				HttpPost postReq = new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "postCheckIn.php"));
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("user_id", db.getCurrentUser().getUserId()));
				postParameters.add(new BasicNameValuePair("place_id", place.getPlaceId()));
				postReq.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
				HttpResponse httpResponse = client.execute(postReq);
				if (httpResponse.getStatusLine().getStatusCode() != 200)
					return false;
				String response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				// success is read as a string and parsed, so a non-numeric value throws and counts
				// as failure; only 1 counts as success.
				return Integer.parseInt(new JSONObject(response).getString("success")) == 1;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (!result) {
				Toast.makeText(CheckInActivity.this, R.string.connection_error_try_again, Toast.LENGTH_LONG).show();
				return;
			}
			// The account is updated only after the server has confirmed, so the local checked-in
			// place never runs ahead of the server.
			AccountSettings ud = db.getCurrentUser();
			ud.setCheckedInPlaceId(place.getPlaceId());
			db.updateAccountData(ud);

			// Passes the address so that PlaceActivity can skip the database lookup it makes for
			// an empty one; finish removes the list from the back stack.
			Intent i = new Intent(CheckInActivity.this, PlaceActivity.class);
			i.putExtra("placeId", place.getPlaceId());
			i.putExtra("placeName", place.getName());
			i.putExtra("placeAddress", place.getAddress());
			startActivity(i);
			finish();
		}
	}
}
