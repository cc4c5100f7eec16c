/*
 * Searches users by text through the web API and lists the matches in a dialog; tapping an entry
 * opens that user's profile. doInBackground reads the current user from the local database and
 * posts its id with params[0]. It then parses the reply's "users" array into User objects in
 * searchedUsers. onPostExecute turns each User into a map of id, name, about and image URL, gives
 * the maps to LazyAdapterSearchList, and clears searchedUsers. The context must be an Activity,
 * because it is cast for the adapter and for startActivityForResult.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltevio.R;
import com.teltevio.adapter.LazyAdapterSearchList;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.User;
import com.teltevio.util.Constants;
import com.teltevio.util.NetworkUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUsersTask extends AsyncTask<String, Void, Boolean> {
Context context;
String userId;
ProgressDialog progressDialog;
Dialog dialogSearch;
ListView listSearchedUsers;
AccountSettings userData;
LazyAdapterSearchList adapterSearchList;
/**
 * This list is filled on the background thread and then read and cleared in onPostExecute.
 * AsyncTask runs onPostExecute only after doInBackground has returned, so the two never overlap.
 */
ArrayList<User> searchedUsers = new ArrayList<User>();

public SearchUsersTask(Context context) {
	this.context=context;
}

@Override
protected void onPreExecute() {
 progressDialog= new ProgressDialog(context);
 progressDialog.setMessage("Searching...");
 progressDialog.setCancelable(true);
 progressDialog.show();
}
@Override
protected Boolean doInBackground(String... params) {
	String response=null;
	Boolean result=false;
	// The local database is read here, off the UI thread, to get the id that is sent with the
	// search.
	DatabaseHandler db= new DatabaseHandler(context);
	userData =db.getCurrentUser();
	this.userId=userData.getUserId();
try {
	//set connection parameters
	HttpParams httpParameters = new BasicHttpParams();
	HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
	HttpConnectionParams.setSoTimeout(httpParameters,Constants.SOCKET_TIMEOUT);
	HttpClient client = new DefaultHttpClient(httpParameters);
	HttpPost postReq = new HttpPost();
	postReq.setURI(new URI(Constants.WEB_API_URL + "search.php"));
	
	List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
	// String.valueOf turns a null id into the text "null" rather than an empty value.
	postParameters.add(new BasicNameValuePair("user_id", String.valueOf(this.userId)));
	postParameters.add(new BasicNameValuePair("search_string", params[0]));
	UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters,HTTP.UTF_8);
	postReq.setEntity(formEntity);

		HttpResponse httpResponse = client.execute(postReq);
	if(httpResponse.getStatusLine().getStatusCode()==200){
		HttpEntity entity = httpResponse.getEntity();
		response = NetworkUtil.convertStreamToString(entity.getContent());
	}
	client.getConnectionManager().shutdown();
} catch (URISyntaxException e) {
	e.printStackTrace();
}catch (ClientProtocolException e) {
	e.printStackTrace();
}catch (IOException e) {
	e.printStackTrace();
}catch (Exception e) {
	e.printStackTrace();
	return false;
}

try {
	if(response!=null && response !=""){
		User aUser= new User();
		JSONObject jObj = new JSONObject(response);
		// A reply without "users" throws and the task returns false. An empty array gives true and
		// an empty list in the dialog.
		JSONArray jsonArrUsers = jObj.getJSONArray("users");
		for (int i = 0; i < jsonArrUsers.length(); i++){
			aUser = User.fromJson(jsonArrUsers.getJSONObject(i));
			searchedUsers.add(aUser);
		}
		result=true;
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
	progressDialog.dismiss();
			if(result){
				
				dialogSearch= new Dialog(context);
	
		        dialogSearch.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        dialogSearch.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		        dialogSearch.setContentView(R.layout.dialog_search_list);
		                
		       final ArrayList<HashMap<String, String>> postList;
		       
		       postList = new ArrayList<HashMap<String,String>>();
		       
		       HashMap<String, String> map;
		       
		       // Each map uses the keys the click handler and the adapter read. "id" is the one
		       // used below to open the profile.
		       for(int i=0; i<searchedUsers.size(); i++){
		    	   
		    	   
		    	   map	= new HashMap<String, String>();
		    	   User e=searchedUsers.get(i);
		    	   map.put("id", e.getUserId());
		    	   map.put("name", e.getImePrezime());
		    	   map.put("about", e.getAbout());
		    	   map.put("image_url", e.getSlika());
		    	   postList.add(map);
		    	   
		    		
		    	}
		            	listSearchedUsers = (ListView) dialogSearch.findViewById(R.id.list);
		            	listSearchedUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								dialogSearch.dismiss();
								// position indexes postList, the same list the adapter shows, so
								// the tapped row maps to the right user id.
								String friendID=postList.get(position).get("id");
								
								Intent intent = new Intent(context, ProfileActivity.class);
								// FLAG_ACTIVITY_NEW_TASK is set on the intent before it is started
								// for a result with request code 0.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("user_id", String.valueOf(friendID));
								intent.putExtra("distance", "");
								((Activity) context).startActivityForResult(intent, 0);
					
							}
					});
		            	// The cast requires an Activity context; any other Context throws
		            	// ClassCastException here.
		            	adapterSearchList=new LazyAdapterSearchList((Activity)context, postList);	
		            	listSearchedUsers.setAdapter(adapterSearchList);
		            	// The dialog's rows come from postList, so clearing searchedUsers leaves
		            	// them in place and leaves this task's list empty.
		            	searchedUsers.clear();
		            	
		            	dialogSearch.show();
				
		}else{
			// The application context is used for the toast on failure, so it does not depend on
			// the calling screen.
			Toast.makeText(context.getApplicationContext(), R.string.connection_error_try_again, Toast.LENGTH_SHORT).show();
		}
		}
}
