/*
 * Each test creates its people and their activity on the server with api before signIn, so the
 * app's first sync already holds those statuses, friendships, comments and likes. The test then
 * drives the home screen and checks each outcome in up to three places: MainActivity's static
 * feedList and adapter, the local database through DatabaseHandler, and the server's own answers.
 * Dialogs are found through ShadowDialog and started activities through the activity shadow. Every
 * wait goes through waitFor so the app's background requests can finish. The last test builds rows
 * by hand and checks the adapters without the server.
 */
package com.teltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevio.adapter.LazyAdapterFeed;
import com.teltevio.adapter.LazyAdapterFeedOtherProfile;
import com.teltevio.camera.MenuActivity;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.model.Feed;
import com.teltevio.model.Notifications;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Post a status, colour status, like, comments and likers, the status behind a feed row, delete. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTest extends AppTestBase {

    /** A person known to the server before signing in: {facebook id, user id}. */
    private static String[] person(String name) throws Exception {
        // Signing the person up on the server first lets statuses made for them exist before the
        // app's first sync.
        String fb = newFacebookId();
        return new String[]{fb, api("login_facebook.php", "gender", "female", "name", name, "facebook_id", fb, "image", "",
                "device_type", "android", "push_id", "", "email", "").getString("user_id")};
    }

    /**
     * The answer carries status_id and feed_id, which the tests use to find the feed row and the
     * stored feed entry.
     */
    private static JSONObject status(String user, String text) throws Exception {
        return api("postNewStatus.php", "user_id", user, "status_text", text, "status_image_id", "");
    }

    /**
     * The server's view of a status for viewer, from which the tests read status_data,
     * status_comments and status_likes.
     */
    private static JSONObject onServer(String statusId, String viewer) throws Exception {
        return api("getStatusCommentsAndLikes.php", "status_id", statusId, "user_id", viewer);
    }

    /**
     * Finds rows by key and value rather than by position, and fails the test when none matches.
     */
    private static int index(String key, String value) {
        for (int i = 0; i < MainActivity.feedList.size(); i++)
            if (value.equals(MainActivity.feedList.get(i).get(key))) return i;
        throw new AssertionError("no feed row with " + key + "=" + value);
    }

    private static View row(String key, String value) {
        // Builds a new row view through the app's adapter with no view to recycle. Its click
        // handlers are wired as in the list, so tests can click it and read it back.
        return MainActivity.adapter.getView(index(key, value), null, MainActivity.list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int background(View parent, int id) {
        // The drawable resource the background was created from, so icons can be compared with
        // R.drawable values.
        return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The next dialog the app shows after before (progress dialogs aside). */
    private static Dialog nextDialog(Dialog before) throws Exception {
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A dialog counts only once it differs from before, is not a progress dialog and is
            // showing; passing null takes the first such dialog.
            return d != before && !(d instanceof ProgressDialog) && d.isShowing() ? d : null;
        });
    }

    /** Waits until the app's latest background answer is in (its progress dialog closed). */
    private static void answered() throws Exception {
        // Waits on whatever dialog is latest, so it must follow the click that opened the
        // request's progress dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types a comment into a comment dialog's footer and sends it; gives the toast that answers. */
    private static String comment(Dialog d, String text) throws Exception {
        // Reset first so an earlier toast can't be taken as the answer; waitFor returns as soon as
        // any toast text exists.
        ShadowToast.reset();
        ((EditText) d.findViewById(R.id.comment_text)).setText(text);
        d.findViewById(R.id.send).performClick();
        return waitFor(ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void postAStatusWithAPicture() throws Exception {
        String[] me = person("Petra Poster");
        MainActivity home = signIn(me[0], "Petra Poster");
        int before = MainActivity.feedList.size();

        // status_flip opens the new-status dialog; addPhoto then starts the image editor for a
        // result, with image_type status.
        home.findViewById(R.id.status_flip).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.addPhoto).performClick();
        IntentForResult editorStart = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("status", editorStart.intent.getStringExtra("image_type"));
        Activity editor = start(editorStart.intent);
        assertTrue(editor instanceof MenuActivity);
        editor.findViewById(R.id.pickImage).performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The picker's answer is built here: a 48 by 36 JPEG is registered under a content uri and
        // handed back as the pick result.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        editor.findViewById(R.id.saveImage).performClick();
        // Robolectric does not pass results between activities, so the editor's result code and
        // intent are given to home by hand.
        waitFor(editor::isFinishing);
        shadowOf(home).receiveResult(editorStart.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        ((EditText) d.findViewById(R.id.status_text)).setText("At the lake");
        d.findViewById(R.id.post).performClick();
        waitFor(() -> !d.isShowing());

        // The new status comes first in feedList, and the stored entry keeps the picture height,
        // 36, from the 48 by 36 bitmap.
        HashMap<String, String> first = MainActivity.feedList.get(0);
        assertEquals(before + 1, MainActivity.feedList.size());
        assertEquals("statusimage", first.get("entity_type"));
        View row = MainActivity.adapter.getView(0, null, MainActivity.list);
        assertEquals("At the lake", text(row, R.id.activityStatus));
        Feed stored = new DatabaseHandler(home).getFeedByFeedId(first.get("feed_id"));
        assertEquals("statusimage", stored.getEntityType());
        assertEquals("36", stored.getStatusImageHeight());
        // The server's status_image must equal the row's, so the row points at the uploaded
        // picture.
        JSONObject data = onServer(first.get("entity_id"), me[1]).getJSONArray("status_data").getJSONObject(0);
        assertEquals("At the lake", data.getString("status_text"));
        assertEquals(first.get("status_image"), data.getString("status_image"));

        // a second one, text only, goes on top
        home.findViewById(R.id.status_flip).performClick();
        Dialog d2 = ShadowDialog.getLatestDialog();
        ((EditText) d2.findViewById(R.id.status_text)).setText("Back home");
        d2.findViewById(R.id.post).performClick();
        waitFor(() -> !d2.isShowing());
        assertEquals("status", MainActivity.feedList.get(0).get("entity_type"));
        // A text-only status stores its text as the entity value.
        assertEquals("Back home", new DatabaseHandler(home).getFeedByFeedId(MainActivity.feedList.get(0).get("feed_id")).getEntityValue());
        assertEquals(before + 2, MainActivity.feedList.size());
    }

    @Test
    public void colourStatusCyclesAndIsStored() throws Exception {
        String[] me = person("Cora Colour");
        String viewer = otherUser("Olaf Onlooker");
        MainActivity home = signIn(me[0], "Cora Colour");
        // Each pair is the colour the server should hold after the send and the name of the string
        // the confirm dialog shows. Four clicks go green, yellow, red and back to empty.
        String[][] steps = {{"green", "relationship_set_green"}, {"yellow", "relationship_set_orange"},
                {"red", "relationship_set_red"}, {"", "relationship_none"}};
        for (String[] step : steps) {
            home.findViewById(R.id.setmuvanje).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            // Steps hold resource names, not ids, so the message is looked up with getIdentifier.
            assertEquals(home.getString(home.getResources().getIdentifier(step[1], "string", home.getPackageName())),
                    text(d, R.id.message));
            d.findViewById(R.id.send).performClick();
            // Asked from the view of a person who is not a friend.
            waitFor(() -> step[0].equals(api("getUser.php", "user_id", viewer, "friend_id", me[1])
                    .getJSONArray("user_data").getJSONObject(0).getString("color")));
            // The server can hold the colour before the app has stored it, so the test also waits
            // for the request's dialog to close.
            answered();
            assertEquals(step[0], new DatabaseHandler(home).getCurrentUser().getColor());
        }
    }

    @Test
    public void likeAStatusToggles() throws Exception {
        String[] me = person("Lea Liker");
        String friend = otherUser("Finn Friend");
        befriend(me[1], friend);
        // A status that is never liked; the final check shows that a like changes only its own
        // status.
        String run = status(friend, "Morning run").getString("status_id");
        JSONObject lunch = status(friend, "Lunch by the sea");
        MainActivity home = signIn(me[0], "Lea Liker");

        // The same click first likes (count and flag 1), then unlikes (back to 0). Each round
        // checks the row, the stored entry, feedList and the server.
        for (String liked : new String[]{"1", "0"}) {
            View row = row("entity_id", lunch.getString("status_id"));
            row.findViewById(R.id.likedStatus).performClick();
            waitFor(() -> liked.equals(text(row, R.id.likesNumber)));
            answered();
            assertEquals(liked.equals("1") ? R.drawable.statuslike : R.drawable.statuslikenot, background(row, R.id.likedStatus));
            Feed stored = new DatabaseHandler(home).getFeedByFeedId(lunch.getString("feed_id"));
            assertEquals(liked, stored.getLikeNo());
            assertEquals(liked, stored.getIsLikedStatus());
            assertEquals(liked, MainActivity.feedList.get(index("entity_id", lunch.getString("status_id"))).get("status_is_liked"));
            JSONObject server = onServer(lunch.getString("status_id"), me[1]);
            // like_number is in the first status_likes entry and liked_status in the second.
            assertEquals(liked, server.getJSONArray("status_likes").getJSONObject(0).getString("like_number"));
            assertEquals(liked, server.getJSONArray("status_likes").getJSONObject(1).getString("liked_status"));
        }
        assertEquals("0", onServer(run, me[1]).getJSONArray("status_likes").getJSONObject(0).getString("like_number"));
    }

    @Test
    public void commentsAndLikersOfAStatus() throws Exception {
        String[] me = person("Mara Reader");
        String friend = otherUser("Bo Biker"), liker = otherUser("Cleo Clapper");
        befriend(me[1], friend);
        String bike = status(friend, "New bike").getString("status_id");
        // The liker comments and likes on the server before sign-in, so the status arrives with
        // one comment and one like.
        api("postStatusComment.php", "user_id", liker, "status_id", bike, "comment_text", "Shiny!", "feed_id", "");
        api("postStatusLike.php", "status_id", bike, "user_id", liker, "feed_id", "");
        MainActivity home = signIn(me[0], "Mara Reader");

        row("entity_id", bike).findViewById(R.id.comments_ico).performClick();
        // null takes the first non-progress dialog that shows, the comments dialog.
        Dialog d = nextDialog(null);
        assertEquals("Bo Biker", text(d, R.id.fullName));
        assertEquals("New bike", text(d, R.id.status_text));
        assertEquals("1 likes", text(d, R.id.likeNumber));
        assertEquals(1, LazyAdapterFeed.adapterStatusComments.getCount());

        // A sent comment joins the open dialog's adapter at once, taking it from 1 to 2, and is
        // the server's second comment.
        assertEquals(home.getString(R.string.status_comment_sent_successfully), comment(d, "Where to?"));
        assertEquals(2, LazyAdapterFeed.adapterStatusComments.getCount());
        assertEquals("Where to?", onServer(bike, me[1]).getJSONArray("status_comments").getJSONObject(1).getString("comment_text"));
        ListView comments = d.findViewById(R.id.list);
        comments.performItemClick(null, comments.getCount() - 1, 0);   // the footer row has no comment behind it
        assertNull(shadowOf(home).getNextStartedActivity());

        // Tapping the like count opens a second dialog whose list fills only once the likers'
        // request answers, hence the wait on its count.
        d.findViewById(R.id.likeNumber).performClick();
        Dialog likers = nextDialog(d);
        ListView list = likers.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The liker's id is in the profile intent; starting it by hand shows their name once the
        // profile has loaded.
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(liker, profile.getStringExtra("user_id"));
        Activity p = start(profile);
        assertTrue(p instanceof ProfileActivity);
        waitFor(() -> "Cleo Clapper".equals(text(p.getWindow().getDecorView(), R.id.nameSurname).trim()));
    }

    @Test
    public void theStatusBehindACommentOrLikeRow() throws Exception {
        String[] me = person("Nora Owner");
        String friend = otherUser("Dan Commenter"), other = otherUser("Eva Author");
        befriend(me[1], friend);
        String mine = status(me[1], "My garden").getString("status_id");
        String hers = status(other, "Her kitchen").getString("status_id");
        api("postStatusComment.php", "user_id", friend, "status_id", mine, "comment_text", "Lovely roses", "feed_id", "");
        api("postStatusLike.php", "status_id", hers, "user_id", friend, "feed_id", "");
        MainActivity home = signIn(me[0], "Nora Owner");

        // The friend's comment on the signed-in person's status: the row names the status owner
        // and offers delete, because that owner is the viewer.
        View commented = row("entity_type", "statuscomment");
        assertEquals("Nora Owner's status", text(commented, R.id.statusOwner));
        assertEquals(View.VISIBLE, commented.findViewById(R.id.delete).getVisibility());
        commented.findViewById(R.id.statusOwner).performClick();
        Dialog d = nextDialog(null);
        // Lets the dialog lay out so that its width is known.
        idleFor(50);
        assertTrue(d.getWindow().getDecorView().getWidth() > 300);   // the dialog's minimum width: its texts show whole
        assertEquals("My garden", text(d, R.id.status_text));
        assertEquals("Nora Owner", text(d, R.id.fullName));
        assertEquals(home.getString(R.string.status_comment_sent_successfully), comment(d, "Thank you!"));
        assertEquals(2, onServer(mine, me[1]).getJSONArray("status_comments").length());
        ListView comments = d.findViewById(R.id.list);
        comments.performItemClick(null, comments.getCount() - 1, 0);   // the footer row has no comment behind it
        assertNull(shadowOf(home).getNextStartedActivity());
        d.findViewById(R.id.close).performClick();

        // A like on another author's status names that author and offers no delete, since the
        // viewer owns neither the like nor the status.
        View liked = row("entity_type", "statuslike");
        assertEquals("Eva Author's status", text(liked, R.id.statusOwner));
        assertEquals(View.GONE, liked.findViewById(R.id.delete).getVisibility());
        liked.findViewById(R.id.userImage).performClick();             // the liker's picture: the liker's profile
        assertEquals(friend, shadowOf(home).getNextStartedActivity().getStringExtra("user_id"));
        liked.findViewById(R.id.statusOwner).performClick();
        Dialog d2 = nextDialog(d);
        assertEquals("Her kitchen", text(d2, R.id.status_text));
        assertEquals("1 likes", text(d2, R.id.likeNumber));
        d2.findViewById(R.id.close).performClick();

        // the comment's notification opens the same status and is cleared
        home.findViewById(R.id.notifications).performClick();
        Dialog list = nextDialog(d2);
        // Scans the shared notificationsList for the first statuscomment entry; with none, the
        // loop ends in an index error.
        int at = 0;
        while (!MainActivity.notificationsList.get(at).get("type").equals("statuscomment")) at++;
        ((ListView) list.findViewById(R.id.list)).performItemClick(null, at, 0);
        Dialog d3 = nextDialog(list);
        assertEquals("My garden", text(d3, R.id.status_text));
        // Only friend_accepted notifications remain stored, so the comment notification was
        // removed when it was opened.
        for (Notifications n : new DatabaseHandler(home).getAllNotifications()) assertEquals("friend_accepted", n.getNotificationType());
    }

    @Test
    public void deleteOwnFeedItem() throws Exception {
        String[] me = person("Ivan Tidy");
        JSONObject keep = status(me[1], "Keep this"), drop = status(me[1], "Typo here"), also = status(me[1], "Typo again");
        MainActivity home = signIn(me[0], "Ivan Tidy");
        assertEquals(3, MainActivity.feedList.size());

        // two deletes in quick succession: each takes its own row
        for (JSONObject gone : new JSONObject[]{drop, also}) {
            row("feed_id", gone.getString("feed_id")).findViewById(R.id.delete).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.delete_feed_promt), text(confirm, R.id.message));
            // The send button confirms. Deletes run in the background, which is why the list size
            // is awaited below.
            confirm.findViewById(R.id.send).performClick();
        }
        waitFor(() -> MainActivity.feedList.size() == 1);
        assertEquals(keep.getString("feed_id"), MainActivity.feedList.get(0).get("feed_id"));
        DatabaseHandler db = new DatabaseHandler(home);
        // A deleted entry reads back as an object with a null feed id, not as null.
        assertNull(db.getFeedByFeedId(drop.getString("feed_id")).getFeedId());
        assertNull(db.getFeedByFeedId(also.getString("feed_id")).getFeedId());
        assertEquals(1, db.getFeed().size());
        // On the server the status itself is gone, not only its feed entry, and the sync lists a
        // single feed entry.
        assertFalse(onServer(drop.getString("status_id"), me[1]).has("status_data"));
        assertEquals(1, api("sync.php", "user_id", me[1]).getJSONArray("feed").length());
    }

    @Test
    public void failedAnswersChangeNothing() throws Exception {
        String[] me = person("Kim Careful");
        String friend = otherUser("Gus Gone");
        befriend(me[1], friend);
        JSONObject gone = status(friend, "Soon deleted");
        String stays = status(friend, "Still here").getString("status_id");
        MainActivity home = signIn(me[0], "Kim Careful");

        // an empty status is refused: the dialog stays open and the feed as it was
        home.findViewById(R.id.status_flip).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The server refuses an empty status, and the app answers with its connection error toast.
        d.findViewById(R.id.post).performClick();
        waitFor(() -> home.getString(R.string.connection_error_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        assertEquals(2, MainActivity.feedList.size());
        d.dismiss();

        // a like on a status its author has deleted meanwhile: count, icon and store stay
        api("deleteFeed.php", "feed_id", gone.getString("feed_id"));
        View row = row("entity_id", gone.getString("status_id"));
        row.findViewById(R.id.likedStatus).performClick();
        answered();
        assertEquals("0", text(row, R.id.likesNumber));
        assertEquals(R.drawable.statuslikenot, background(row, R.id.likedStatus));
        assertEquals("0", new DatabaseHandler(home).getFeedByFeedId(gone.getString("feed_id")).getIsLikedStatus());

        // an empty comment is not sent
        row("entity_id", stays).findViewById(R.id.comments_ico).performClick();
        Dialog comments = nextDialog(d);
        // A comment of one space counts as empty: the failure toast appears, and both the dialog's
        // adapter and the server stay at 0 comments.
        assertEquals(home.getString(R.string.status_comment_sent_unsuccessfully), comment(comments, " "));
        assertEquals(0, LazyAdapterFeed.adapterStatusComments.getCount());
        assertEquals(0, onServer(stays, me[1]).getJSONArray("status_comments").length());
    }

    /**
     * Only type, user, object, time and liked vary; a checkin row's object_name is a place name,
     * every other row's a person's name.
     */
    private static HashMap<String, String> feed(String type, String user, String object, String time, String liked) {
        HashMap<String, String> m = new HashMap<>();
        // For example, feed("status", me, "", t, "1") gives feed_id status1, entity_id 9, two
        // likes and zero comments.
        String[] kv = {"feed_id", type + "1", "entity_id", "9", "entity_type", type, "entity_value", "Hello", "user_id", user,
                "subject_name", "Ann", "object_id", object, "object_name", type.equals("checkin") ? "Harbour" : "Ben",
                "image", "", "comment_no", "0", "like_no", "2", "status_image", "", "status_is_liked", liked, "timestamp", time};
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void feedRowsFollowTheirEntityType() throws Exception {
        MainActivity a = signIn(newFacebookId(), "Rae Rows");
        // other is "0", used in these rows as a different person's id than me.
        String me = MainActivity.getCurrentUserId(), other = "0";
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis(), min = 60000;
        // Times are 5 minutes, 3 hours and 2 days back, in the yyyy-MM-dd HH:mm:ss form; rows
        // whose time is not checked leave it empty.
        ArrayList<HashMap<String, String>> rows = new ArrayList<>(Arrays.asList(
                feed("status", me, "", f.format(now - 5 * min), "1"), feed("status", other, "", f.format(now - 3 * 60 * min), "0"),
                feed("statuscomment", other, me, f.format(now - 2 * 24 * 60 * min), ""), feed("statuslike", other, other, "", ""),
                feed("checkin", me, "3", "", ""), feed("statusimage", other, "", "", "")));
        LazyAdapterFeed adapter = new LazyAdapterFeed(a, rows);
        ListView parent = new ListView(a);
        View[] v = new View[rows.size()];
        for (int i = 0; i < v.length; i++) v[i] = adapter.getView(i, null, parent);

        // Both status rows share type 0; statuscomment, statuslike, checkin and statusimage get 1
        // to 4.
        assertEquals(Arrays.asList(0, 0, 1, 2, 3, 4), Arrays.asList(adapter.getItemViewType(0), adapter.getItemViewType(1),
                adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4), adapter.getItemViewType(5)));
        assertEquals("Hello", text(v[0], R.id.activityStatus));
        assertEquals("Ben's status", text(v[2], R.id.statusOwner));
        assertEquals("Ben's status", text(v[3], R.id.statusOwner));
        assertEquals("Harbour", text(v[4], R.id.place));
        assertTrue(v[5].findViewById(R.id.image) != null);
        // liked icon from status_is_liked; the time as a short "ago"
        assertEquals(R.drawable.statuslike, background(v[0], R.id.likedStatus));
        assertEquals(R.drawable.statuslikenot, background(v[1], R.id.likedStatus));
        // Under an hour shows minutes, under a day hours, after that days; for example, 3 × 60
        // minutes back reads "3h ago".
        assertEquals("5m ago", text(v[0], R.id.time));
        assertEquals("3h ago", text(v[1], R.id.time));
        assertEquals("2d ago", text(v[2], R.id.time));
        // delete only for the author (status, check-in) or the owner of the status (comment, like rows)
        int[] delete = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < v.length; i++) assertEquals("row " + i, delete[i], v[i].findViewById(R.id.delete).getVisibility());
        // a profile like or an unknown type: an empty row, of a type the list can recycle, in both feeds
        rows.add(feed("profilelike", other, me, "", ""));
        rows.add(feed("hot", other, me, "", ""));
        // Only the two added rows, indexes 6 and 7, are checked, through both adapters over the
        // same rows list.
        for (BaseAdapter feed : new BaseAdapter[]{adapter, new LazyAdapterFeedOtherProfile(a, rows)})
            for (int i = 6; i < rows.size(); i++) {
                assertTrue(feed.getItemViewType(i) < feed.getViewTypeCount());
                assertTrue(feed.getView(i, null, parent) != null);
            }
    }
}
