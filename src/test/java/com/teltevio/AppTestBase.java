/*
 * Base for the app tests. startServer keeps the server in a static field and sets the webapi.url
 * property to its address before the app reads Constants.WEB_API_URL. signIn clicks through the
 * real splash screen and creates each started activity until MainActivity appears. The api,
 * otherUser, befriend and isFriend helpers act on the server directly, as other people would.
 * waitFor and idleFor run the Robolectric main looper so posted work and finished background tasks
 * reach the app.
 */
package com.teltevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.SplashScreenActivity;
import com.teltevio.webapi.WebApiServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What every test of the app and the start share: one web API replacement for the whole run (the app reads its address
 * once), signing a person in through the app's own screens, and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static WebApiServer server;
    private static int people;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new WebApiServer(0);
            server.start();
        }
        // Each Robolectric sandbox has its own server and app classes: the app reads the address of its own.
        System.setProperty("webapi.url", server.getUrl());
    }

    /** A new person's Facebook id, unique in this run. */
    protected static String newFacebookId() {
        // Pre-increment, so the first id is 100001 and the next is 100002.
        return String.valueOf(100000 + ++people);
    }

    /** Signs the person into the Facebook stand-in and follows the app from its launcher to the home screen. */
    protected static MainActivity signIn(String facebookId, String name) throws Exception {
        Session.signIn(facebookId, name, "female", facebookId + "@example.com");
        // setup takes the activity through create, start and resume, so the login button is wired
        // before the click.
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("screen: " + activity.getClass().getName());
        activity.findViewById(R.id.login).performClick();
        // Robolectric records started intents rather than launching them, so each one is created
        // here in turn. The loop ends only on a MainActivity, or fails through waitFor's timeout.
        while (!(activity instanceof MainActivity)) {
            activity = start(waitForNextActivity(activity));
            System.out.println("screen: " + activity.getClass().getName());
        }
        return (MainActivity) activity;
    }

    /** Creates the activity an intent names, as the system would. */
    protected static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is taken from the intent's component, so the intent must name an explicit
        // class. The intent is passed on so the activity sees its extras.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    protected static Intent waitForNextActivity(Activity activity) throws Exception {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Runs the main looper until the condition gives a non-null, non-false value, for 30 s at most. */
    protected static <T> T waitFor(Callable<T> condition) throws Exception {
        // Sleeps 20 ms between tries so background threads can progress. Boolean.FALSE counts as
        // not yet, so boolean conditions work too. A condition that throws ends the wait at once.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
        }
        throw new AssertionError("timed out");
    }

    /**
     * Unlike waitFor, always runs for the full time, for work with no condition to wait on.
     */
    protected static void idleFor(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** What another person does: a call to the web API replacement with name/value pairs. */
    protected static JSONObject api(String endpoint, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        // params alternate name and value, so an odd count throws at params[i + 1]. Only values
        // are URL-encoded; for example, "a", "x y" gives a=x+y.
        for (int i = 0; i < params.length; i += 2)
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + endpoint).openConnection();
        // setDoOutput makes the request a POST; the answer must be a JSON object.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** Another person, signed up on the server only; gives their user id. */
    protected static String otherUser(String name) throws Exception {
        return api("login_facebook.php", "gender", "male", "name", name, "facebook_id", newFacebookId(), "image", "",
                "device_type", "android", "push_id", "", "email", "").getString("user_id");
    }

    /** A friendship on the server: a asks, b accepts. */
    protected static void befriend(String a, String b) throws Exception {
        api("addFriend.php", "user_id", a, "friend_id", b);
        JSONArray notes = api("sync.php", "user_id", b).getJSONArray("notifications");
        // b's newest notification is taken to be the request just sent. The part of its entity_id
        // before the first underscore is sent as request_id.
        String request = notes.getJSONObject(notes.length() - 1).getString("entity_id");
        api("answerAddFriend.php", "answer", "accept", "friend_id", b, "request_id", request.split("_")[0], "user_id", a);
    }

    /** The server's is_friend answer for the viewer about the other person. */
    protected static String isFriend(String viewer, String other) throws Exception {
        return api("getUser.php", "user_id", viewer, "friend_id", other).getJSONArray("is_friend").getJSONObject(0)
                .getString("is_friend");
    }
}
