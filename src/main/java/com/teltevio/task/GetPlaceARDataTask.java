/*
 * Downloads augmented-reality data for one place and appends each entry to the shared static list
 * PlaceActivity.placesAr, reporting the outcome as a Boolean. doInBackground posts args[0] as
 * place_id and parses the "places_ar_data" array. onPostExecute dismisses the progress dialog and
 * sets the static ProfileActivity.haveEventData flag to the result, and on failure it also shows a
 * retry dialog.
 */
package com.teltevio.task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltevio.R;
import com.teltevio.gui.PlaceActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.model.PlaceArData;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class GetPlaceARDataTask extends AsyncTask<String, Void, Boolean>{
	
	Context context;
	Dialog dialog;
	ProgressDialog progressDialog;
	
	public GetPlaceARDataTask(Context context){
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		
		// Cancelling this dialog only hides it, because the request is not cancelled and
		// onPostExecute still runs.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Loading");
		progressDialog.setCancelable(true);
		progressDialog.show();
		
	}
	

	@Override
	protected Boolean doInBackground(String... args) {
		
		try{
			String response = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// The timeouts from Constants bound both connecting and reading, so a stalled
				// server ends in an IOException and a false result.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
				HttpClient client = new DefaultHttpClient(httpParameters);
				
				HttpPost postReq = new HttpPost();
				postReq.setURI(new URI(Constants.WEB_API_URL + "getPlaceARData.php"));
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				// The place id must be the first argument; running the task with no argument
				// throws outside the inner catches, and the outer catch turns that into false.
				postParameters.add(new BasicNameValuePair("place_id", args[0]));
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
				postReq.setEntity(formEntity);
				HttpResponse httpResponse = client.execute(postReq);

				// A status other than 200 leaves response null, and the check below then returns
				// false.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
				}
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

				// Entries are added to the static list one at a time, and the list is not cleared
				// here, so each successful run appends to whatever earlier runs left in it. If the
				// third of three entries fails to parse, the first two stay in the list and the
				// outer catch still returns false.
				if (response != null && response != "") {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArrPlaceData = jsonObject.getJSONArray("places_ar_data");
					
					for(int i = 0; i < jsonArrPlaceData.length(); i++){
						JSONObject jsonObj = jsonArrPlaceData.getJSONObject(i);
						PlaceArData placeAr = PlaceArData.fromJson(jsonObj);
						
						PlaceActivity.placesAr.add(placeAr);
					}
					return true;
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

		// Every failure, whether from the network, the HTTP status or JSON parsing, gives the same
		// connection-error dialog with a single button that only closes it.
		if(!result) {
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.dialog_custom_yes);
			dialog.setTitle("Please try again");
			
			TextView message = (TextView)dialog.findViewById(R.id.message);
			Button set = (Button) dialog.findViewById(R.id.ok);
			message.setText(R.string.connection_error_try_again);

			set.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			// The flag is cleared before the dialog is shown, so other code sees no event data for
			// as long as the retry message is up.
			ProfileActivity.haveEventData = false;
			dialog.show();
		} else {
			// Success only sets the flag; the place data itself is already in
			// PlaceActivity.placesAr.
			ProfileActivity.haveEventData = true;
		}
		
	}

}
