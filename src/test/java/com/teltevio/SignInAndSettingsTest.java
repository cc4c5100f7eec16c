/*
 * Drives the app end to end in Robolectric against the web API replacement reached through
 * api(...), covering sign-in from the splash screen, the sync that runs when an existing account
 * is opened again, the home screen and the settings screen. Most tests first build server-side
 * state with direct API calls, then launch or relaunch an activity, then check three places: the
 * local DatabaseHandler store, the views and the server's answers. Screens hand over through
 * waitForNextActivity and start, and dialogs are found by polling the latest shown dialog, because
 * the app reaches both after background requests.
 */
package com.teltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.SettingsActivity;
import com.teltevio.gui.SplashScreenActivity;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Feed;
import com.teltevio.model.Notifications;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Sign in, sync at start, the home screen and settings. */
public class SignInAndSettingsTest extends AppTestBase {

    /** A person who signed up on another device and has, so far, one status there; gives their user id. */
    private static String signedUpElsewhere(String fb, String name, String status) throws Exception {
        // Signs up through the same login call the app uses, with empty image, push id and email,
        // and takes user_id from the answer, so a later signIn with the same facebook id meets
        // data already on the server.
        String id = api("login_facebook.php", "gender", "female", "name", name, "facebook_id", fb, "image", "",
                "device_type", "android", "push_id", "", "email", "").getString("user_id");
        // This single status is what later appears in this person's feed on the device.
        api("postNewStatus.php", "user_id", id, "status_text", status, "status_image_id", "");
        return id;
    }

    /**
     * Reads one person's profile as seen by viewer; passing the same id twice reads one's own
     * profile, and only the first entry of user_data is used.
     */
    private static JSONObject profile(String viewer, String id) throws Exception {
        return api("getUser.php", "user_id", viewer, "friend_id", id).getJSONArray("user_data").getJSONObject(0);
    }

