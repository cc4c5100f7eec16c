/*
 * Checks the rules by which the model classes' fromJson read server JSON. For most models every
 * listed key is required, and dropping any single key makes fromJson give null. Likes and Place
 * always give an object and leave missing fields empty or null instead. json() sets each value to
 * its own key, so a getter's result names the key it read, and allOrNothing runs every
 * one-key-missing case before the full object.
 */
package com.teltevio.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.teltevio.AppTestBase;

import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Test;

/** The fromJson rules the sync and the screens rest on. */
public class ModelParsingTest extends AppTestBase {

    /** An object with each key set to its own name. */
    private static JSONObject json(String... keys) throws Exception {
        JSONObject o = new JSONObject();
        // For example, json("a", "b") gives {"a":"a","b":"b"}.
        for (String k : keys) o.put(k, k);
        return o;
    }

    /** Parses the full object, then the object without each key in turn, which must give null. */
    private static <T> T allOrNothing(Function<JSONObject, T> parse, String... keys) throws Exception {
        // A fresh object for each key, so exactly one key is missing at a time: with 5 keys there
        // are 5 parses that must give null.
        for (String k : keys) {
            JSONObject o = json(keys);
            o.remove(k);
            // The key is the failure message, naming the key whose absence went unnoticed.
            assertNull(k, parse.apply(o));
        }
        // The full object is parsed last, and its result is returned for the getter checks.
        T full = parse.apply(json(keys));
        assertNotNull(full);
        return full;
    }

    @Test
    public void modelsWithRequiredKeysGiveNullWhenOneIsMissing() throws Exception {
        // Each model's getter is then matched against the key it should read, e.g. Feed's status
        // image height comes from image_height.
        Feed feed = allOrNothing(Feed::fromJson, "feed_id", "entity_id", "entity_type", "entity_value", "user_id",
                "subject_name", "object_id", "object_name", "image", "comment_number", "like_number", "status_image",
                "image_height", "status_is_liked", "timestamp");
        assertEquals("image_height", feed.getStatusImageHeight());
        assertEquals("is_deleted", allOrNothing(Friends::fromJson, "user_id", "name", "about", "image_url",
                "image_thumb_url", "cover_url", "is_deleted", "timestamp", "color").getIsDeleted());
        AccountSettings account = allOrNothing(AccountSettings::fromJson, "full_name", "seventy_id", "about",
                "image_url", "image_thumb_url", "cover_url", "user_id", "gender", "color", "private", "place_id",
                "notifications", "like_number", "agreement_violation");
        assertEquals("agreement_violation", account.getAgreementViolation());
        // getImePrezime reads the key ime.
        assertEquals("ime", allOrNothing(User::fromJson, "ime", "user_id", "about", "image_url", "image_thumb_url",
                "distance", "color", "cover_url", "is_friend", "lat", "lng", "place_id").getImePrezime());
        assertEquals("comment_user_id", allOrNothing(StatusComments::fromJson, "comment_text", "image_thumb_url",
                "comment_user_id").getCommentUserId());

        // a notification's server id is kept as its type id, and it always starts unseen
        Notifications n = allOrNothing(Notifications::fromJson, "entity_id", "entity_type", "entity_text",
                "object_image", "object_id");
        // The author id comes out empty, not null: nothing follows the last slash.
        assertEquals("entity_id/entity_type/0/", n.getNotificationTypeId() + "/" + n.getNotificationType() + "/"
                + n.getIsSeen() + "/" + n.getAuthorId());
        // numbers are read as their text
        assertEquals("3", Feed.fromJson(json("feed_id", "entity_id", "entity_type", "entity_value", "user_id",
                "subject_name", "object_id", "object_name", "image", "comment_number", "status_image", "image_height",
                "status_is_liked", "timestamp").put("like_number", 3)).getLikeNo());
    }

    @Test
    public void likesAndPlaceNeverGiveNull() throws Exception {
        Likes like = Likes.fromJson(json("liker_user_id", "name").put("liker_user_id", "12"));
        // Only the user id and name were given; about and image URL come back empty, not null, as
        // the empty gaps between the slashes show.
        assertEquals("12/name//", like.getUserId() + "/" + like.getName() + "/" + like.getAbout() + "/" + like.getImageUrl());

        Place place = Place.fromJson(json("place_id", "name", "address", "image_url").put("place_id", "4"));
        assertEquals("4/address", place.getPlaceId() + "/" + place.getAddress());
        // Without address there is still an object, but its place id is null, so one missing key
        // voids the place instead of the parse.
        Place bad = Place.fromJson(json("place_id", "name", "image_url"));
        assertNotNull(bad);
        assertNull(bad.getPlaceId());                    // the sync skips it
    }
}
