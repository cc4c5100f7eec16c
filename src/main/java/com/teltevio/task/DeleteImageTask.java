/*
 * Deletes one of the user's images on the server and, on a confirmed success, removes its entry
 * from MyPicturesActivity's static imagesList and refreshes that screen's adapter. execute must
 * receive the image id and its list position as two strings; the id is posted as image_id and
 * later used to find the entry to remove. No local database row is touched by this task.
 */
package com.teltevio.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevio.gui.MyPicturesActivity;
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

public class DeleteImageTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Kontekst aplikacije
     */
    Context context;

    int position;

    String imageId;

    /**
     * Konstruktor za DeleteImageTask
     *
     * @param context kontekst aplikacije
     */
    public DeleteImageTask(Context context) {
        this.context = context;

    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        Boolean success;
        // Both arguments are read before any try block, so fewer than two arguments or a
        // non-numeric position throws out of doInBackground instead of returning false. For
        // example, execute("42", "3") sets imageId to "42" and position to 3.
        imageId = arg0[0];
        position = Integer.valueOf(arg0[1]);
        String response = null;
        try {
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost postReq = new HttpPost();
                postReq.setURI(new URI(Constants.WEB_API_URL + "deleteImage.php"));
                ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("image_id", imageId));
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
                postReq.setEntity(formEntity);
                HttpResponse httpResponse = client.execute(postReq);
                // Only status 200 fills response; other statuses leave it null, which leads to
                // false below.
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
                // A success value of "1" means deleted. Any other number gives false, and a
                // non-numeric value throws and is caught as false.
                if(Integer.parseInt(jObj.getString("success")) == 1)
                    success = true;
                else
                    success = false;
            } else {
                success = false;
            }
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Uklanjanje obrisane slike iz liste
        if(result) {
            // found by its id: a delete that ended first may have moved it from the tapped position
            for (int i = 0; i < MyPicturesActivity.imagesList.size(); i++)
                if (imageId.equals(MyPicturesActivity.imagesList.get(i).get(MyPicturesActivity.KEY_IMAGE_ID)))
                    MyPicturesActivity.imagesList.remove(i);
            // Called once after the scan, so the view is redrawn whether or not an entry matched
            // imageId.
            MyPicturesActivity.adapterUserImages.notifyDataSetChanged();
        }
    }
}
