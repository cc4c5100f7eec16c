/*
 * Provides the two helpers every web request in this code goes through. One builds a new client on
 * each call with the timeouts from Constants; the other reads a response body into a string.
 */
package com.teltevio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtil {

    // Reads the whole stream as UTF-8 text and closes it.
    public static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so each line gets a \n back, and a non-empty body
                // always ends in one; for example, "a" becomes "a\n".
                sb.append(line).append('\n');
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }

    // The client every web API call uses, with the timeouts of Constants.
    public static HttpClient getDefaultHttpClient() {
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
        return new DefaultHttpClient(httpParameters);
    }
}
