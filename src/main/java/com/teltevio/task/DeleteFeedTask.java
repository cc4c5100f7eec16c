/*
 * Deletes one feed item on the server. Only after the server reports success does it remove the
 * item from MainActivity's shared static feed list, refresh the adapter and delete the local
 * database row. The feedId field must be set before execute, because doInBackground ignores its
 * arguments and posts feedId as feed_id. The background step only returns a boolean; all list, UI
 * and database changes happen in onPostExecute on the main thread.
 */
package com.teltevio.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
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
import org.json.JSONObject;

/**
 * <p>
 * Task koji briše feed iz lokalne baze i na web servisu
 * Šalje feed_id na web servis, uklanja feed iz feedList, te notify adapter
 * </p>
 */
public class DeleteFeedTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Kontekst potreban za DatabaseHandler objekt
     */
    Context context;

    public int position;

    /**
     * Must be assigned before execute; the same value is the posted feed_id, the key matched in
     * MainActivity.feedList and the key of the local row removed.
     */
    public String feedId;

    /**
     * Konstruktor za DeleteFeedTask
     *
     * @param context kontekst aplikacije
     */
    public DeleteFeedTask(Context context) {
        this.context = context;

    }

    @Override
    protected Boolean doInBackground(String... arg0) {

        Boolean success;
        try {
            String response = null;
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost postReq = new HttpPost();
                postReq.setURI(new URI(Constants.WEB_API_URL + "deleteFeed.php"));
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("feed_id", feedId));
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
                postReq.setEntity(formEntity);
                HttpResponse httpResponse = client.execute(postReq);
                // Only status 200 fills response; any other status leaves it null and the method
                // returns false below.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // Server response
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

            if (!(response == null || response == "")) {
                JSONObject jObj = new JSONObject(response);

                // success is read as a string and parsed as an int. "1" gives true, "0" or any
                // other number gives false, and a non-numeric value throws NumberFormatException,
                // caught below as false.
                if(Integer.parseInt(jObj.getString("success")) == 1)
                    success = true;
                else{
                    success = false;
                }
            } else {
                success = false;
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Funkcija koja obavlja zadatke u glavnom (ui) threadu, ova metoda se poziva nakon doInBackground metode
     * Ako je brisanje uspjelo, uklanja feed iz liste, osvježava adapter i briše feed iz lokalne baze.
     *
     * @param result boolean vraća true/false vrijednosti
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Nothing local changes unless the server confirmed the delete. feedId must be non-null
        // here, since it is the receiver of equals for every entry.
        if(result) {
            // found by its id: a delete that ended first may have moved it from the tapped position
            for (int i = 0; i < MainActivity.feedList.size(); i++)
                if (feedId.equals(MainActivity.feedList.get(i).get(MainActivity.FEED_ID)))
                    MainActivity.feedList.remove(i);
            // Notified once after the scan, so the list redraws whether or not an entry matched.
            MainActivity.adapter.notifyDataSetChanged();

            //obrisati ga iz baze
            DatabaseHandler db = new DatabaseHandler(context);
            // The local delete uses the same feedId and runs on the UI thread after the in-memory
            // list is updated.
            db.deleteFeedByFeedId(feedId);
        }


    }
}
