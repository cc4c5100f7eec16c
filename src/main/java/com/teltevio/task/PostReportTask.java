/*
 * Sends a report about an entity to the web API and shows the server's message, or a
 * connection-error text, in a dialog with an OK button. doInBackground expects the user id, entity
 * id, entity type and report text in that order. It always returns a string: the reply's "message"
 * on a readable reply, otherwise the localized error text. onPostExecute shows the dialog for any
 * non-empty string. No progress dialog is shown while the request runs.
 */
package com.teltevio.task;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltevio.R;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class PostReportTask extends AsyncTask<String, Void, String>{
Context context;
public PostReportTask(Context context) {
	this.context=context;
}
@Override
protected String doInBackground(String... params) {
	String response=null;
	// Every path below replaces this empty value. The check in onPostExecute therefore hides the
	// dialog only when the server's own message is empty.
	String req="";
// The outer try catches what the inner catches do not. That includes a JSONException, a
// NumberFormatException or a missing params entry, and each is mapped to the same error text.
try {
try {
	//set connection parameters
	HttpParams httpParameters = new BasicHttpParams();
	HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
	HttpConnectionParams.setSoTimeout(httpParameters,Constants.SOCKET_TIMEOUT);
	HttpClient client = new DefaultHttpClient(httpParameters);
	HttpPost postReq = new HttpPost();
	postReq.setURI(new URI(Constants.WEB_API_URL + "postReport.php"));
	
	List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
	postParameters.add(new BasicNameValuePair("user_id", params[0]));
	postParameters.add(new BasicNameValuePair("entity_id", params[1]));
	postParameters.add(new BasicNameValuePair("entity_type", params[2]));
	postParameters.add(new BasicNameValuePair("report_text", params[3]));
	
	UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters,HTTP.UTF_8);
	postReq.setEntity(formEntity);

	HttpResponse httpResponse = client.execute(postReq);

	// Any status other than 200 leaves response null, and the user then sees the connection-error
	// text.
	if(httpResponse.getStatusLine().getStatusCode()==200){
		HttpEntity entity = httpResponse.getEntity();
		response = NetworkUtil.convertStreamToString(entity.getContent());
	}
	
	if(response!=null && response !=""){
		JSONObject jsonObject = new JSONObject(response);
		// the success flag is parsed, but the server message is shown either way
		Integer.parseInt( jsonObject.getString("success") );
		// success is parsed first, so a non-numeric success throws and the user sees the error
		// text instead of this message.
		req=jsonObject.getString("message"); 
	}else{
		req=context.getResources().getString(R.string.connection_error_try_again);
	}

} catch (URISyntaxException e) {
	e.printStackTrace();
	req=context.getResources().getString(R.string.connection_error_try_again);
}catch (ClientProtocolException e) {
	e.printStackTrace();
	req=context.getResources().getString(R.string.connection_error_try_again);
}catch (IOException e) {
	e.printStackTrace();
	req=context.getResources().getString(R.string.connection_error_try_again);
}
} catch (Exception e) {
	req=context.getResources().getString(R.string.connection_error_try_again);
}
	return req;
}

	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// result is never null here, because every path through doInBackground returns a string.
		if(!result.equalsIgnoreCase("")){
			final Dialog dialog= new Dialog(context);
			// The layout must contain views with ids message and ok. findViewById returns null
			// otherwise, and setText below would throw.
			dialog.setContentView(R.layout.dialog_custom_yes); 
           dialog.setTitle(R.string.message);
            
            TextView message = (TextView) dialog.findViewById(R.id.message);
            Button set = (Button) dialog.findViewById(R.id.ok);
           
            message.setText(result);
            
            
            // The button only closes the dialog; nothing else happens after a report.
            set.setOnClickListener(new View.OnClickListener() {
				@Override
			    	public void onClick(View v) {
			    		dialog.dismiss();
				  		
					} 
		    	}); 
            
            dialog.show();
            }
	}
}
