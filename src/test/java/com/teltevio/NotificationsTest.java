/*
 * Robolectric tests that drive the app's notification screens end to end against the test server.
 * Each test first creates server-side state by calling api as other users: friend, drink and meet
 * requests, messages, status comments and likes. It then relaunches through the splash screen so
 * the app syncs and reaches home, taps rows in the notifications or inbox dialog, and checks four
 * things: the intent each row starts, the text the opened screen shows, what the other user gets
 * on their next sync, and what stays in the local DatabaseHandler store. The helpers locate rows
 * through the static MainActivity.notificationsList and ShadowDialog's latest dialog, so they
 * assume the dialog rows follow that list's order.
 */
package com.teltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.gui.SplashScreenActivity;
import com.teltevio.gui.notifications.NotificationFriendActivity;
import com.teltevio.gui.notifications.NotificationMessageActivity;
import com.teltevio.model.Notifications;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The notifications list, friend, drink and meet answers, inbox, friend accepted. */
public class NotificationsTest extends AppTestBase {

    /** Starts the app again from its launcher: the signed-in person is synced and reaches the home screen. */
    private static MainActivity relaunch() throws Exception {
        // A relaunch is needed because notifications posted through api after signIn appear only
        // after a fresh sync. The splash screen is set up, the next activity it starts is started,
        // and that activity is cast to MainActivity on the expectation that a signed-in user is
        // routed home.
        return (MainActivity) start(waitForNextActivity(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()));
    }

    /** Taps a row of the list in the latest dialog, as a person would. */
    private static void tapRow(int pos) throws Exception {
        // The list is taken from whichever dialog opened last, so the caller must have just opened
        // the list it means to tap.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // A fresh row view is built with getView so the click goes through the adapter's own item
        // listener; the row position also serves as the item id. The idle afterwards lets the work
        // posted by the click run before the caller looks for a started activity.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idleFor(100);
    }

    /** Opens the home notifications list, taps the newest row of this type (from this user) and gives what it starts. */
    private static Intent tapNotification(MainActivity main, String type, String from) throws Exception {
        main.findViewById(R.id.notifications).performClick();
        // The scan is linear and has no bound, so a type and sender with no row run off the end of
        // the list. Because && binds tighter than ||, a row is skipped when its type differs, or
        // when a sender is given and object_id differs. With from null, the first row of that type
        // wins, which is the newest one.
        int pos = 0;
        while (!MainActivity.notificationsList.get(pos).get("type").equals(type)
                || from != null && !MainActivity.notificationsList.get(pos).get("object_id").equals(from)) pos++;
        tapRow(pos);
        // This returns the intent and consumes it. A row that opens a dialog instead of an
        // activity yields null here.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String text(Activity a, int id) throws Exception {
        // The lambda yields null while the view is empty and the text otherwise, so the result is
        // only taken once the screen has filled the view, for example after a network load.
        return waitFor(() -> ((TextView) a.findViewById(id)).getText().toString().isEmpty() ? null
                : ((TextView) a.findViewById(id)).getText().toString());
    }

    /** The stored (unseen) notifications of this type from this user. */
    private static List<Notifications> stored(Activity a, String type, String from) {
        List<Notifications> l = new ArrayList<>();
        // Each call opens a new DatabaseHandler and reads every stored row, so the result reflects
        // deletes made by screens that have just finished.
        for (Notifications x : new DatabaseHandler(a).getAllNotifications())
            if (x.getNotificationType().equals(type) && x.getObjectId().equals(from)) l.add(x);
        return l;
    }

    /** The messages a user has been sent, from the server (their next sync). */
    private static String received(String user) throws Exception {
        StringBuilder s = new StringBuilder();
        // Each message notification in the user's sync adds "objectId:text;", in server order. A
        // user with no messages gives the empty string, which some tests assert.
        JSONArray n = api("sync.php", "user_id", user).getJSONArray("notifications");
        for (int i = 0; i < n.length(); i++)
            if (n.getJSONObject(i).getString("entity_type").equals("message"))
                s.append(n.getJSONObject(i).getString("object_id")).append(':').append(n.getJSONObject(i).getString("entity_text")).append(';');
        return s.toString();
    }