    /**
     * Returns the latest alert dialog only once it is showing and carries the given title; until
     * then the lambda yields null, so an earlier dialog with another title is never taken for the
     * awaited one.
     */
    private static AlertDialog alertTitled(CharSequence title) throws Exception {
        return waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle()) ? d : null;
        });
    }

    /**
     * setup() takes the splash screen through create, start and resume, so whatever it does on
     * opening has begun when this returns; tests use it both for a first launch and to reopen the
     * app over an existing local account.
     */
    private static Activity relaunch() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /**
     * A first sign-in must leave a logged-in account row, at least one place near by and the name
     * on the home screen, and the server must hold that name under the ime field.
     */
    @Test
    public void signInStoresTheAccountSyncsAndShowsHome() throws Exception {
        String fb = newFacebookId();
        MainActivity home = signIn(fb, "Mila Kos");

        DatabaseHandler db = new DatabaseHandler(home);
        AccountSettings me = db.getCurrentUser();
        assertEquals("1", me.getLoggedStatus());
        assertEquals("Mila Kos", profile(me.getUserId(), me.getUserId()).getString("ime"));
        assertEquals("0", me.getGender());                          // from the sync, not from the login answer
        assertFalse(db.getAllPlacesNearBy().isEmpty());
        assertEquals("Mila Kos", ((TextView) home.findViewById(R.id.nameSurname)).getText().toString());
        assertEquals("", profile(me.getUserId(), me.getUserId()).getString("lat"));   // no fix, no position posted
    }

    /**
     * Two failure paths of the login button: a refused answer stores nothing and shows the generic
     * error, and a push id already used by another account still stores and logs in the account,
     * then continues once the warning is confirmed.
     */
    @Test
    public void signInFailedAnswerThenDeviceAlreadyLinked() throws Exception {
        Activity splash = relaunch();
        Session.signIn("", "No Id", "female", "");                  // the server refuses a sign-up without facebook_id
        splash.findViewById(R.id.login).performClick();
        AlertDialog failed = alertTitled("Message");
        assertEquals(splash.getString(R.string.login_unknown_error), shadowOf(failed).getMessage().toString());
        assertFalse(new DatabaseHandler(splash).checkIfUserExist());
        // The error dialog is dismissed so it no longer shows when the second attempt opens its
        // own dialog.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // someone else's account was last used with this install's push id
        String pushId = GoogleCloudMessaging.getInstance(splash).register();
        // The push id from the same GoogleCloudMessaging instance is first signed up under a fresh
        // account, so the app's own sign-in meets an id already taken.
        api("login_facebook.php", "gender", "male", "name", "Former Owner", "facebook_id", newFacebookId(), "image", "",
                "device_type", "android", "push_id", pushId, "email", "");
        Session.signIn(newFacebookId(), "Rea Vuk", "female", "rea@example.com");
        splash.findViewById(R.id.login).performClick();
        AlertDialog linked = alertTitled(splash.getString(R.string.login_gcm_not_unique_title));
        // The account is already stored and marked logged in while the warning still shows, so the
        // warning does not roll the sign-in back.
        assertTrue(new DatabaseHandler(splash).checkIfLoggedIn());
        linked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming leads through one intermediate screen before MainActivity, so two hand-overs
        // are followed.
        Activity next = start(waitForNextActivity(splash));
        assertTrue(start(waitForNextActivity(next)) instanceof MainActivity);
    }

    /**
     * Adds a friend, statuses, a comment, a profile like and new settings on the server after the
     * first sign-in, then reopens the app and checks that the start-up sync copied each into the
     * local store.
     */
    @Test
    public void syncAtStartStoresPlacesAccountFeedFriendsAndNotifications() throws Exception {
        MainActivity home = signIn(newFacebookId(), "Sara Ban");
        String me = MainActivity.currentUserId;
        DatabaseHandler db = new DatabaseHandler(home);
        // The count after the first sign-in is kept so the second sync can be shown not to add the
        // same places twice.
        int places = db.getAllPlacesNearBy().size();

        String tin = otherUser("Tin Rak");
        befriend(me, tin);
        String mine = api("postNewStatus.php", "user_id", me, "status_text", "At the lake", "status_image_id", "").getString("status_id");
        api("postNewStatus.php", "user_id", tin, "status_text", "Coffee anyone?", "status_image_id", "");
        api("postStatusComment.php", "user_id", tin, "status_id", mine, "comment_text", "Nice!");
        api("postProfileLike.php", "user_id", tin, "profile_id", me);
        api("postAccountSettings.php", "user_id", me, "name", "Sara Ban", "about", "Swimmer", "private", "0",
                "notifications", "1", "gender", "0");

        Activity splash = relaunch();
        // With an account row present the splash screen hides the login button and moves on by
        // itself, finishing once home starts.
        assertEquals(android.view.View.GONE, splash.findViewById(R.id.login).getVisibility());
        assertTrue(start(waitForNextActivity(splash)) instanceof MainActivity);
        assertTrue(splash.isFinishing());

        assertEquals(places, db.getAllPlacesNearBy().size());      // places are updated, not added again
        assertEquals("Swimmer", db.getCurrentUser().getAbout());
        assertEquals("1", db.getCurrentUser().getLikeNumber());
        HashSet<String> feed = new HashSet<>();
        // Feed rows are compared as type:value pairs in a set, so their order and ids do not
        // matter; the comment on the own status arrives as a statuscomment row beside both
        // statuses.
        for (Feed f : db.getFeed()) feed.add(f.getEntityType() + ":" + f.getEntityValue());
        assertEquals(new HashSet<>(List.of("status:At the lake", "status:Coffee anyone?", "statuscomment:Nice!")), feed);
        // befriend leaves exactly one friend here, so index 0 is that friend.
        assertEquals("Tin Rak", db.getAllFriends().get(0).getName());
        HashSet<String> notes = new HashSet<>();
        for (Notifications n : db.getAllNotifications()) notes.add(n.getNotificationType());
        // The set must match exactly, so this sync may store no notification of any other type.
        assertEquals(new HashSet<>(List.of("friend_accepted", "statuscomment")), notes);
    }

    /**
     * A suspended account makes the reopened splash screen finish with the terms-violation toast
     * and start no activity at all.
     */
    @Test
    public void termsViolationShowsItsToastAndNoHome() throws Exception {
        signIn(newFacebookId(), "Bruno Lis");
        // The suspension comes after the local account row exists, so it is met only when the app
        // is reopened.
        server.suspend(MainActivity.currentUserId);

        Activity splash = relaunch();
        waitFor(splash::isFinishing);
        assertEquals(splash.getString(R.string.terms_violation_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * The person already exists on the server with settings, a friend, a status from each and a
     * profile like before signing in on this device, and a GPS fix is available; home must show
     * all of it and post the fix.
     */
    @Test
    public void homeShowsTheStoredAccountAndFeedAndPostsThePosition() throws Exception {
        // the person already has an account, a friend, statuses and a profile like when signing in on this device
        String fb = newFacebookId(), me = signedUpElsewhere(fb, "Lea Maric", "Morning run");
        api("postAccountSettings.php", "user_id", me, "name", "Lea Maric", "about", "Runner", "private", "0",
                "notifications", "1", "gender", "0");
        String dino = otherUser("Dino Pek");
        befriend(me, dino);
        api("postNewStatus.php", "user_id", dino, "status_text", "Rainy day", "status_image_id", "");
        api("postProfileLike.php", "user_id", dino, "profile_id", me);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.815);
        fix.setLongitude(15.982);
        // Both the enabled flag and the last known fix are set on the shadow LocationManager, the
        // application's own location service.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity home = signIn(fb, "Lea Maric");
        assertEquals("Lea Maric", ((TextView) home.findViewById(R.id.nameSurname)).getText().toString());
        assertEquals("Runner", ((TextView) home.findViewById(R.id.userInfo)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.friends)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.profileLikeNumber)).getText().toString());
        // Two feed rows: the person's own status and the friend's.
        assertEquals(2, MainActivity.adapter.getCount());
        HashSet<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++)
            shown.add(((TextView) MainActivity.adapter.getView(i, null, MainActivity.list).findViewById(R.id.activityStatus)).getText().toString());
        assertEquals(new HashSet<>(List.of("Morning run", "Rainy day")), shown);
        ImageView alerts = home.findViewById(R.id.notifications);
        assertEquals(R.drawable.icomessagenew, shadowOf(alerts.getDrawable()).getCreatedFromResId());
        ImageView picture = home.findViewById(R.id.profileImage), cover = home.findViewById(R.id.coverImage);
        // The profile picture and cover load in the background; the cover counts as loaded once
        // its drawable no longer comes from the default cover resource.
        waitFor(() -> picture.getDrawable() != null && shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.cover);
        // The posted position is read through the friend's view of the profile, and lat and lng
        // must match the fix as written, 45.815 and 15.982.
        waitFor(() -> profile(dino, me).getString("lat").equals("45.815"));
        assertEquals("15.982", profile(dino, me).getString("lng"));

        // The thread set is taken before a second home screen is built, so the scheduler thread
        // found afterwards belongs to that screen and not to the first one or the test.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
        // A new thread is recognised by ScheduledThreadPoolExecutor appearing in its stack trace
        // text, which Arrays.toString builds from the frames' class and method names.
        Thread scheduler = waitFor(() -> Thread.getAllStackTraces().entrySet().stream().filter(e -> !before.contains(e.getKey())
                && Arrays.toString(e.getValue()).contains("ScheduledThreadPoolExecutor")).map(Map.Entry::getKey).findFirst().orElse(null));
        other.destroy();                                                        // a closed home screen posts no more
        // The test ends only once that thread has stopped, so destroy must shut down the scheduler
        // the screen started.
        waitFor(() -> !scheduler.isAlive());
    }

    /**
     * Goes through the settings screen: saving edited account fields, the private switch,
     * unblocking from the blocked list including one refused unblock, the two text dialogs and
     * logging out, which must clear the local store and close the home screen behind it.
     */
    @Test
    public void settingsSaveBlockedUsersDialogsAndLogOut() throws Exception {
        String fb = newFacebookId(), me = signedUpElsewhere(fb, "Ema Kralj", "New brushes");
        String goran = otherUser("Goran Bel"), hana = otherUser("Hana Dur");
        befriend(me, goran);
        MainActivity home = signIn(fb, "Ema Kralj");
        // The blocks are made on the server after sign-in, so the blocked list shown later cannot
        // come from the sign-in sync.
        api("postBlockUser.php", "user_id", me, "block_id", goran);
        api("postBlockUser.php", "user_id", me, "block_id", hana);
        home.findViewById(R.id.settings_flip).performClick();
        SettingsActivity settings = (SettingsActivity) start(waitForNextActivity(home));
        DatabaseHandler db = new DatabaseHandler(settings);
        assertEquals("1/1/1", stored(db));                           // feed, friends, notifications

        ((EditText) settings.findViewById(R.id.name)).setText("Ema Novak");
        ((EditText) settings.findViewById(R.id.about)).setText("Painter");
        ((RadioButton) settings.findViewById(R.id.radioMale)).setChecked(true);
        settings.findViewById(R.id.save).performClick();
        // Saving finishes asynchronously, so the test waits until the local account row shows the
        // new name.
        waitFor(() -> "Ema Novak".equals(db.getCurrentUser().getImePrezime()));
        // The private switch is clicked once and must leave "1" in the local row.
        settings.findViewById(R.id.priv).performClick();
        waitFor(() -> "1".equals(db.getCurrentUser().getPrivate()));
        // The server copy is read through sync.php; the checked male radio must be stored as
        // gender "1" there and locally.
        JSONObject account = api("sync.php", "user_id", me).getJSONArray("user_data").getJSONObject(0);
        assertEquals("Ema Novak/Painter/1/1", account.getString("full_name") + "/" + account.getString("about") + "/"
                + account.getString("gender") + "/" + account.getString("private"));
        assertEquals("1", db.getCurrentUser().getGender());

        // unblock Goran; then Hana, whom this person unblocks meanwhile on another device: the server refuses
        for (String name : new String[]{"Goran Bel is unblocked", "Hana Dur is not blocked"}) {
            settings.findViewById(R.id.block_list).performClick();
            ListView list = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list));
            // The first round lists both blocked people and the second only the one left, which
            // shows the first unblock removed that person from the list.
            assertEquals(name.startsWith("Goran") ? 2 : 1, list.getAdapter().getCount());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            // The second person is unblocked directly on the server between picking and sending,
            // so the app's own unblock request finds no block and the result dialog says so.
            if (name.startsWith("Hana")) api("postUnBlockUser.php", "user_id", me, "block_id", hana);
            ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
            // The result dialog is told apart from the list dialog by its ok button; its message
            // view is then read.
            TextView message = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null
                    ? (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message) : null);
            assertEquals(name, message.getText().toString());
        }
        // Both rounds end with nobody blocked on the server.
        assertEquals(0, api("getBlockedUsers.php", "user_id", me).getJSONArray("blocked_users").length());

        settings.findViewById(R.id.about_app).performClick();
        // Only one word of each dialog's text is checked, so the wording may change as long as
        // that word stays.
        assertTrue(dialogText().contains("statuses"));
        settings.findViewById(R.id.privacy_flip).performClick();
        assertTrue(dialogText().contains("private"));

        // Log-out must finish settings, remove the account row, empty feed, friends and
        // notifications, and close the Facebook session.
        settings.findViewById(R.id.logout).performClick();
        waitFor(settings::isFinishing);
        assertFalse(db.checkIfUserExist());
        assertEquals("0/0/0", stored(db));
        assertTrue(Session.getActiveSession().isClosed());
        // Resuming the home screen by hand stands for returning to it; with no account row left it
        // must finish itself.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);   // back on the home screen
        assertTrue(home.isFinishing());
    }

    /**
     * Counts as "feed/friends/notifications", compared before and after log-out.
     */
    private static String stored(DatabaseHandler db) {
        return db.getFeed().size() + "/" + db.getAllFriends().size() + "/" + db.getAllNotifications().size();
    }

    /**
     * Reads the text of the latest dialog as the first child of its content view, which must be a
     * TextView; the dialog must still be showing.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) ((android.view.ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
