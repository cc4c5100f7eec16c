/*
 * Takes exactly three parameters, in the order user id, latitude, longitude. Fewer raise an index
 * error that the catch prints, and then nothing is sent. Network errors and timeouts end the same
 * way.
 */
package com.teltevio.task;

import android.os.AsyncTask;

import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Posts the user's position (user_id, lat, lng) to postLocation.php. No UI; the answer is ignored.
 */
public class PostLocationTask extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... param) {
		try {
			HttpPost postReq = new HttpPost(Constants.WEB_API_URL + "postLocation.php");
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("user_id", param[0]));
			postParameters.add(new BasicNameValuePair("lat", param[1]));
			postParameters.add(new BasicNameValuePair("lng", param[2]));
			postReq.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			// The answer's body is read to the end and its stream closed, but the content is never
			// used.
			NetworkUtil.convertStreamToString(NetworkUtil.getDefaultHttpClient().execute(postReq).getEntity().getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
