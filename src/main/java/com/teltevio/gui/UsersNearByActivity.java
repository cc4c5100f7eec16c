/*
 * GPSTracker gives a one-off position. GetUsersNearByTask posts it with the current user's id to
 * getUsersNearBy.php, rewrites the stored nearby users from the answer's users array and then
 * starts ARLocationView. Any failure shows a connection toast and closes the screen. The static
 * activity field is how finishActivity reaches whichever instance is alive.
 */
package com.teltevio.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.metaio.ar.ARLocationView;
import com.teltevio.model.User;
import com.teltevio.util.Constants;
import com.teltevio.util.GPSTracker;
import com.teltevio.util.NetworkUtil;
import com.splunk.mint.Mint;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the users near the current position into the users_near_by table and opens the AR view on them.
 * It stays under the AR view, which closes it through finishActivity when it is destroyed.
 */
public class UsersNearByActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to that instance, so a
	 * newer instance created before an older one is destroyed stays reachable.
	 */
	static UsersNearByActivity activity;

	DatabaseHandler db = new DatabaseHandler(this);

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		activity = this;

		// The tracker is stopped right after reading, so the position is whatever the constructor
		// took from a last known location, or 0.0, 0.0 when there was none.
		GPSTracker gps = new GPSTracker(this);
		String lat = String.valueOf(gps.getLatitude());
		String lng = String.valueOf(gps.getLongitude());
		gps.stopUsingGPS();

		// without a fix the server searches around the position it has stored, instead of around 0, 0
		boolean fix = gps.locationAcquired(lat, lng);
		// With no fix both strings are "0.0", locationAcquired gives false, and lat and lng are
		// posted as empty strings.
		new GetUsersNearByTask().execute(fix ? lat : "", fix ? lng : "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (activity == this)
			activity = null;
	}

	/**
	 * Finishes the current instance; does nothing when none is alive.
	 */
	public static void finishActivity() {
		if (activity != null)
			activity.finish();
	}

	/**
	 * Runs once per onCreate: the dialog opens on the main thread, the request and the database
	 * rewrite run in the background, and onPostExecute closes the dialog and either opens the AR
	 * view or ends the activity.
	 */
	public class GetUsersNearByTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(UsersNearByActivity.this);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			// Not cancelable, so the screen can't be dismissed while the request and the table
			// rewrite are under way.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Every exception in this block, whether from the database, the network or JSON
			// parsing, is caught below and reported as false.
			try {
				HttpClient client = NetworkUtil.getDefaultHttpClient();
				HttpPost postReq = new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "getUsersNearBy.php"));
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("user_id", db.getCurrentUser().getUserId()));
				postParameters.add(new BasicNameValuePair("lat", params[0]));
				postParameters.add(new BasicNameValuePair("lng", params[1]));
				postReq.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
				HttpResponse httpResponse = client.execute(postReq);
				// Any status other than 200 is a failure and leaves the stored users untouched.
				if (httpResponse.getStatusLine().getStatusCode() != 200)
					return false;

				String response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				JSONArray users = new JSONObject(response).getJSONArray("users");

				// The old rows are deleted only after the answer parsed and held a users array, so
				// a bad answer keeps the previous list. An empty array leaves the table empty but
				// still counts as success.
				db.DeleteUsersNearBy();
				for (int i = 0; i < users.length(); i++) {
					db.addUserNearBy(User.fromJson(users.getJSONObject(i)));
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// On success this activity stays below the AR view; on failure it finishes itself
			// after the toast.
			if (result) {
				startActivity(new Intent(UsersNearByActivity.this, ARLocationView.class));
			} else {
				Toast.makeText(UsersNearByActivity.this, R.string.connection_error_try_again, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
}
