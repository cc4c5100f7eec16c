/*
 * Runs a full sync in the background. It registers the device with Google Cloud Messaging, posts
 * the current user id, push id and newest local friend and feed timestamps to the sync endpoint,
 * then writes the returned places, account data, feed, friends and notifications into the local
 * DatabaseHandler. The boolean from doInBackground reports whether a response arrived and parsed.
 * The separate isAgreementViolated field, set while parsing, decides in onPostExecute whether a
 * terms message is shown or MainActivity is started; the calling Activity is finished either way.
 * The private helpers cache the GCM registration id in SharedPreferences, tied to the app version
 * code.
 */
package com.teltevio.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Feed;
import com.teltevio.model.Friends;
import com.teltevio.model.Notifications;
import com.teltevio.model.Place;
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

/**
 * <p>
 * Task za sinhronizaciju baze s poslužitelja, definira akcije koje se izvršavaju u pozadini(async).
 * Šalje podatke s poslužitelja dohvaćene u JSON objektu u bazu podataka.
 * </p>
 */
public class DatabaseSyncTask extends AsyncTask<String, Void, Boolean> {


    /**
     * Nazivi ključeva koji se pohranjuju u SharedPreferences objekt definirani ključevi mogu se koristi u bilo kojem
     * drugom dijelu aplikacije i drugim Ativitijima
     */
    @SuppressWarnings({"WeakerAccess", "UnusedDeclaration"})
    public static final String REG_ID = "regId";
    @SuppressWarnings("UnusedDeclaration")
    private static final String APP_VERSION = "appVersion";


    /**
     * Written during background parsing and read only in onPostExecute; AsyncTask makes fields set
     * in doInBackground visible on the UI thread, so no extra synchronisation is used.
     */
    Boolean isAgreementViolated = false;


    /**
     * Tag koji služi za lakše praćenje zapisa u LogCat.
     */
    @SuppressWarnings("UnusedDeclaration")
    static final String TAG = "Register Activity";


    /**
     * GoogleCloudMessaging objekt
     */
    GoogleCloudMessaging gcm;


    /**
     * regId: Google API registration ID
     */
    String regId;


    /**
     * Kontekst potreban za DatabaseHandler objekt
     */
    Context context;
    @SuppressWarnings("UnusedDeclaration")
    String msg;


