/*
 * Runs the app's push handling from end to end under Robolectric, as GCM would drive it. push()
 * broadcasts a GCM RECEIVE intent, takes the service the receiver started, and runs its
 * onHandleIntent on a second thread while the main looper is idled, so the service's wait and the
 * UI work it posts both go ahead. shown() and tap() then read and follow the one system
 * notification under the shared id. send() and thumb() fetch from the server the message id and
 * thumbnail URL that a real push would carry. The tests cover a plain message push, pushes that
 * reach an already open conversation or profile through new intents, friend-accepted and custom
 * pushes, and a push after sign-out that leaves no trace.
 */
package com.teltevio.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevio.AppTestBase;
import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.gui.SplashScreenActivity;
import com.teltevio.gui.notifications.NotificationMessageActivity;
import com.teltevio.model.Notifications;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A push, sent to the app's receiver as GCM would, through the app's push service. */
public class PushTest extends AppTestBase {

    @Before
    public void newProcess() {   // the screens' flags are statics: nothing is open when the app process starts
        ProfileActivity.active = ProfileActivity.messageBoxOpened = NotificationMessageActivity.active = false;
    }

    /** GCM's delivery: the push broadcast reaches the receiver, whose service is then run as the system would, on its worker thread (it waits 15 s). */
    private static void push(String type, String message, String elementId, String objectId, String objectImage) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The extras under the Config keys are what the service reads; the category names the
        // app's package, which is the receiver's intent-filter category for GCM.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.teltevio")
                .putExtra(Config.MESSAGE_TYPE, type).putExtra(Config.MESSAGE_KEY, message).putExtra(Config.ELEMENT_ID, elementId)
                .putExtra(Config.OBJECT_ID, objectId).putExtra(Config.OBJECT_IMAGE, objectImage));
        // Lets the main looper deliver the broadcast, so the receiver has asked for the service
        // before the started-service record is read.
        idleFor(50);
        // Robolectric records started services instead of running them, so the intent is taken
        // from the shadow and handled by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        // create() runs the service's onCreate, so it is set up before onHandleIntent is called
        // directly, which the shared package allows.
        GCMNotificationIntentService service = Robolectric.buildIntentService(GCMNotificationIntentService.class, intent).create().get();
        // A thread of its own plays IntentService's worker, which keeps the main looper free for
        // the notifications and screen updates the service posts.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        // The loop below idles the main looper in 100 ms steps until the worker ends, so push
        // returns only once the push is fully handled.
        worker.start();
        while (worker.isAlive()) idleFor(100);
    }

    /** The system notification now shown (all pushes share id 1), or null. */
    private static Notification shown() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A later notify under the same id replaces the earlier notification, so this is always
        // the latest push's notification, or null when none was posted or all were cancelled.
        return shadowOf(nm).getNotification(GCMNotificationIntentService.ID);
    }

    /** A tap on the shown notification: the screen it opens. */
    private static Activity tap() throws Exception {
        // Needs a shown notification with a content intent; the PendingIntent's saved Intent is
        // started as the tap would start it.
        return start(shadowOf(shown().contentIntent).getSavedIntent());
    }

    /** A message sent on the server; gives its id, which its push carries. */
    private static String send(String from, String to, String text) throws Exception {
        // postMessage.php answers with the new message's notification_id, which callers pass to
        // push as the element id.
        return api("postMessage.php", "user_id", from, "profile_id", to, "message_text", text).getString("notification_id");
    }

    private static String thumb(String viewer, String user) throws Exception {
        // The sender's thumbnail URL as the viewer gets it, from the first user_data entry;
        // callers put it in the push as the object image.
        return api("getUser.php", "user_id", viewer, "friend_id", user).getJSONArray("user_data").getJSONObject(0).getString("image_thumb_url");
    }

    private static int rows(ListView list) throws Exception {
        // The lambda yields null while the list has no adapter and the row count after that, so
        // the call waits for the list to be filled.
        return waitFor(() -> list.getAdapter() == null ? null : list.getAdapter().getCount());
    }

    @Test
    public void messagePushIsStoredShownAndOpensTheConversation() throws Exception {
        MainActivity main = signIn(newFacebookId(), "Ana Kos");
        String me = MainActivity.getCurrentUserId(), bor = otherUser("Bor Zupan");
        // Element id is the message's server id, object id the sender, object image his thumbnail.
        push("message", "Coffee at ten?", send(bor, me, "Coffee at ten?"), bor, thumb(me, bor));

        // A new user has no earlier notifications, so the first stored one is this push's.
        Notifications stored = new DatabaseHandler(main).getAllNotifications().get(0);
        // Joined into one string so a failing run shows all three fields at once.
        assertEquals("message Coffee at ten? " + bor, stored.getNotificationType() + " " + stored.getNotificationText() + " " + stored.getObjectId());
        assertEquals("New message", shadowOf(shown()).getContentTitle());
        assertEquals("Coffee at ten?", shadowOf(shown()).getContentText());
        Activity chat = tap();
        assertEquals(NotificationMessageActivity.class, chat.getClass());
        ListView list = (ListView) chat.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);   // the message and the reply footer
        // Row 0 is the pushed message; the other row is the footer.
        assertEquals("Coffee at ten?", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void messagePushRefreshesTheOpenConversationAndProfile() throws Exception {
        signIn(newFacebookId(), "Ana Kos");
        String me = MainActivity.getCurrentUserId(), bor = otherUser("Bor Zupan");
        // Sent before the app starts, so the inbox holds this conversation when it loads.
        send(bor, me, "Hi Ana");
        // A fresh start: the splash screen leads on to the main screen, which is then started from
        // its recorded intent.
        MainActivity main = (MainActivity) start(waitForNextActivity(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));
        main.findViewById(R.id.inbox).performClick();
        ListView inbox = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The click only records a start request, so the conversation is built from main's next
        // started intent.
        inbox.performItemClick(inbox.getAdapter().getView(1, null, inbox), 1, 1);
        ActivityController<NotificationMessageActivity> chat = Robolectric.buildActivity(NotificationMessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView list = (ListView) chat.get().findViewById(R.id.list);
        // The one message plus the reply footer.
        assertEquals(2, rows(list));

        push("message", "Are you there?", send(bor, me, "Are you there?"), bor, thumb(me, bor));
        assertNull(shown().contentIntent);   // only the icon and the sound: the open conversation takes the message
        assertNotNull(shown().getSmallIcon());
        // With the conversation open, the service starts it with the message instead of a tappable
        // notification; feeding that intent to the open screen adds a row, 2 to 3.
        chat.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(3, list.getAdapter().getCount());
        push("message", "Hello?", send(bor, me, "Hello?"), bor, thumb(me, bor));   // and the next one too
        assertNull(shown().contentIntent);
        chat.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // 3 to 4.
        assertEquals(4, list.getAdapter().getCount());
        ((EditText) chat.get().findViewById(R.id.message_text)).setText("Yes");
        // The reply is added to the list (4 to 5) and sent to the server.
        chat.get().findViewById(R.id.send).performClick();
        waitFor(() -> list.getAdapter().getCount() == 5);
        // Bor's newest server notification is the reply, with Ana's id as its object id.
        JSONObject reply = api("sync.php", "user_id", bor).getJSONArray("notifications").getJSONObject(0);
        assertEquals(me + ": Yes", reply.getString("object_id") + ": " + reply.getString("entity_text"));

        list.getAdapter().getView(0, null, list).performClick();   // Bor's picture: his profile, then its message box
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(chat.get()).getNextStartedActivity()).setup();
        // The profile has loaded once its name shows; its message box is opened only after that.
        waitFor(() -> ((TextView) profile.get().findViewById(R.id.nameSurname)).getText().length() > 0);
        profile.get().findViewById(R.id.message_flip).performClick();
        ListView box = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // The box grows by one and the new row lands just before its last row: with 5 rows before,
        // there are 6 after and the message is at index 4.
        int before = box.getAdapter().getCount();
        push("message", "Call me", send(bor, me, "Call me"), bor, thumb(me, bor));
        assertNotNull(shown().getSmallIcon());
        // With the message box open, the service starts the profile with the message; feeding that
        // intent to the open profile adds it to the box.
        profile.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(before + 1, box.getAdapter().getCount());
        assertEquals("Call me", ((TextView) box.getAdapter().getView(before - 1, null, box).findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void friendAcceptedAndCustomPushesAndSignedOut() throws Exception {
        MainActivity main = signIn(newFacebookId(), "Ana Kos");
        String me = MainActivity.getCurrentUserId(), bor = otherUser("Bor Zupan");
        DatabaseHandler db = new DatabaseHandler(main);

        main.findViewById(R.id.friends).performClick();   // the main screen shows its friend list
        ListView friends = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // A friend_accepted push carries the friend's id and name joined by "_" as element id, and
        // no object id.
        push("friend_accepted", "Bor Zupan accepted your friend request", bor + "_Bor Zupan", "", thumb(me, bor));
        assertEquals("Friendship accepted", shadowOf(shown()).getContentTitle());
        // The friend list that is already open shows Bor at its top without being reopened.
        assertEquals("Bor Zupan", ((TextView) friends.getChildAt(0).findViewById(R.id.row_name)).getText().toString());
        assertEquals(bor, db.getAllFriends().get(0).getUserId());
        // The type id is Bor's id, the part of the element id before "_".
        assertEquals("friend_accepted " + bor, db.getAllNotifications().get(0).getNotificationType() + " " + db.getAllNotifications().get(0).getNotificationTypeId());
        Activity accepted = tap();
        // The tapped screen goes straight on to another screen for Bor's user id.
        assertEquals(bor, waitForNextActivity(accepted).getStringExtra("user_id"));
        // Following the notification deleted the stored one.
        assertEquals(0, db.getAllNotifications().size());

        push("custom_push", "  Party tonight at the square  ", "", "", thumb(me, bor));
        // Custom pushes are never stored.
        assertEquals(0, db.getAllNotifications().size());
        Activity custom = tap();
        // The padded text is shown trimmed.
        assertEquals("Party tonight at the square", ((TextView) custom.findViewById(R.id.name)).getText().toString());
        custom.findViewById(R.id.accept).performClick();
        // Its accept button closes the screen.
        assertTrue(custom.isFinishing());

        ((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        db.setLoggedStatus("0");   // signed out
        push("friend", "Cene sent you a friend request", "7_9_" + me, "", "");
        // All notifications were cancelled just before, so null means this push posted none while
        // signed out.
        assertNull(shown());
        // Nor was anything stored.
        assertEquals(0, db.getAllNotifications().size());
    }
}
