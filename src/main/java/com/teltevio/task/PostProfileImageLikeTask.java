/*
 * Sends a like request for a profile image to the web API and switches the like icon on the screen
 * that started it. doInBackground takes the image URL, the user id and a "true"/"false" flag,
 * posts the first two, and reads "success" and "code" from the reply. onPostExecute sets the liked
 * or not-liked drawable on the static view of MainActivity or ProfileActivity, as the flag
 * chooses, or shows a failure toast. userId and imageUrl are static, so every instance shares them
 * and they hold the values from the last run.
 */
package com.teltevio.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class PostProfileImageLikeTask extends AsyncTask<String, Void, Boolean>{
Context context;
ProgressDialog progressDialog;
public static String userId;
public static String imageUrl;
/**
 * Only meaningful when the reply's success is 1; it is true exactly when the reply's code is "1".
 */
Boolean liked= false;
Boolean fromMain= false;


public PostProfileImageLikeTask(Context context){
	this.context=context;
	
}
@Override
protected void onPreExecute() {
}
@Override
protected Boolean doInBackground(String... params) {
	
	String response=null;
	Boolean result=false;
	this.imageUrl=params[0];
	this.userId=params[1];
	this.fromMain=Boolean.valueOf(params[2]);
	try {
		//set connection parameters
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters,Constants.SOCKET_TIMEOUT);
		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost postReq = new HttpPost();
		postReq.setURI(new URI(Constants.WEB_API_URL + "postImageLike.php"));
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("image_url", this.imageUrl));
		postParameters.add(new BasicNameValuePair("user_id", this.userId));
		// No charset is passed, unlike the comment and report tasks, so the library's default
		// content charset is used to encode the form.
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
		postReq.setEntity(formEntity);

		HttpResponse httpResponse = client.execute(postReq);

		// A status other than 200 leaves response null, so the task returns false and shows the
		// failure toast.
		if(httpResponse.getStatusLine().getStatusCode()==200){
			HttpEntity entity = httpResponse.getEntity();
			response = NetworkUtil.convertStreamToString(entity.getContent());
		}
		client.getConnectionManager().shutdown();
	} catch (URISyntaxException e) {
		e.printStackTrace();
		return false;
	}catch (ClientProtocolException e) {
		e.printStackTrace();
		return false;
	}catch (IOException e) {
		e.printStackTrace();
		return false;
	}catch (Exception e) {
		e.printStackTrace();
		return false;
	}


	try {
		if(response!=null && response !=""){
			JSONObject jsonObject = new JSONObject(response);
			int flag= Integer.parseInt( jsonObject.getString("success") );
			if (flag==1){
				// Once success is 1 the request counts as done whatever the code. "1" (any letter
				// case) marks the image as liked, and any other code, such as "0", marks it as not
				// liked.
				if(jsonObject.getString("code").equalsIgnoreCase("1")){
				this.liked=true;
				} else{
					this.liked=false;
				}	
				result=true;
			}else{
				result=false;		
			}
		}else{
			result=false;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	return result;
}


@Override
protected void onPostExecute(Boolean result) {
	super.onPostExecute(result);
	
	if(result){
		// liked picks the drawable and fromMain picks the activity whose static view is changed;
		// four cases in total.
		if(liked){
			if(fromMain){
				MainActivity.profileImagelikedStatus.setBackgroundResource(R.drawable.statuslike);
			}else{
				ProfileActivity.profileImagelikedStatus.setBackgroundResource(R.drawable.statuslike);
			}
		}else{
			if(fromMain){
				MainActivity.profileImagelikedStatus.setBackgroundResource(R.drawable.statuslikenot);
			}else{
				ProfileActivity.profileImagelikedStatus.setBackgroundResource(R.drawable.statuslikenot);
			}
		}
		}
	
else 
	{
	Toast.makeText(context, R.string.image_like_sent_unsuccessfully, Toast.LENGTH_LONG).show();

	}
}
}