    /**
     * Konstruktor za DatabaseSyncTask
     *
     * @param context glavni kontekst aplikacije
     */
    public DatabaseSyncTask(Context context) {
        // The context must be an Activity, because onPostExecute casts it to Activity to finish
        // it; it also serves the database, GCM and SharedPreferences calls.
        this.context = context;

    }
    /**
     * Izvršava zadatke u pozadini na zaseban thread (off UI thread)
     * Mjesto gdje AsyncTask obavlja zadatke u pozadini.
     * Ova metoda se automatski poziva nakon onPreExecute() metode,
     * i trebala bi sadržavati sav kood koji želimo pokrenuti u pozadini, u našem slučaju to je:
     * pokupiti push_id, dohvatiti podatke iz baze i poslati ih na web servis koji vraća JSON obj
     *
     * @param arg0 argumenti koji se šalju s AsuncTask-u
     * @return true ako je sinkronizacija uspjela, inače false
     */
    @Override
    protected Boolean doInBackground(String... arg0) {


        // Registration failures are swallowed, so regId keeps its earlier value (null on a fresh
        // task) and that value is still posted as push_id.
        try {

            if (gcm == null) {
                gcm = GoogleCloudMessaging.getInstance(context);
            }
            // Runs on every sync, whether or not registerGCM already has a cached id, and the id
            // obtained here is not written to SharedPreferences.
            regId = gcm.register("YOUR_GCM_SENDER_ID");
        } catch (IOException ignored) {

        }

        DatabaseHandler db = new DatabaseHandler(context);
        AccountSettings userData = db.getCurrentUser();
        String userId = userData.getUserId();

        // 0. Dohvati zadnji timestamp iz local baze

        String friendTimestamp = db.getFriendsLastTimestamp();
        String feedTimestamp = db.getFeedLastTimestamp();

        try {
            String response = null;
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParameters, Constants.SOCKET_TIMEOUT);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost postReq = new HttpPost();
                postReq.setURI(new URI(Constants.WEB_API_URL + "sync.php"));
                ArrayList<NameValuePair> postParameters = new ArrayList<>();
                postParameters.add(new BasicNameValuePair("prvo_pokretanje", "false"));
                postParameters.add(new BasicNameValuePair("user_id",String.valueOf(userId)));
                postParameters.add(new BasicNameValuePair("push_id",regId));
                postParameters.add(new BasicNameValuePair("friend_timestamp",friendTimestamp));
                postParameters.add(new BasicNameValuePair("feed_timestamp",feedTimestamp));



                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters);
                postReq.setEntity(formEntity);
                HttpResponse httpResponse = client.execute(postReq);
                // Only a 200 status fills response. Any other status, like the network exceptions
                // below, leaves it null, which sends control to the else branch that closes the
                // database and returns false.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    // Server response
                    response = NetworkUtil.convertStreamToString(httpResponse.getEntity().getContent());
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // All five arrays are fetched before anything is written. A response missing any of
            // places, user_data, feed, friends or notifications therefore throws here, and the
            // outer catch returns false with the database untouched.
            if(!(response == null || response == "")) {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArrPlaces = jsonObject.getJSONArray("places");
                JSONArray jsonArrUserData = jsonObject.getJSONArray("user_data");
                JSONArray jsonArrFeed = jsonObject.getJSONArray("feed");
                JSONArray jsonArrFriends = jsonObject.getJSONArray("friends");
                JSONArray jsonArrNotifications = jsonObject.getJSONArray("notifications");

                int i;
                // Each place is upserted by id: a lookup whose returned object has a null id
                // selects addPlace, otherwise updatePlaceByPlaceId runs. A parsed place with a
                // null id is skipped.
                for (i = 0; i < jsonArrPlaces.length(); i++) {
                    Place place = Place.fromJson(jsonArrPlaces.getJSONObject(i));
                    if (place.getPlaceId() != null) {
                        Place existPlace = db.getPlaceByPlaceId(place.getPlaceId());

                        if (existPlace.getPlaceId() == null)
                            db.addPlace(place);
                        else
                            db.updatePlaceByPlaceId(place);
                    }
                }



                AccountSettings userData1 = new AccountSettings();
                // Only the first user_data element is used; an empty array throws here and ends
                // the sync with false after the places have already been written.
                userData1 = AccountSettings.fromJson(jsonArrUserData.getJSONObject(0));
                if(userData1 != null) {
                    AccountSettings ud = db.getCurrentUser();
                    String postojeciId = ud.getUserId();
                    // Any value other than "1" (case ignored) leaves the flag false. The flag is
                    // independent of the returned boolean, so a violation still shows the message
                    // when the rest of the sync succeeds.
                    if (userData1.getAgreementViolation().equalsIgnoreCase("1"))
                        isAgreementViolated = true;
                    // The local row keeps its own user id while every profile field is replaced by
                    // the server's copy and loggedStatus is forced to "1"; with no local id,
                    // nothing is updated.
                    if (postojeciId != null) {
                        ud.setUserId(postojeciId);
                        ud.setImePrezime(userData1.getImePrezime());
                        ud.setSlika(userData1.getSlika());
                        ud.setSlikaThumb(userData1.getSlikaThumb());
                        ud.setTeltevioId(userData1.getTeltevioId());
                        ud.setColor(userData1.getColor());
                        ud.setCover(userData1.getCover());
                        ud.setGender(userData1.getGender());
                        ud.setAbout(userData1.getAbout());
                        ud.setPrivate(userData1.getPrivate());
                        ud.setCheckedInPlaceId(userData1.getCheckedInPlaceId());
                        ud.setNotifications(userData1.getNotifications());
                        ud.setLikeNumber(userData1.getLikeNumber());
                        ud.setLoggedStatus("1");
                        db.updateAccountData(ud);
                        db.close();
                    }
                }

                // Feed items follow the same lookup-then-add-or-update rule as places, keyed by
                // feed id.
                for (i = 0; i < jsonArrFeed.length(); i++) {
                    Feed feed = Feed.fromJson(jsonArrFeed.getJSONObject(i));

                    if (feed.getFeedId() != null) {
                        Feed exFeed = db.getFeedByFeedId(feed.getFeedId());

                        if (exFeed.getFeedId() == null)
                            db.addFeed(feed);
                        else
                            db.updateFeedByFeedId(feed);
                    }
                }
                db.close();

                for (i = 0; i < jsonArrFriends.length(); i++) {
                    Friends friend = Friends.fromJson(jsonArrFriends.getJSONObject(i));

                    if (friend.getUserId() != null) {
                        Friends mfriend = db.getFriendByFriendId(friend.getUserId());

                        if (mfriend.getUserId() == null)
                            db.addFriend(friend);
                        else
                            db.updateFriendByFriendId(friend);

                        // A friend whose deleted flag is "1" is first added or updated and then
                        // deleted. It ends up absent from the table whether or not it was stored
                        // before.
                        if(friend.getIsDeleted() != null)
                            if (friend.getIsDeleted().equalsIgnoreCase("1"))
                                db.deleteFriendById(friend.getUserId());
                    }
                }

                for (i = 0; i < jsonArrNotifications.length(); i++) {
                    Notifications notif = Notifications.fromJson(jsonArrNotifications.getJSONObject(i));
                    String nid = notif.getNotificationTypeId();
                    String nname = notif.getNotificationType();
                    // Added only when both type id and type name are present; unlike the other
                    // arrays, no lookup is made here before the add.
                    if(nid != null && nname != null)
                        db.addNotification(notif);
                }

            } else {
                db.close();
                return false;
            }

        }
        catch (Exception e) {

            // Catches parsing and database failures alike, so rows written before the failure stay
            // in place while the task still reports false.
            e.printStackTrace();
            db.close();
            return false;
        }

        db.close();
        return true;
    }

    /**
     * Funkcija koja obavlja zadatke u glavnom (ui) threadu, ova metoda se poziva nakon doInBackground metode
     * Poziva MainActivity da bude sljedeći Activity u vidljivom planu (ili prikazuje poruku o kršenju uvjeta)
     * i gasi ovaj Activity.
     *
     * @param result boolean vraća true/false vrijednosti
     */
    @Override
    protected void onPostExecute(Boolean result) {

        // Pokretanje MainActivity-a
        if(isAgreementViolated) {
            Toast.makeText(context.getApplicationContext(), R.string.terms_violation_message,
                    Toast.LENGTH_LONG).show();
        }
        else {
            // Reached whenever the violation flag is false, even when result is false, so a failed
            // sync still opens MainActivity.
            Intent i = new Intent(context, MainActivity.class);
            context.startActivity(i);

        }
        // zatvaranje ovog Activitija
        ((Activity)context).finish();

    }

    /**
     * Registrira uređaj na Google Cloud Messaging servis, te se spremi regId a koji dobijemo kod registra
     */
    private void registerInBackground() {
        // Registration runs on its own AsyncTask so registerGCM returns at once. The new id
        // reaches regId and SharedPreferences only when this finishes, and an IOException leaves
        // both unchanged.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regId = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regId;

                    // Postavi vrijednost ključa koji održava server (provider)
                    storeRegistrationId(context, regId);
                } catch (IOException ex) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }


    /**
     * Pohravanje regId u SharedPreferences ako se desio register ID
     *
     * @param context   aplikacijski kontekst
     * @param regId registration ID
     */
    void storeRegistrationId(Context context, String regId) {
        // Uses the same preference file name and keys as getRegistrationId, so the two must change
        // together. Saving the current versionCode next to the id lets a later upgrade invalidate
        // it; commit writes synchronously, and its only caller here runs on a background thread.
        SharedPreferences prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REG_ID, regId);
        editor.putInt(APP_VERSION, appVersion);
        editor.commit();
    }


    /**
     * Provjerite ako je registracijski id postoji. Ako je to tako, vratit ce registrationID ,
     * inače pokreće registraciju u pozadini i vraća prazni string
     *
     * @return registration id string
     */
    public String registerGCM() {
        // When no valid cached id exists, this starts background registration and returns the
        // empty string, so the caller sees the new id only on a later call.
        gcm = GoogleCloudMessaging.getInstance(context);
        regId = getRegistrationId(context);

        if (TextUtils.isEmpty(regId)) {
            registerInBackground();
        }

        return regId;
    }



    /**
     * Provjerite ako je registracijski id postoji. Ako je to tako, vratit će regId, a ako ne
     * vratiti će prazni string.
     *
     * @param context   aplikacijski kontekst
     * @return vraća registraciju ID string-a ili prazni string.
     */
    private String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REG_ID, "");

        if (registrationId.isEmpty()) {
            return "";
        }

        // Provjerite ako je aplikacija je ažurirana, ako je, to poništava registraciju
        int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // The Integer.MIN_VALUE default forces a mismatch when no version was ever stored. For
        // example, an id saved under versionCode 12 is treated as absent once the app reports 13,
        // which triggers a fresh registration.
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * @param context   aplikacijski kontekst
     * @return Trenutna verzija aplikacije.
     */
    private static int getAppVersion(Context context) {
        // Reads versionCode from the app's own PackageInfo with no flags; the checked
        // NameNotFoundException is wrapped in a RuntimeException so callers need no handling.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // vlastiti paket aplikacije bi uvijek trebao postojati
            throw new RuntimeException(e);
        }
    }
}
