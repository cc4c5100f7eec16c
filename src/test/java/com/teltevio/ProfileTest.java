/*
 * Drives the profile screens end to end: the comments and likes on a profile picture, the lists of
 * likers and friends, search, and another user's profile with its friend, message, request, report
 * and block actions. Each test creates users and relations on the server through the api helper,
 * signs in, and then works through dialogs. The helpers keep the dialog handling short: next polls
 * for the latest showing dialog that holds a view, confirm taps that view, and answer reads and
 * closes the result dialog. profile starts ProfileActivity and returns once the name is filled in,
 * and icon reads which drawable resource a button's background was made from.
 */
package com.teltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.MyPicturesActivity;
import com.teltevio.gui.ProfileActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A profile picture's comments and likes, profile likers, friends list, search, another user's profile. */
public class ProfileTest extends AppTestBase {

    @Test
    public void profilePictureCommentsAndLikes() throws Exception {
        // The account is created on the server before signing in with the same id, so the app
        // signs into an account that already has comments and likes.
        String fb = newFacebookId(), me = account(fb, "Ines Ivic");
        String b = otherUser("Bruno Bilic"), c = otherUser("Cvita Cvek");
        // Each user's picture is identified by its profile image url.
        String mine = image(me), theirs = image(b);
        api("postImageComment.php", "user_id", b, "image_url", mine, "comment_text", "Nice one");
        api("postImageLike.php", "user_id", b, "image_url", mine);
        api("postImageComment.php", "user_id", c, "image_url", theirs, "comment_text", "Hi");
        MainActivity home = signIn(fb, "Ines Ivic");

        home.findViewById(R.id.profileImage).performClick();                   // own picture
        // The dialog counts as open once it holds the like button.
        Dialog d = next(null, R.id.likedStatus);
        assertEquals("1 likes", text(d, R.id.likeNumber));
        assertEquals(1, ((ListView) d.findViewById(R.id.list)).getAdapter().getCount() - 2);   // header, footer
        d.findViewById(R.id.likedStatus).performClick();
        // The like takes effect when the icon changes to the liked drawable.
        waitFor(() -> icon(d.findViewById(R.id.likedStatus)) == R.drawable.statuslike);
        // The test reads liked_image from entry 1 and like_number from entry 0 of image_likes;
        // after the own like the count is "2".
        assertEquals("1", imageAnswer(me, mine).getJSONArray("image_likes").getJSONObject(1).getString("liked_image"));
        assertEquals("2", imageAnswer(me, mine).getJSONArray("image_likes").getJSONObject(0).getString("like_number"));
        ((EditText) d.findViewById(R.id.comment_text)).setText("Thanks");
        d.findViewById(R.id.send).performClick();
        // Header, footer and two comments make four rows.
        waitFor(() -> ((ListView) d.findViewById(R.id.list)).getAdapter().getCount() == 4);
        assertEquals("Thanks", imageAnswer(me, mine).getJSONArray("image_comments").getJSONObject(1)
                .getString("comment_text"));
        d.findViewById(R.id.likeNumber).performClick();                         // likers
        // The likers are the other user and the signed-in user.
        Dialog likers = next(d, R.id.list);
        assertEquals(2, ((ListView) likers.findViewById(R.id.list)).getAdapter().getCount());
        // The likers dialog is closed so the next lookups find the picture dialog's own views.
        likers.dismiss();
        d.findViewById(R.id.image).performClick();                              // full screen
        // Tapping the full-screen image closes that dialog again.
        next(d, R.id.imageView).findViewById(R.id.imageView).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ProfileActivity p = profile(home, b);                                   // another profile's picture
        p.findViewById(R.id.profileImage).performClick();
        // The own picture's dialog is excluded, so the new dialog for the other profile is found.
        Dialog pd = next(d, R.id.likedStatus);
        pd.findViewById(R.id.likedStatus).performClick();
        waitFor(() -> icon(pd.findViewById(R.id.likedStatus)) == R.drawable.statuslike);
        ((EditText) pd.findViewById(R.id.comment_text)).setText("Looking good");
        pd.findViewById(R.id.send).performClick();
        // The picture now has two comments on the server: the earlier one and the new one.
        waitFor(() -> imageAnswer(me, theirs).getJSONArray("image_comments").length() == 2);
        ListView comments = (ListView) pd.findViewById(R.id.list);
        // Position 1 is the first comment, just past the header; tapping it opens its writer's
        // profile.
        comments.performItemClick(comments.getAdapter().getView(1, null, comments), 1, 0);   // the first comment, Cvita's
        assertEquals(c, shadowOf(p).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void profileLikers() throws Exception {
        String fb = newFacebookId(), me = account(fb, "Lea Lukic");
        String b = otherUser("Boris Bakic"), c = otherUser("Cila Cukic");
        api("postProfileLike.php", "user_id", b, "profile_id", me);
        api("postProfileLike.php", "user_id", c, "profile_id", me);
        api("postProfileLike.php", "user_id", c, "profile_id", b);
        MainActivity home = signIn(fb, "Lea Lukic");

        // Two users liked the signed-in user's profile; the third like is on another profile.
        assertEquals("2", text(home, R.id.profileLikeNumber));
        home.findViewById(R.id.profileLikeNumber).performClick();
        ListView list = (ListView) next(null, R.id.list).findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 of the likers opens the first liker's profile.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ProfileActivity p = profile(shadowOf(home).getNextStartedActivity());
        assertEquals(b, p.getIntent().getStringExtra("user_id"));

        p.findViewById(R.id.profileLikeNumber).performClick();                  // a profile's like count
        // The dialog already showing is excluded, so the wait finds the profile's own likers
        // dialog.
        ListView theirs = (ListView) next(ShadowDialog.getLatestDialog(), R.id.list).findViewById(R.id.list);
        assertEquals(1, theirs.getAdapter().getCount());
        theirs.performItemClick(theirs.getAdapter().getView(0, null, theirs), 0, 0);
        // That profile has one liker, and tapping the liker opens their profile.
        assertEquals(c, shadowOf(p).getNextStartedActivity().getStringExtra("user_id"));
    }

    @Test
    public void friendsList() throws Exception {
        String fb = newFacebookId(), me = account(fb, "Fran Fabris");
        String b = otherUser("Goran Gotal"), c = otherUser("Hana Hrg");
        // Each befriend call passes the two users in a different order, and the app counts both
        // friendships.
        befriend(me, b);
        befriend(c, me);
        MainActivity home = signIn(fb, "Fran Fabris");

        assertEquals("2", text(home, R.id.friends));
        assertEquals(2, new DatabaseHandler(home).getAllFriends().size());
        home.findViewById(R.id.friends).performClick();
        ListView list = (ListView) next(null, R.id.list).findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The friend in row 1 opens a profile whose name is the row's name plus a trailing space.
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        ProfileActivity p = profile(shadowOf(home).getNextStartedActivity());
        assertEquals(((TextView) row.findViewById(R.id.row_name)).getText() + " ", text(p, R.id.nameSurname));
        assertNull(p.findViewById(R.id.private_holder));                        // a friend's profile is open
    }

    @Test
    public void search() throws Exception {
        String b = otherUser("Zdenko Trazic"), c = otherUser("Zora Trazic"), far = otherUser("Zlata Daleka");
        MainActivity home = signIn(newFacebookId(), "Jura Jelic");
        // The other users sit 0.1 of latitude, 0.2 of longitude and 2.0 of latitude away from the
        // searcher.
        api("postLocation.php", "user_id", MainActivity.getCurrentUserId(), "lat", "10.0", "lng", "10.0");
        api("postLocation.php", "user_id", b, "lat", "10.1", "lng", "10.0");
        api("postLocation.php", "user_id", c, "lat", "10.0", "lng", "10.2");
        api("postLocation.php", "user_id", far, "lat", "12.0", "lng", "10.0");
        pictureStatus(b, "Sunset at the lake");
        // A status without a picture, which does not count as a picture result.
        api("postNewStatus.php", "user_id", b, "status_text", "No picture here", "status_image_id", "");
        pictureStatus(c, "Morning run");
        pictureStatus(far, "Too far away");

        home.findViewById(R.id.search).performClick();
        Dialog search = next(null, R.id.gridView);
        GridView grid = (GridView) search.findViewById(R.id.gridView);
        // Two cells: the picture statuses of the two nearer users; the far one and the text-only
        // status are left out.
        assertEquals(2, grid.getAdapter().getCount());
        // The grid's cells are laid out only after the looper runs for a short while.
        idleFor(50);
        assertEquals(2, grid.getChildCount());                                  // both shown as cells
        // Cell 1 is the second nearer user's picture, which opens that status.
        grid.getChildAt(1).performClick();                                      // Zora's picture
        Dialog status = next(search, R.id.fullName);
        assertEquals("Zora Trazic", text(status, R.id.fullName));
        assertEquals("Morning run", text(status, R.id.status_text));
        status.dismiss();

        ((EditText) search.findViewById(R.id.status_text)).setText("trazic");   // name search
        search.findViewById(R.id.search).performClick();
        ListView people = (ListView) next(status, R.id.list).findViewById(R.id.list);
        // The name search finds the two users who share the searched surname.
        assertEquals(2, people.getAdapter().getCount());
        people.performItemClick(people.getAdapter().getView(0, null, people), 0, 0);
        // The first result opens the first user's profile.
        assertEquals(b, profile(shadowOf(home).getNextStartedActivity()).getIntent().getStringExtra("user_id"));
    }

    @Test
    public void anotherUsersProfile() throws Exception {
        String b = otherUser("Bora Babic"), c = otherUser("Cvjetko Car");
        befriend(c, b);
        api("postProfileLike.php", "user_id", c, "profile_id", b);
        api("postCheckIn.php", "user_id", b, "place_id", "2");
        MainActivity home = signIn(newFacebookId(), "Mia Maric");
        String me = MainActivity.getCurrentUserId();
        ProfileActivity p = profile(home, b);

        // The profile shows the name with a trailing space and one friend.
        assertEquals("Bora Babic ", text(p, R.id.nameSurname));
        assertEquals("1", text(p, R.id.friendNumber));
        assertEquals("Riverside Bar", text(p, R.id.place_name));                 // the name of the stored place
        // Users who are not friends see the private footer and the plain add-friend icon.
        assertNotNull(p.findViewById(R.id.private_holder));                     // not friends: private footer
        assertEquals(R.drawable.addfriend, icon(p.findViewById(R.id.addfriend_flip)));

        p.findViewById(R.id.profileLike).performClick();                        // like toggle
        // The like raises the count from 1 to 2, and the server agrees.
        waitFor(() -> text(p, R.id.profileLikeNumber).equals("2"));
        assertEquals(2, api("getProfileLikes.php", "user_id", b).getJSONArray("profile_likes").length());

        p.findViewById(R.id.friendsImage).performClick();                       // their friends
        ListView friends = (ListView) next(null, R.id.list).findViewById(R.id.list);
        // The only friend in the list opens that friend's profile.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        assertEquals(c, shadowOf(p).getNextStartedActivity().getStringExtra("user_id"));

        p.findViewById(R.id.addfriend_flip).performClick();                     // friend request
        confirm(R.id.send);
        assertEquals("Friend request sent to Bora Babic", answer());
        // After the request the friendship state is "2", and the button shows the sent icon.
        assertEquals("2", isFriend(me, b));
        assertEquals(R.drawable.addfriendsent, icon(p.findViewById(R.id.addfriend_flip)));

        p.findViewById(R.id.message_flip).performClick();                       // message
        Dialog m = next(null, R.id.message_text);
        ((EditText) m.findViewById(R.id.message_text)).setText("Hello Bora");
        m.findViewById(R.id.send).performClick();
        // The text field is cleared once the message has gone; the local database then holds it.
        waitFor(() -> ((EditText) m.findViewById(R.id.message_text)).getText().length() == 0);
        assertEquals("Hello Bora",
                new DatabaseHandler(p).getMessageByUserIdAndNotificationType("message", b).get(0).getNotificationText());
        m.findViewById(R.id.close).performClick();

        p.findViewById(R.id.drinkrequest_flip).performClick();                  // drink and meet requests
        confirm(R.id.send);
        assertEquals("Drink request sent to Bora Babic", answer());
        p.findViewById(R.id.meetrequest_flip).performClick();
        confirm(R.id.send);
        assertEquals("Meet request sent to Bora Babic", answer());
        JSONArray notes = sync(b).getJSONArray("notifications");
        // The receiver's notifications come in the order they were sent, with the message second.
        assertEquals("friend message drink meet", types(notes));
        assertEquals("Hello Bora", notes.getJSONObject(1).getString("entity_text"));

        p.findViewById(R.id.block).performClick();                              // report, an empty one first
        // The block button opens a choice; the report option leads to the report dialog.
        confirm(R.id.reportHolder);
        Dialog report = next(null, R.id.reportText);
        report.findViewById(R.id.send).performClick();
        // An empty report is not sent, and the dialog stays open.
        assertTrue(report.isShowing());
        ((EditText) report.findViewById(R.id.reportText)).setText("Spam");
        report.findViewById(R.id.send).performClick();
        assertEquals("Thank you, your report has been sent", answer());

        p.findViewById(R.id.block).performClick();                              // block
        // Blocking shows its answer, and the server lists the user as blocked.
        confirm(R.id.blockHolder);
        assertEquals("Bora Babic is blocked", answer());
        assertEquals(b, api("getBlockedUsers.php", "user_id", me).getJSONArray("blocked_users").getJSONObject(0)
                .getString("user_id"));

        p.findViewById(R.id.pictures_flip).performClick();                      // their pictures
        // Their pictures open MyPicturesActivity for that user's id.
        Intent pictures = shadowOf(p).getNextStartedActivity();
        assertEquals(MyPicturesActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals(b, pictures.getStringExtra("user_id"));
    }

    /** The friend button and the private footer follow the friendship; a failed getUser answer closes the profile. */
    @Test
    public void profileFriendStatesAndFailure() throws Exception {
        String fb = newFacebookId(), me = account(fb, "Pero Peric");
        String b = otherUser("Rok Rogic"), c = otherUser("Sara Sokac");
        befriend(me, b);
        api("postNewStatus.php", "user_id", b, "status_text", "Friends only", "status_image_id", "");
        api("postBlockUser.php", "user_id", c, "block_id", me);
        MainActivity home = signIn(fb, "Pero Peric");
        ProfileActivity p = profile(home, b);

        // A friend's profile shows the friend icon, no private footer, and their feed.
        assertEquals(R.drawable.addfriend2, icon(p.findViewById(R.id.addfriend_flip)));
        assertNull(p.findViewById(R.id.private_holder));
        ListView list = (ListView) p.findViewById(R.id.listStatus);
        View row = list.getAdapter().getView(2, null, list);                  // under the two headers: the friend's feed
        assertEquals("Friends only", ((TextView) row.findViewById(R.id.activityStatus)).getText().toString());

        api("postBlockUser.php", "user_id", b, "block_id", me);                 // a refused unfriend keeps the friend
        p.findViewById(R.id.addfriend_flip).performClick();
        confirm(R.id.send);
        assertEquals("Request not sent", answer());
        DatabaseHandler db = new DatabaseHandler(p);
        // The refused unfriend leaves the local friend and the friend icon unchanged.
        assertEquals(1, db.getAllFriends().size());
        assertEquals(R.drawable.addfriend2, icon(p.findViewById(R.id.addfriend_flip)));
        // Unblocking lets the next unfriend go through.
        api("postUnBlockUser.php", "user_id", b, "block_id", me);

        p.findViewById(R.id.addfriend_flip).performClick();                     // unfriend
        confirm(R.id.send);
        assertEquals("You and Rok Rogic are no longer friends", answer());
        // Unfriending resets the server state to "0", removes the friend and their feed from the
        // local database, and brings back the add icon and the private footer.
        assertEquals("0", isFriend(me, b));
        assertEquals(0, db.getAllFriends().size());
        assertEquals(0, db.getFeedByUserId(b).size());
        assertEquals(R.drawable.addfriend, icon(p.findViewById(R.id.addfriend_flip)));
        assertNotNull(p.findViewById(R.id.private_holder));

        ProfileActivity blocked = (ProfileActivity) start(new Intent(home, ProfileActivity.class).putExtra("user_id", c)
                .putExtra("distance", ""));
        // The other user has blocked the signed-in user, so their profile closes itself.
        waitFor(blocked::isFinishing);                                          // Sara blocked me

        // A snapshot of the running threads, so the profile's own scheduler thread can be picked
        // out below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ProfileActivity> closed = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(home, ProfileActivity.class).putExtra("user_id", b).putExtra("distance", "")).setup();
        // The scheduler thread is the new thread whose stack shows ScheduledThreadPoolExecutor.
        Thread scheduler = waitFor(() -> Thread.getAllStackTraces().entrySet().stream().filter(e -> !before.contains(e.getKey())
                && Arrays.toString(e.getValue()).contains("ScheduledThreadPoolExecutor")).map(Map.Entry::getKey).findFirst().orElse(null));
        waitFor(() -> !text(closed.get(), R.id.nameSurname).isEmpty());
        closed.destroy();                                                       // a closed profile posts no more
        // After destroy the scheduler thread ends.
        waitFor(() -> !scheduler.isAlive());
    }

    // ---------------------------------------------------------------- helpers

    /** Creates the person's account on the server before they sign in with the app; gives their user id. */
    private static String account(String facebookId, String name) throws Exception {
        // Creates the account on the server with empty image, push id and email, and returns the
        // user id from the answer.
        return api("login_facebook.php", "gender", "female", "name", name, "facebook_id", facebookId, "image", "",
                "device_type", "android", "push_id", "", "email", "").getString("user_id");
    }

    private static JSONObject sync(String user) throws Exception {
        // Asks the server for a user's notifications with empty timestamps; prvo_pokretanje is
        // sent as "false".
        return api("sync.php", "prvo_pokretanje", "false", "user_id", user, "push_id", "", "friend_timestamp", "",
                "feed_timestamp", "");
    }

    private static String types(JSONArray notes) throws Exception {
        // Joins the entity types with single spaces, for example "friend message"; an empty array
        // gives "".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < notes.length(); i++)
            s.append(i == 0 ? "" : " ").append(notes.getJSONObject(i).getString("entity_type"));
        return s.toString();
    }

    private static String image(String user) throws Exception {
        // The user's profile image url, read from the first user_data entry.
        return api("getUser.php", "user_id", user, "friend_id", user).getJSONArray("user_data").getJSONObject(0)
                .getString("image_url");
    }

    private static JSONObject imageAnswer(String viewer, String imageUrl) throws Exception {
        return api("getImageCommentsAndLikes.php", "user_id", viewer, "image_url", imageUrl);
    }

    /** Uploads a small JPEG as the user's status picture and posts a status with it. */
    private static void pictureStatus(String user, String text) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Builds a black 16x16 JPEG with ImageIO and encodes it with java.util.Base64, since no
        // Android bitmap is needed here.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String id = api("uploadImage.php", "user_id", user, "image_type", "status", "image",
                Base64.getEncoder().encodeToString(jpeg.toByteArray())).getString("image_id");
        // The status refers to the uploaded picture by its image id.
        api("postNewStatus.php", "user_id", user, "status_text", text, "status_image_id", id);
    }

    private static ProfileActivity profile(Activity from, String userId) throws Exception {
        return profile(new Intent(from, ProfileActivity.class).putExtra("user_id", userId).putExtra("distance", ""));
    }

    private static ProfileActivity profile(Intent intent) throws Exception {
        // The profile counts as loaded once its name field is filled.
        ProfileActivity p = (ProfileActivity) start(intent);
        waitFor(() -> !text(p, R.id.nameSurname).isEmpty());
        return p;
    }

    private static int icon(View v) {
        // The resource id the background drawable was created from; the tests compare it with the
        // button drawables.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The showing dialog, other than the one given, that holds the view, once it is there. */
    private static Dialog next(Dialog before, int id) throws Exception {
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a dialog that is showing, is not the excluded one and already holds the view
            // counts; otherwise the wait goes on.
            return d != null && d != before && d.isShowing() && d.findViewById(id) != null ? d : null;
        });
    }

    /** Taps the view in the dialog that holds it. */
    private static void confirm(int id) throws Exception {
        // Waits for any showing dialog that holds the view, then taps it.
        next(null, id).findViewById(id).performClick();
    }

    /** The message of the answer dialog that follows, which is then closed. */
    private static String answer() throws Exception {
        // The answer dialog is the one with an ok button; its message is read before ok closes it.
        Dialog d = next(null, R.id.ok);
        String s = text(d, R.id.message);
        d.findViewById(R.id.ok).performClick();
        return s;
    }
}
