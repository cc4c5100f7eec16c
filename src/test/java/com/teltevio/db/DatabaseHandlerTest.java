/*
 * Exercises DatabaseHandler directly on the Robolectric application context: the account row and
 * its logged-in flag, inserts and updates of feed, friends and places keyed by their ids, the
 * newest-timestamp queries the sync sends back, and the notification queries. Rows are built
 * through the model classes' fromJson from JSON objects carrying the fields those parsers read, so
 * the tests also pin those field names.
 */
package com.teltevio.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltevio.AppTestBase;
import com.teltevio.model.AccountSettings;
import com.teltevio.model.Feed;
import com.teltevio.model.Friends;
import com.teltevio.model.Notifications;
import com.teltevio.model.Place;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The local store rules the sign-in, the sync, the home screen and the log-out go through. */
public class DatabaseHandlerTest extends AppTestBase {

    /**
     * JUnit builds a new instance per test, so each test opens its own handler, and each test's
     * first assertions expect an empty store.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    /**
     * Takes alternating keys and values; an odd number of arguments throws when the missing value
     * is read.
     */
    private static JSONObject json(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    /**
     * A status feed row whose entity id is "s" plus the feed id; only id, timestamp and like count
     * vary.
     */
    private static Feed feed(String id, String timestamp, String likes) throws Exception {
        return Feed.fromJson(json("feed_id", id, "entity_id", "s" + id, "entity_type", "status", "entity_value", "text " + id,
                "user_id", "1", "subject_name", "Ana", "object_id", "", "object_name", "", "image", "", "comment_number", "0",
                "like_number", likes, "status_image", "", "image_height", "0", "status_is_liked", "0", "timestamp", timestamp));
    }

    private static Friends friend(String id, String name, String deleted, String timestamp) throws Exception {
        return Friends.fromJson(json("user_id", id, "name", name, "about", "", "image_url", "", "image_thumb_url", "",
                "cover_url", "", "is_deleted", deleted, "timestamp", timestamp, "color", ""));
    }

    /**
     * typeId goes to entity_id and type to entity_type; objectId is what
     * updateNotificationSeenAllByUserId later matches.
     */
    private static Notifications note(String typeId, String type, String objectId) throws Exception {
        return Notifications.fromJson(json("entity_id", typeId, "entity_type", type, "entity_text", "t",
                "object_image", "", "object_id", objectId));
    }

    @Test
    public void theAccountRowDecidesWhetherSomeoneIsSignedIn() {
        assertFalse(db.checkIfUserExist());
        AccountSettings a = new AccountSettings();
        a.setUserId("7");
        a.setImePrezime("Ana");
        a.setLoggedStatus("1");
        db.addUserData(a);
        assertTrue(db.checkIfUserExist() && db.checkIfLoggedIn());
        assertEquals("7", db.getCurrentUser().getUserId());

        // Setting the flag to "0" keeps the row and its data, which is why checkIfUserExist and
        // checkIfLoggedIn now differ.
        db.setLoggedStatus("0");
        assertTrue(db.checkIfUserExist());
        assertFalse(db.checkIfLoggedIn());
        assertEquals("Ana", db.getCurrentUser().getImePrezime());
        db.DeleteAccountSettings();
        assertFalse(db.checkIfUserExist());
        assertNull(db.getCurrentUser().getLoggedStatus());     // the home screen closes on this
        // setLoggedStatus returns the number of rows it changed.
        assertEquals(0, db.setLoggedStatus("1"));                // no account row: nothing to update
        assertEquals("", db.getDeviceUUID());                    // none stored yet
    }

    @Test
    public void syncUpsertsFeedFriendsAndPlacesAndSendsBackTheNewestTimestamps() throws Exception {
        assertEquals("", db.getFeedLastTimestamp());
        // A missing row comes back as an empty object with a null id, not as null.
        assertNull(db.getFeedByFeedId("1").getFeedId());
        db.addFeed(feed("1", "2024-05-01 10:00:00", "0"));
        db.addFeed(feed("2", "2024-05-02 09:00:00", "0"));
        // Updating by feed id replaces the like count without adding a row, so the size below
        // stays 2.
        db.updateFeedByFeedId(feed("1", "2024-05-01 10:00:00", "4"));
        ArrayList<Feed> all = db.getFeed();
        assertEquals(2, all.size());
        assertEquals("2/1", all.get(0).getFeedId() + "/" + all.get(1).getFeedId());   // newest first
        assertEquals("4", db.getFeedByFeedId("1").getLikeNo());
        // The last timestamp is the greatest one stored, here the second row's.
        assertEquals("2024-05-02 09:00:00", db.getFeedLastTimestamp());

        db.addFriend(friend("20", "Tin", "0", "2024-05-03 08:00:00"));
        db.addFriend(friend("21", "Iva", "0", "2024-05-01 08:00:00"));
        db.updateFriendByFriendId(friend("21", "Iva B", "1", "2024-05-01 08:00:00"));
        // Friend 21 is marked deleted by the update, so only friend 20 is listed, while
        // getFriendByFriendId still returns the deleted row.
        assertEquals(1, db.getAllFriends().size());                // unfriended rows are not listed
        assertEquals("Iva B", db.getFriendByFriendId("21").getName());
        db.deleteFriendById("21");
        assertNull(db.getFriendByFriendId("21").getUserId());
        // With friend 21 removed, the newest friend timestamp is friend 20's, which is also the
        // later of the two.
        assertEquals("2024-05-03 08:00:00", db.getFriendsLastTimestamp());

        Place p = Place.fromJson(json("place_id", "3", "name", "Cafe", "address", "Main 1", "image_url", ""));
        assertNull(db.getPlaceByPlaceId("3").getPlaceId());
        db.addPlace(p);
        p.setName("Cafe Two");
        // The update matches on place id, so renaming keeps a single row.
        db.updatePlaceByPlaceId(p);
        assertEquals(1, db.getAllPlacesNearBy().size());
        assertEquals("Cafe Two", db.getPlaceByPlaceId("3").getName());
    }

    @Test
    public void notificationsAreListedUnseenNewestFirstAndDeletedByTypeIdAndType() throws Exception {
        db.addNotification(note("5_2_1", "friend", "2"));
        db.addNotification(note("6_2_1", "drink", "2"));
        db.addNotification(note("9", "message", "3"));
        // Deletion needs both the type id and the type to match.
        db.deleteNotificationByNotificationTypeIdAndType("5_2_1", "drink");   // another type: nothing goes
        db.deleteNotificationByNotificationTypeIdAndType("5_2_1", "friend");
        ArrayList<Notifications> left = db.getAllNotifications();
        // With no timestamps, the later added notification comes first.
        assertEquals("message/drink", left.get(0).getNotificationType() + "/" + left.get(1).getNotificationType());
        assertEquals(2, left.size());

        // Marking by "3" hides the message note, whose object_id is 3, so only the drink note is
        // still listed.
        db.updateNotificationSeenAllByUserId("3");
        assertEquals(1, db.getAllNotifications().size());
        db.DeleteAllNotifications();
        assertTrue(db.getAllNotifications().isEmpty());
    }
}