    @Test
    public void notificationsListOpensEachTypesScreen() throws Exception {
        MainActivity home = signIn(newFacebookId(), "Ana Kos");
        Dialog last = ShadowDialog.getLatestDialog();
        // With nothing stored the click opens no dialog, which shows as the latest dialog still
        // being the one captured just before.
        home.findViewById(R.id.notifications).performClick();   // none yet: no list
        assertEquals(last, ShadowDialog.getLatestDialog());
        String me = MainActivity.getCurrentUserId();
        String bor = otherUser("Bor Zupan"), cene = otherUser("Cene Vidmar");
        // Seven notifications in all: friend and drink from Bor, meet and message from Cene, the
        // befriend from Cene, then Bor's comment and Cene's like on Ana's own status.
        api("addFriend.php", "user_id", bor, "friend_id", me);
        api("postDrinkRequest.php", "user_id", bor, "friend_id", me);
        api("postMeetRequest.php", "user_id", cene, "friend_id", me);
        api("postMessage.php", "user_id", cene, "profile_id", me, "message_text", "Hi Ana");
        befriend(me, cene);
        JSONObject status = api("postNewStatus.php", "user_id", me, "status_text", "Sunny today", "status_image_id", "");
        api("postStatusComment.php", "user_id", bor, "status_id", status.getString("status_id"), "comment_text", "Nice",
                "feed_id", status.getString("feed_id"));
        api("postStatusLike.php", "user_id", cene, "status_id", status.getString("status_id"), "feed_id", status.getString("feed_id"));

        MainActivity main = relaunch();
        main.findViewById(R.id.notifications).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(7, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.notification_description);
        // Row 0 is the like, the last one created, so the list shows the newest first.
        assertEquals("Cene Vidmar liked your status", row.getText().toString());

        // Each entry gives the type, the screen it should open and the user it should carry.
        String[][] screens = {{"friend", "NotificationFriendActivity", bor}, {"friend_accepted", "NotificationFriendAcceptedActivity", cene},
                {"drink", "NotificationDrinkActivity", bor}, {"meet", "NotificationMeetActivity", cene}, {"message", "NotificationMessageActivity", cene}};
        for (String[] s : screens) {
            Intent i = tapNotification(main, s[0], s[2]);
            // getShortClassName is relative to the app package, giving ".gui.notifications.X", and
            // stripping that prefix leaves the bare class name.
            assertEquals(s[1], i.getComponent().getShortClassName().replace(".gui.notifications.", ""));
            // The message screen takes the sender as "profile_id", while every other screen takes
            // "user_id".
            assertEquals(s[2], i.getStringExtra(s[0].equals("message") ? "profile_id" : "user_id"));
        }
        for (String type : new String[]{"statuscomment", "statuslike"}) {
            tapNotification(main, type, null);
            // Status rows start no activity; they show the status in a dialog, so the wait lasts
            // until the latest dialog holds a status_text view.
            Dialog d = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.status_text) != null ? ShadowDialog.getLatestDialog() : null);
            assertEquals("Sunny today", ((TextView) d.findViewById(R.id.status_text)).getText().toString());
            // The dialog is dismissed so the next loop's wait cannot pick up this one.
            d.dismiss();
        }
    }

    @Test
    public void answerFriendRequests() throws Exception {
        signIn(newFacebookId(), "Ana Kos");
        String me = MainActivity.getCurrentUserId();
        String bor = otherUser("Bor Zupan"), cene = otherUser("Cene Vidmar"), dana = otherUser("Dana Mlakar");
        for (String u : new String[]{bor, cene, dana}) api("addFriend.php", "user_id", u, "friend_id", me);
        MainActivity main = relaunch();

        // requester, name, button; then the request as the requester sees it (1 friends, 0 none, 2 still open) and what stays stored
        Object[][] answers = {{bor, "Bor Zupan", R.id.accept, "1", 0}, {cene, "Cene Vidmar", R.id.cancel, "0", 0}, {dana, "Dana Mlakar", R.id.ignore, "2", 1}};
        for (Object[] a : answers) {
            Activity screen = start(tapNotification(main, "friend", (String) a[0]));
            assertTrue(text(screen, R.id.name).startsWith((String) a[1]));
            idleFor(50);
            assertTrue(screen.getWindow().getDecorView().getWidth() > 300);   // the dialog screen's minimum width: whole buttons
            screen.findViewById((Integer) a[2]).performClick();
            Intent profile = waitForNextActivity(screen);
            assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals(a[0], profile.getStringExtra("user_id"));
            assertEquals(a[3], isFriend((String) a[0], me));
            // Accept and cancel remove the stored request, while ignore keeps it: Dana's row
            // leaves one entry and Bor's and Cene's leave none.
            assertEquals(a[4], stored(main, "friend", (String) a[0]).size());
        }
    }

    @Test
    public void requestScreensShowTheirRequester() throws Exception {
        signIn(newFacebookId(), "Ana Kos");
        String me = MainActivity.getCurrentUserId(), bor = otherUser("Bor Zupan"), cene = otherUser("Cene Vidmar");
        // Eva is created with a direct login call instead of otherUser so her image can point at a
        // path on the test server. The check below shows her name still appears when her picture
        // fails to load.
        String eva = api("login_facebook.php", "gender", "female", "name", "Eva Novak", "facebook_id", newFacebookId(),   // her picture is gone
                "image", server.getUrl().replace("webapi/", "img/gone.jpg"), "device_type", "android", "push_id", "", "email", "").getString("user_id");
        for (String u : new String[]{bor, cene, eva}) api("addFriend.php", "user_id", u, "friend_id", me);
        api("postDrinkRequest.php", "user_id", eva, "friend_id", me);
        api("postMeetRequest.php", "user_id", eva, "friend_id", me);
        MainActivity main = relaunch();

        // The friend, drink and meet screens each show the requester's name, found by the sender
        // id.
        for (String type : new String[]{"friend", "drink", "meet"})
            assertTrue(text(start(tapNotification(main, type, eva)), R.id.name).startsWith("Eva Novak"));
        ActivityController<NotificationFriendActivity> open = Robolectric.buildActivity(NotificationFriendActivity.class,
                tapNotification(main, "friend", bor)).setup();
        // The wait for Bor's name to load comes before the second intent, so the later switch to
        // Cene is a real change on the already open screen.
        text(open.get(), R.id.name);
        open.newIntent(tapNotification(main, "friend", cene));   // a second request reaches the open dialog
        // The condition is a boolean, so the wait holds until onNewIntent has replaced the shown
        // name.
        waitFor(() -> text(open.get(), R.id.name).startsWith("Cene Vidmar"));
    }

    @Test
    public void answerDrinkAndMeetRequests() throws Exception {
        signIn(newFacebookId(), "Ana Kos");
        String me = MainActivity.getCurrentUserId();
        String bor = otherUser("Bor Zupan"), cene = otherUser("Cene Vidmar"), dana = otherUser("Dana Mlakar");
        api("postDrinkRequest.php", "user_id", bor, "friend_id", me);
        api("postMeetRequest.php", "user_id", cene, "friend_id", me);
        api("postDrinkRequest.php", "user_id", dana, "friend_id", me);
        MainActivity main = relaunch();

        // Dana's drink request was posted last, so with no sender given the newest drink row,
        // hers, opens.
        Activity drink = start(tapNotification(main, "drink", null));
        assertTrue(text(drink, R.id.name).startsWith("Dana Mlakar"));
        drink.findViewById(R.id.ignore).performClick();   // later: put away, nothing sent
        // Ignore finishes the screen at once, with no server round trip to wait for.
        assertTrue(drink.isFinishing());
        // Dana's ignored request is put away, so this tap reaches Bor's: he alone receives the
        // accept reply below.
        drink = start(tapNotification(main, "drink", null));
        drink.findViewById(R.id.accept).performClick();
        // Accept and cancel finish only after the answer has been posted, so these screens are
        // awaited.
        waitFor(drink::isFinishing);
        Activity meet = start(tapNotification(main, "meet", null));
        meet.findViewById(R.id.cancel).performClick();
        waitFor(meet::isFinishing);

        // Each answer reaches the requester as a message whose text is a string resource: the
        // drink accept gives drink_answer_accept_message and the meet cancel gives
        // meet_answer_accept_not_message.
        assertEquals(me + ":" + main.getString(R.string.drink_answer_accept_message) + ";", received(bor));
        assertEquals(me + ":" + main.getString(R.string.meet_answer_accept_not_message) + ";", received(cene));
        assertEquals("", received(dana));
        assertEquals(0, new DatabaseHandler(main).getAllNotifications().size());
    }

    @Test
    public void inboxConversationsAndCompose() throws Exception {
        signIn(newFacebookId(), "Ana Kos");
        String me = MainActivity.getCurrentUserId();
        String bor = otherUser("Bor Zupan"), cene = otherUser("Cene Vidmar"), dana = otherUser("Dana Mlakar");
        // Dana is Ana's only friend, so she is the single entry in the compose picker later.
        befriend(me, dana);
        api("postMessage.php", "user_id", bor, "profile_id", me, "message_text", "Hi Ana");
        api("postMessage.php", "user_id", bor, "profile_id", me, "message_text", "Coffee?");
        api("postMessage.php", "user_id", cene, "profile_id", me, "message_text", "Hello from Cene");
        MainActivity main = relaunch();

        main.findViewById(R.id.inbox).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());   // the compose header and two conversations
        // Conversation rows sit one below their notificationsList index because of the compose
        // header, so row pos is matched against index pos - 1.
        int pos = 1;
        while (!MainActivity.notificationsList.get(pos - 1).get("object_id").equals(bor)) pos++;
        tapRow(pos);
        NotificationMessageActivity chat = (NotificationMessageActivity) start(shadowOf(main).getNextStartedActivity());
        ListView messages = waitFor(() -> (ListView) chat.findViewById(R.id.list));
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 3);   // two messages and the footer
        ((EditText) chat.findViewById(R.id.message_text)).setText("Yes, at ten");
        chat.findViewById(R.id.send).performClick();
        // The sent message adds one row, taking the count from 3 to 4.
        waitFor(() -> messages.getAdapter().getCount() == 4);
        assertEquals(me + ":Yes, at ten;", received(bor));
        // The store now holds Bor's two messages plus Ana's reply.
        assertEquals(3, new DatabaseHandler(main).getMessageByUserIdAndNotificationType("message", bor).size());

        main.findViewById(R.id.inbox).performClick();
        // Compose opens a friend picker dialog, whose first row is tapped next.
        ShadowDialog.getLatestDialog().findViewById(R.id.compose).performClick();
        tapRow(0);   // the only friend
        NotificationMessageActivity compose = (NotificationMessageActivity) start(shadowOf(main).getNextStartedActivity());
        waitFor(() -> compose.findViewById(R.id.message_text));
        ((EditText) compose.findViewById(R.id.message_text)).setText("Hello Dana");
        compose.findViewById(R.id.send).performClick();
        // Two rows: the one sent message and the footer.
        waitFor(() -> ((ListView) compose.findViewById(R.id.list)).getAdapter().getCount() == 2);
        assertEquals(me + ":Hello Dana;", received(dana));
    }

    @Test
    public void friendAcceptedOpensProfile() throws Exception {
        signIn(newFacebookId(), "Ana Kos");
        String me = MainActivity.getCurrentUserId();
        String bor = otherUser("Bor Zupan"), cene = otherUser("Cene Vidmar");
        befriend(me, bor);
        befriend(me, cene);
        MainActivity main = relaunch();

        // Cene was befriended last, so his friend_accepted row is the newest and opens with no
        // sender given.
        Activity accepted = start(tapNotification(main, "friend_accepted", null));
        // The accepted screen forwards to the profile and finishes itself without any tap.
        Intent profile = waitForNextActivity(accepted);
        assertTrue(accepted.isFinishing());
        assertEquals(cene, profile.getStringExtra("user_id"));
        ProfileActivity p = (ProfileActivity) start(profile);
        // The expected name keeps the trailing space exactly as the profile shows it.
        assertEquals("Cene Vidmar ", text(p, R.id.nameSurname));
        // Opening removes only Cene's entry, from both the store and the in-memory list, while
        // Bor's stays.
        assertEquals(0, stored(main, "friend_accepted", cene).size());
        assertEquals(1, stored(main, "friend_accepted", bor).size());
        assertEquals(1, MainActivity.notificationsList.size());
    }

    @Test
    public void failedAnswersKeepTheNotification() throws Exception {
        signIn(newFacebookId(), "Ana Kos");
        String me = MainActivity.getCurrentUserId();
        String bor = otherUser("Bor Zupan"), cene = otherUser("Cene Vidmar");
        api("addFriend.php", "user_id", bor, "friend_id", me);
        api("postDrinkRequest.php", "user_id", cene, "friend_id", me);
        api("postMessage.php", "user_id", cene, "profile_id", me, "message_text", "Hi");
        MainActivity main = relaunch();
        // the request was answered on another device; Cene then blocks Ana
        String request = stored(main, "friend", bor).get(0).getNotificationTypeId();
        api("answerAddFriend.php", "answer", "accept", "friend_id", me, "request_id", request.split("_")[0], "user_id", bor);
        // After the block, Ana's drink answer and her message to Cene both fail on the server.
        api("postBlockUser.php", "user_id", cene, "block_id", me);

        Activity friend = start(tapNotification(main, "friend", null));
        friend.findViewById(R.id.accept).performClick();
        // The error dialog is told apart from other dialogs by its ok button.
        Dialog error = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals(main.getString(R.string.add_friend_accepted_error), ((TextView) error.findViewById(R.id.message)).getText().toString());
        // A failed accept starts no profile screen.
        assertEquals(null, shadowOf(friend).getNextStartedActivity());

        Activity drink = start(tapNotification(main, "drink", null));
        drink.findViewById(R.id.accept).performClick();
        waitFor(() -> main.getString(R.string.connection_error_try_again).equals(ShadowToast.getTextOfLatestToast()));
        // After a failed answer the screen stays open and the stored drink request is kept, so it
        // can be retried.
        assertTrue(!drink.isFinishing());
        assertEquals(1, stored(main, "drink", cene).size());

        // The earlier toast is cleared, so the wait below only passes on a toast raised by the
        // failed send.
        ShadowToast.reset();
        Activity chat = start(tapNotification(main, "message", null));
        waitFor(() -> chat.findViewById(R.id.message_text));
        ((EditText) chat.findViewById(R.id.message_text)).setText("Why?");
        chat.findViewById(R.id.send).performClick();
        waitFor(() -> main.getString(R.string.connection_error_try_again).equals(ShadowToast.getTextOfLatestToast()));
        // The failed send is not stored: only Cene's one message remains.
        assertEquals(1, new DatabaseHandler(main).getMessageByUserIdAndNotificationType("message", cene).size());
        // The friend request whose accept failed is still stored.
        assertEquals(1, stored(main, "friend", bor).size());
    }
}
