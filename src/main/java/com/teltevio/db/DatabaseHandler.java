/*
 * Keeps a local SQLite cache of the app's users nearby, places, statuses, check-ins, the signed-in
 * account, friends, notifications, friend requests and the feed, one table for each. Each data
 * method gets a handle from getWritableDatabase or getReadableDatabase and runs one statement or
 * query. Query results are turned into model objects, either by column position or by
 * getColumnIndex. Lookups that expect one row return a newly built, empty model instead of null
 * when nothing matches. The settings table holds two kinds of row: account rows, and device-UUID
 * rows written separately. Raising DATABASE_VERSION wipes everything, because onUpgrade drops all
 * nine tables and builds them again.
 */
package com.teltevio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teltevio.model.AccountSettings;
import com.teltevio.model.CheckedIn;
import com.teltevio.model.Feed;
import com.teltevio.model.Friends;
import com.teltevio.model.Notifications;
import com.teltevio.model.Place;
import com.teltevio.model.Request;
import com.teltevio.model.Settings;
import com.teltevio.model.StatusModel;
import com.teltevio.model.User;

import java.util.ArrayList;

/**
 * One helper owns the whole schema. It keeps no open handle in a field: every method asks
 * SQLiteOpenHelper for the database, and the helper reopens it on demand after a method has closed
 * it.
 */
@SuppressWarnings("ALL")
public class DatabaseHandler extends SQLiteOpenHelper {


    // Database Version
    private static final int DATABASE_VERSION = 34;

    // Database Name
    private static final String DATABASE_NAME = "teltevio";

    // Table Names
    private static final String TABLE_USERS_NEAR_BY = "users_near_by";
    private static final String TABLE_PLACES = "places";
    private static final String TABLE_STATUSES = "statuses";
    private static final String TABLE_REQUESTS = "requests";
    private static final String TABLE_CHECKEDIN = "checkedin";
    private static final String TABLE_FRIENDS = "friends";
    private static final String TABLE_NOTIFICATIONS = "notifications";
    private static final String TABLE_FEED = "feed";
    private static final String TABLE_SETTINGS = "settings";
    private static final String TABLE_IMAGES = "images";

    // Columns
    private static final String PLACE_ID = "place_id";

// Table users_near_by columns
    private static final String USERS_NEAR_BY_USER_ID = "user_id";
    private static final String USERS_NEAR_BY_USER_NAME = "name";
    private static final String USERS_NEAR_BY_USER_DISTANCE = "distance";
    private static final String USERS_NEAR_BY_LAT = "lat";
    private static final String USERS_NEAR_BY_LNG = "lng";
    private static final String USERS_NEAR_BY_IMG = "img";
    private static final String USERS_NEAR_BY_IS_FRIEND = "is_friend";
    private static final String USERS_NEAR_BY_ABOUT = "about";

    //// Table places columns
    private static final String PLACE_NAME = "name";
    private static final String PLACE_ADDRESS = "address";
    private static final String PLACE_IMAGE = "image_url";

    //// Table status columns
    private static final String STATUS_ID = "status_id";
    public static final String IMAGE_ID = "image_id";
    private static final String STATUS_TEXT = "status_text";
    private static final String STATUS_USER_ID = "user_id";
    private static final String STATUS_IS_DELETED = "is_deleted";

    //// Table checked in columns
    private static final String CHECKEDIN_USER_ID = "user_id";
    private static final String CHECKEDIN_PLACE_ID = "place_id";
    private static final String CHECKEDIN_TIMESTAMP = "timestamp";
    private static final String CHECKEDIN_ID = "checked_id";
    private static final String CHECKEDIN_NAME = "name";
    private static final String CHECKEDIN_ABOUT = "about";
    private static final String CHECKEDIN_USER_IMAGE = "image_url";

    //// Table friends columns
    private static final String FRIEND_USER_ID = "user_id";
    private static final String FRIEND_NAME = "name";
    private static final String FRIEND_DISTANCE = "distance";
    private static final String FRIEND_COLOR = "color";
    private static final String FRIEND_IMAGE_URL = "image_url";
    private static final String FRIEND_IMAGE_THUMB_URL = "image_thumb";
    private static final String FRIEND_COVER_URL = "cover_url";
    private static final String FRIEND_ABOUT = "about";
    private static final String FRIEND_IS_DELETED = "is_deleted";
    private static final String FRIEND_REQUEST_STATUS = "request_status";
    private static final String FRIEND_TIMESTAMP = "timestamp";

//// Table notifications columns
    private static final String NOIFICATION_IS_DELETED = "is_deleted";
    /**
     * _id is the only typed key in the schema. Declared INTEGER PRIMARY KEY, it aliases the rowid,
     * so an insert that omits it gets an id from SQLite, normally one above the current largest.
     */
    private static final String NOTIFICATION_ID = "_id";
    private static final String NOTIFICATION_TYPE_ID = "notification_id";
    private static final String NOTIFICATION_TYPE = "notification_type";
    private static final String NOTIFICATION_TEXT = "notification_text";
    private static final String NOTIFICATION_OBJECT_IMAGE = "user_image";
    private static final String NOTIFICATION_OBJECT_ID = "object_id";
    /**
     * addNotification never puts this column, so it stays NULL until updateNotificationById writes
     * it.
     */
    private static final String NOTIFICATION_ACCPETED = "accepted";
    /**
     * getAllNotifications keeps only rows whose value is not '1'.
     * updateNotificationSeenAllByUserId is the one place here that sets it to '1'.
     */
    private static final String NOTIFICATION_IS_SEEN = "is_seen";
    private static final String NOTIFICATION_AUTHOR_ID = "author_id";

    //// Table feed columns
    private static final String FEED_ID = "feed_id";
    private static final String FEED_ENTITY_ID = "entity_id";
    private static final String FEED_ENTITY_TYPE = "entity_type";
    private static final String FEED_ENTITY_VALUE = "entity_value";
    private static final String FEED_USER_ID = "user_id";
    private static final String FEED_STATUS_IMAGE = "status_image";
    private static final String FEED_STATUS_IMAGE_HEIGHT = "image_height";
    private static final String FEED_SUBJECT_NAME = "subject_name";
    private static final String FEED_OBJECT_NAME = "object_name";
    private static final String FEED_TIMESTAMP = "timestamp";
    private static final String FEED_USER_IMAGE = "image";
    private static final String FEED_COMMENT_NO = "comment_number";
    private static final String FEED_LIKE_NO = "like_number";
    private static final String FEED_STATUS_IS_LIKED = "status_is_liked";
    private static final String FEED_OBJECT_ID = "object_id";

    //// Table user data columns

    private static final String USER_DATA_USER_ID = "user_id";
    private static final String USER_DATA_IME_PREZIME = "ime_prezime";
    private static final String USER_DATA_EMAIL = "email";
    private static final String USER_DATA_COVER = "cover";
    private static final String USER_DATA_SEVENTY_ID = "seventy_id";
    /**
     * checkIfLoggedIn reads "0" or NULL as logged out and any other text as logged in.
     * setLoggedStatus and updateAccountData write it.
     */
    private static final String USER_DATA_LOGGED_STATUS = "logged_status";
    private static final String USER_DATA_TIMESTAMP = "timestamp";
    private static final String USER_DATA_SLIKA = "slika";
    private static final String USER_DATA_SLIKA_THUMB = "image_thumb";
    private static final String USER_DATA_COLOR = "color";
    private static final String USER_DATA_ABOUT = "about";
    private static final String USER_DATA_CHECKED_IN_PLACE_ID = "place_id";
    private static final String USER_DATA_NOTIFICATIONS = "notifications";
    private static final String USER_DATA_PRIVATE = "private";
    private static final String USER_DATA_GENDER = "gender";
    /**
     * This lives in the settings table, but only addDeviceUUID writes it, and it does so as a row
     * of its own. addUserData, updateAccountData and setLoggedStatus leave it NULL in account
     * rows.
     */
    private static final String SETTINGS_DEVICEUUID = "deviceuuid";
    private static final String USER_LIKE_NUMBER = "like_number";

 //// Table requests columns
    private static final String REQUEST_ID = "_id";
    private static final String REQUEST_FRIEND_ID = "friend_id";
    private static final String REQUEST_STATUS = "request_status";

    //// Table images columns
    public static final String IMAGE_USER_ID = "user_id";
    public static final String IMAGE_URL = "author_id";

    /**
     * The null CursorFactory selects the default cursors. SQLiteOpenHelper does not open or create
     * the file until the first getWritableDatabase or getReadableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The settings table has no key column, so nothing limits it to one row. Account rows from
        // addUserData and UUID rows from addDeviceUUID can sit side by side.
        String CREATE_SETTINGS_TABLE = "CREATE TABLE if not exists " + TABLE_SETTINGS + "("
                + USER_DATA_USER_ID + " TEXT,"
                + USER_DATA_IME_PREZIME + " TEXT,"
                + USER_DATA_SLIKA + " TEXT,"
                + USER_DATA_SLIKA_THUMB + " TEXT,"
                + USER_DATA_CHECKED_IN_PLACE_ID + " TEXT,"
                + USER_DATA_COLOR + " TEXT,"
                + USER_DATA_SEVENTY_ID + " TEXT,"
                + USER_DATA_COVER + " TEXT,"
                + USER_DATA_ABOUT + " TEXT,"
                + USER_DATA_NOTIFICATIONS + " TEXT,"
                + USER_DATA_PRIVATE + " TEXT,"
                + USER_DATA_GENDER + " TEXT,"
                + USER_LIKE_NUMBER + " TEXT,"
                + SETTINGS_DEVICEUUID + " TEXT,"
                + USER_DATA_LOGGED_STATUS + " TEXT" + ")";

        // This table has no key or uniqueness. Inserting the same user twice gives two rows, and a
        // refresh is done by DeleteUsersNearBy followed by fresh inserts.
        String CREATE_USERS_NEARBY_TABLE = "CREATE TABLE if not exists " + TABLE_USERS_NEAR_BY + "("
                + USERS_NEAR_BY_USER_ID + " TEXT,"
                + USERS_NEAR_BY_USER_NAME + " TEXT,"
                + USERS_NEAR_BY_USER_DISTANCE + " TEXT,"
                + USERS_NEAR_BY_LAT + " TEXT,"
                + USERS_NEAR_BY_LNG + " TEXT,"
                + USERS_NEAR_BY_ABOUT + " TEXT,"
                + USERS_NEAR_BY_IS_FRIEND + " TEXT,"
                + USERS_NEAR_BY_IMG + " TEXT" + ")";

        // Places also have no uniqueness. addPlace with an existing place_id adds a second row,
        // while updatePlaceByPlaceId rewrites every row carrying that id.
        String CREATE_PLACES_TABLE = "CREATE TABLE if not exists " + TABLE_PLACES + "("
                + PLACE_ID + " TEXT,"
                + PLACE_NAME + " TEXT,"
                + PLACE_ADDRESS + " TEXT,"
                + PLACE_IMAGE + " TEXT"+ ")";

        String CREATE_STATUSES_TABLE = "CREATE TABLE if not exists " + TABLE_STATUSES + "("
                + STATUS_ID + " TEXT,"
                + STATUS_TEXT + " TEXT,"
                + STATUS_USER_ID + " TEXT,"
                + STATUS_IS_DELETED + " TEXT" + ")";

        // CREATE column order differs from the SELECT lists further down. Readers use explicit
        // column lists or getColumnIndex, so reordering these lines does not shift any read.
        String CREATE_CHECKEDIN_TABLE = "CREATE TABLE if not exists " + TABLE_CHECKEDIN + "("
                + CHECKEDIN_ID + " TEXT,"
                + CHECKEDIN_USER_ID + " TEXT,"
                + CHECKEDIN_PLACE_ID + " TEXT,"
                + CHECKEDIN_TIMESTAMP + " TEXT,"
                + CHECKEDIN_NAME + " TEXT,"
                + CHECKEDIN_ABOUT + " TEXT,"
                + CHECKEDIN_USER_IMAGE + " TEXT"+ ")";


        // request_status exists here, but addFriend and updateFriendByFriendId never put it. It
        // stays NULL unless written elsewhere.
        String CREATE_FRIENDS_TABLE = "CREATE TABLE if not exists " + TABLE_FRIENDS + "("
                + FRIEND_USER_ID + " TEXT,"
                + FRIEND_DISTANCE + " TEXT,"
                + FRIEND_COLOR + " TEXT,"
                + FRIEND_IMAGE_URL + " TEXT,"
                + FRIEND_IMAGE_THUMB_URL + " TEXT,"
                + FRIEND_ABOUT + " TEXT,"
                + FRIEND_TIMESTAMP + " TEXT,"
                + FRIEND_NAME + " TEXT,"
                + FRIEND_REQUEST_STATUS + " TEXT,"
                + FRIEND_IS_DELETED + " TEXT,"
                + FRIEND_COVER_URL + " TEXT" + ")";

        // This is the only table with a typed key. Every other table is all TEXT with no
        // constraints.
        String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE if not exists " + TABLE_NOTIFICATIONS + "("
                + NOTIFICATION_ID + " INTEGER PRIMARY KEY,"
                + NOTIFICATION_TYPE_ID + " TEXT,"
                + NOTIFICATION_TYPE + " TEXT,"
                + NOTIFICATION_TEXT + " TEXT,"
                + NOTIFICATION_OBJECT_IMAGE + " TEXT,"
                + NOTIFICATION_OBJECT_ID + " TEXT,"
                + NOTIFICATION_AUTHOR_ID + " TEXT,"
                + NOTIFICATION_ACCPETED + " TEXT,"
                + NOTIFICATION_IS_SEEN + " TEXT,"
                + NOIFICATION_IS_DELETED+ " TEXT" +  ")";

        // Nothing makes feed_id unique. getFeed's DISTINCT collapses only rows that match in every
        // selected column.
        String CREATE_FEED_TABLE = "CREATE TABLE if not exists " + TABLE_FEED + "("
                + FEED_ID + " TEXT,"
                + FEED_ENTITY_TYPE + " TEXT,"
                + FEED_USER_ID + " TEXT,"
                + FEED_ENTITY_ID + " TEXT,"
                + FEED_OBJECT_NAME + " TEXT,"
                + FEED_SUBJECT_NAME + " TEXT,"
                + FEED_TIMESTAMP + " TEXT,"
                + FEED_USER_IMAGE + " TEXT,"
                + FEED_COMMENT_NO + " TEXT,"
                + FEED_LIKE_NO + " TEXT,"
                + FEED_OBJECT_ID + " TEXT,"
                + FEED_STATUS_IMAGE + " TEXT,"
                + FEED_STATUS_IMAGE_HEIGHT + " TEXT,"
                + FEED_STATUS_IS_LIKED + " TEXT,"
                + FEED_ENTITY_VALUE + " TEXT" + ")";

        // Rows are matched by friend_id in both updateRequestByFriendId and getRequestByFriendId,
        // not by this _id.
        String CREATE_REQUEST_TABLE = "CREATE TABLE if not exists " + TABLE_REQUESTS + "("
                + REQUEST_ID + " TEXT,"
                + REQUEST_FRIEND_ID + " TEXT,"
                + REQUEST_STATUS + " TEXT" + ")";

            // IF NOT EXISTS lets onUpgrade call this method again right after its drops without
            // error. No table references another, so the creation order carries no meaning.
            db.execSQL(CREATE_SETTINGS_TABLE);
            db.execSQL(CREATE_USERS_NEARBY_TABLE);
            db.execSQL(CREATE_PLACES_TABLE);
            db.execSQL(CREATE_STATUSES_TABLE);
            db.execSQL(CREATE_CHECKEDIN_TABLE);
            db.execSQL(CREATE_FRIENDS_TABLE);
            db.execSQL(CREATE_NOTIFICATIONS_TABLE);
            db.execSQL(CREATE_FEED_TABLE);
            db.execSQL(CREATE_REQUEST_TABLE);

    }

    /**
     * oldVersion and newVersion are ignored, so every upgrade path is a full wipe. IF EXISTS keeps
     * each DROP from failing when a table is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTINGS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS_NEAR_BY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLACES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUSES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECKEDIN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FRIENDS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEED);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUESTS);

        // Create tables again
        onCreate(db);
    }

    /*
     * ==============================Functions for table Map Users==========================
     * */

    // Inserting new user near by
    public void addUserNearBy(User u) {
        // No key stops duplicates, so repeated calls for one user id store several rows that
        // getAllUsersNearBy returns together. The row id or -1 that insert returns is discarded.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(USERS_NEAR_BY_USER_ID, u.getUserId());
        c.put(USERS_NEAR_BY_USER_NAME, u.getImePrezime());
        c.put(USERS_NEAR_BY_USER_DISTANCE, u.getDistance());
        c.put(USERS_NEAR_BY_ABOUT, u.getAbout());
        c.put(USERS_NEAR_BY_LAT, u.getLat());
        c.put(USERS_NEAR_BY_LNG, u.getLng());
        c.put(USERS_NEAR_BY_IMG, u.getSlika());
        c.put(USERS_NEAR_BY_IS_FRIEND, u.getIsFriend());
        // Inserting Row
        db.insert(TABLE_USERS_NEAR_BY, null, c);
        db.close();
    }

    public ArrayList<User> getAllUsersNearBy() {
        ArrayList<User> reportList = new ArrayList<>();
        // The loop reads by position, so indexes 0 to 7 follow this SELECT list, not the CREATE
        // order. For example, about is index 6 here but the sixth column in the table. Distance is
        // TEXT, so DESC compares strings: '9' comes before '10'.
        String selectQuery = "SELECT " + USERS_NEAR_BY_USER_ID
        + "," + USERS_NEAR_BY_USER_NAME
        + "," + USERS_NEAR_BY_USER_DISTANCE
        + "," + USERS_NEAR_BY_LAT
        + "," + USERS_NEAR_BY_LNG
        + "," + USERS_NEAR_BY_IMG
        + "," + USERS_NEAR_BY_ABOUT
        + "," + USERS_NEAR_BY_IS_FRIEND
        + " FROM " + TABLE_USERS_NEAR_BY + " ORDER BY "+USERS_NEAR_BY_USER_DISTANCE+" DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // finally closes the cursor even if a getter throws partway. The database handle is closed
        // only after the try block completes normally.
        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                // The do-while runs only after moveToFirst has found a row, so an empty table
                // yields an empty list, never null.
                do {
                    User u = new User();
                    u.setUserId(c.getString(0));
                    u.setImePrezime(c.getString(1));
                    u.setDistance(c.getString(2));
                    u.setLat(c.getString(3));
                    u.setLng(c.getString(4));
                    u.setSlika(c.getString(5));
                    u.setAbout(c.getString(6));
                    u.setIsFriend(c.getString(7));
                    reportList.add(u);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return reportList;
    }

    // getting the nearest users near by, up to the given number
    public ArrayList<User> getXUsersNearBy(int number) {
        ArrayList<User> reportList = new ArrayList<>();
        // number is concatenated straight into LIMIT. 0 returns an empty list, and SQLite treats a
        // negative LIMIT as no limit. ASC on TEXT distance compares strings, so distances '2',
        // '15' and '7' with number 3 come back as '15', '2', '7'.
        String selectQuery = "SELECT " + USERS_NEAR_BY_USER_ID
        + "," + USERS_NEAR_BY_USER_NAME
        + "," + USERS_NEAR_BY_USER_DISTANCE
        + "," + USERS_NEAR_BY_LAT
        + "," + USERS_NEAR_BY_LNG
        + "," + USERS_NEAR_BY_IMG
        + "," + USERS_NEAR_BY_ABOUT
        + "," + USERS_NEAR_BY_IS_FRIEND
        + " FROM " + TABLE_USERS_NEAR_BY + " ORDER BY "+USERS_NEAR_BY_USER_DISTANCE+" ASC LIMIT "+number;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {
                    User u = new User();
                    u.setUserId(c.getString(0));
                    u.setImePrezime(c.getString(1));
                    u.setDistance(c.getString(2));
                    u.setLat(c.getString(3));
                    u.setLng(c.getString(4));
                    u.setSlika(c.getString(5));
                    u.setAbout(c.getString(6));
                    u.setIsFriend(c.getString(7));
                    reportList.add(u);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return reportList;
    }

    // Updating single user near by
    public int updateNearByUserByUserId(User u) {
        // is_friend is not in these values, so the stored flag keeps its old value. The returned
        // count covers every row with this user id, and duplicates are all rewritten.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(USERS_NEAR_BY_USER_ID, u.getUserId());
        c.put(USERS_NEAR_BY_USER_NAME, u.getImePrezime());
        c.put(USERS_NEAR_BY_USER_DISTANCE, u.getDistance());
        c.put(USERS_NEAR_BY_ABOUT, u.getAbout());
        c.put(USERS_NEAR_BY_LAT, u.getLat());
        c.put(USERS_NEAR_BY_LNG, u.getLng());
        c.put(USERS_NEAR_BY_IMG, u.getSlika());


        return db.update(TABLE_USERS_NEAR_BY, c, USERS_NEAR_BY_USER_ID + " = ?",
                new String[] { String.valueOf(u.getUserId()) });

    }

    public void DeleteUsersNearBy(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row. The method does not report how many rows it
        // removed.
        db.delete(TABLE_USERS_NEAR_BY, null, null);
        db.close();
    }





    /*
     * ==============================Functions for table Places==========================
     * */


    // Inserting new place
    public void addPlace(Place p) {
        // Each call appends a row. Use updatePlaceByPlaceId to change a place that is already
        // stored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(PLACE_ID, p.getPlaceId());
        c.put(PLACE_ADDRESS, p.getAddress());
        c.put(PLACE_NAME, p.getName());
        c.put(PLACE_IMAGE, p.getImageUrl());
        db.insert(TABLE_PLACES, null, c);
        db.close();
    }

    public ArrayList<Place> getAllPlacesNearBy() {
        ArrayList<Place> reportList = new ArrayList<>();
        // With no WHERE or ORDER BY, this returns every stored place in the order SQLite scans
        // them. No location filtering happens here.
        String selectQuery = "SELECT " + PLACE_ID
                + "," + PLACE_NAME
                + "," + PLACE_ADDRESS
                + "," + PLACE_IMAGE
                + " FROM " + TABLE_PLACES + " ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {
                    Place place= new Place();
                    place.setPlaceId(c.getString(0));
                    place.setName(c.getString(1));
                    place.setAddress(c.getString(2));
                    place.setImageUrl(c.getString(3));
                    reportList.add(place);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return reportList;
    }

    // Getting place by place id
    public Place getPlaceByPlaceId(String placeId) {
        // String.valueOf turns a null id into the text "null", which matches only a row storing
        // that exact text. A miss returns a blank Place, never null.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_PLACES + " where "+PLACE_ID +" = ?",
                new String[] { String.valueOf(placeId) });

        Place place = new Place();

        try {
            // Only the first matching row is read. On a hit, the return inside try still runs
            // finally, which closes the cursor, while db.close below runs only on the miss path.
            if (c.moveToFirst()) {

                place.setPlaceId(c.getString(c.getColumnIndex(PLACE_ID)));
                place.setName(c.getString(c.getColumnIndex(PLACE_NAME)));
                place.setAddress(c.getString(c.getColumnIndex(PLACE_ADDRESS)));
                place.setImageUrl(c.getString(c.getColumnIndex(PLACE_IMAGE)));
                return place;
            }
        } finally {
            c.close();
        }
        db.close();

        return place;
    }

    // Updating place by place id
    public int updatePlaceByPlaceId(Place place) {
        // All four columns are rewritten, including place_id itself. The WHERE uses that same id,
        // so a place cannot be renamed to a new id this way. The method returns 0 when nothing
        // matches.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(PLACE_ID, place.getPlaceId());
        c.put(PLACE_NAME, place.getName());
        c.put(PLACE_IMAGE, place.getImageUrl());
        c.put(PLACE_ADDRESS, place.getAddress());


        return db.update(TABLE_PLACES, c, PLACE_ID + " = ?",
                new String[] { String.valueOf(place.getPlaceId()) });

    }

    /**
     * This clears the whole places table, and the handle is left to the helper.
     */
    public void DeleteAllPlaces(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_PLACES,null,null);
    }

    /*
     * ==============================Functions for table Statuses==========================
     * */


    // Inserting new status
    public void addStatus(StatusModel s) {
        // is_deleted is stored as given. None of the status readers filter on it.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(STATUS_ID, s.getStatusId());
        c.put(STATUS_TEXT, s.getText());
        c.put(STATUS_USER_ID, s.getUserId());
        c.put(STATUS_IS_DELETED, s.getIsDeleted());
        db.insert(TABLE_STATUSES, null, c);
        db.close();
    }

    /**
     * Rows marked deleted are returned as well. Callers must check getIsDeleted themselves.
     */
    public ArrayList<StatusModel> getAllStatus() {
        ArrayList<StatusModel> reportList = new ArrayList<>();
        String selectQuery = "SELECT " + STATUS_ID
                + "," + STATUS_TEXT
                + "," + STATUS_USER_ID
                + "," + STATUS_IS_DELETED
                + " FROM " + TABLE_STATUSES + " ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {
                    StatusModel status= new StatusModel();
                    status.setStatusId(c.getString(0));
                    status.setText(c.getString(1));
                    status.setUserId(c.getString(2));
                    status.setIsDeleted(c.getString(3));
                    reportList.add(status);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return reportList;
    }

    /**
     * The user id is bound as a parameter, not concatenated. The result includes every status for
     * the user, deleted ones too, in unspecified order.
     */
    public ArrayList<StatusModel> getStatusByUserId(String userId) {
        ArrayList<StatusModel> reportList = new ArrayList<>();
        String selectQuery = "SELECT " + STATUS_ID
                + "," + STATUS_TEXT
                + "," + STATUS_USER_ID
                + "," + STATUS_IS_DELETED
                + " FROM " + TABLE_STATUSES + " where "+STATUS_USER_ID+" = ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(userId) });

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {
                    StatusModel status= new StatusModel();
                    status.setStatusId(c.getString(0));
                    status.setText(c.getString(1));
                    status.setUserId(c.getString(2));
                    status.setIsDeleted(c.getString(3));
                    reportList.add(status);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return reportList;
    }

    // Getting status by status id
    public StatusModel getStatusByStatusId(String statusId) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_STATUSES + " where "+STATUS_ID +" = ?",
                new String[] { String.valueOf(statusId) });

        StatusModel status = new StatusModel();

        try {
            // A fresh cursor starts before the first row, so moveToNext lands on row one just as
            // moveToFirst would. Any later matches for the same status id are ignored.
            if (c.moveToNext()) {
                status.setStatusId(c.getString(c.getColumnIndex(STATUS_ID)));
                status.setUserId(c.getString(c.getColumnIndex(STATUS_USER_ID)));
                status.setText(c.getString(c.getColumnIndex(STATUS_TEXT)));
                status.setIsDeleted(c.getString(c.getColumnIndex(STATUS_IS_DELETED)));
                return status;
            }
        } finally {
            c.close();
        }

        db.close();
        return status;
    }


    /*
     * ==============================Functions for table CheckedIn==========================
     * */

    // Inserting new checked in user
    public void addCheckIn(CheckedIn u) {
        // Every field of the CheckedIn is stored, including timestamp. No uniqueness applies, so
        // one user can appear at a place more than once.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c = new ContentValues();
        c.put(CHECKEDIN_ID, u.getCheckedInId());
        c.put(CHECKEDIN_USER_ID, u.getUserId());
        c.put(CHECKEDIN_PLACE_ID, u.getPlaceId());
        c.put(CHECKEDIN_NAME, u.getName());
        c.put(CHECKEDIN_ABOUT, u.getAbout());
        c.put(CHECKEDIN_USER_IMAGE, u.getImageUrl());
        c.put(CHECKEDIN_TIMESTAMP, u.getTimestamp());

        db.insert(TABLE_CHECKEDIN, null, c);
        db.close();
    }

    public ArrayList<CheckedIn> getAllCheckedInByPlaceId(String placeId) {
        ArrayList<CheckedIn> reportList = new ArrayList<>();
        // The indexes in the loop follow this list: the image is index 3 and the timestamp index
        // 4, although the CREATE statement puts them in a different order.
        String selectQuery = "SELECT " + CHECKEDIN_ID
                + "," + CHECKEDIN_USER_ID
                + "," + CHECKEDIN_PLACE_ID
                + "," + CHECKEDIN_USER_IMAGE
                + "," + CHECKEDIN_TIMESTAMP
                + "," + CHECKEDIN_NAME
                + "," + CHECKEDIN_ABOUT
                + " FROM " + TABLE_CHECKEDIN + " where "+CHECKEDIN_PLACE_ID+" = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(placeId) });

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {

                    CheckedIn checked = new CheckedIn();
                    checked.setCheckedInId(c.getString(0));
                    checked.setUserId(c.getString(1));
                    checked.setPlaceId(c.getString(2));
                    checked.setImageUrl(c.getString(3));
                    checked.setTimestamp(c.getString(4));
                    checked.setName(c.getString(5));
                    checked.setAbout(c.getString(6));
                    reportList.add(checked);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return reportList;
    }

    // Getting checked in by place id
    public CheckedIn getCheckInByPlaceId(String placeId) {
        // Returns only the first check-in the cursor yields for the place, and SQLite does not fix
        // which one that is without ORDER BY. getAllCheckedInByPlaceId returns the full set.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_CHECKEDIN + " where "+CHECKEDIN_PLACE_ID +" = ?",
                new String[] { String.valueOf(placeId) });

        CheckedIn checked = new CheckedIn();

        try {
            if (c.moveToNext()) {
                checked.setCheckedInId(c.getString(c.getColumnIndex(CHECKEDIN_ID)));
                checked.setUserId(c.getString(c.getColumnIndex(CHECKEDIN_USER_ID)));
                checked.setName(c.getString(c.getColumnIndex(CHECKEDIN_NAME)));
                checked.setAbout(c.getString(c.getColumnIndex(CHECKEDIN_ABOUT)));
                checked.setPlaceId(c.getString(c.getColumnIndex(CHECKEDIN_PLACE_ID)));
                checked.setImageUrl(c.getString(c.getColumnIndex(CHECKEDIN_USER_IMAGE)));
                checked.setTimestamp(c.getString(c.getColumnIndex(CHECKEDIN_TIMESTAMP)));
                return checked;
            }
        } finally {
            c.close();
        }
        db.close();

        return checked;
    }

    // Deleting all checked ins
    public void DeleteAllCheckedIns(){
        // Removes every check-in for every place at once.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CHECKEDIN,null,null);
    }

    // Updating checked in by checked in id
    public int updateCheckedInByCheckedInId(CheckedIn u) {
        // timestamp is absent from these values, so an update keeps the stored timestamp. All rows
        // with the same checked_id are rewritten.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(CHECKEDIN_ID, u.getCheckedInId());
        c.put(CHECKEDIN_USER_ID, u.getUserId());
        c.put(CHECKEDIN_NAME, u.getName());
        c.put(CHECKEDIN_ABOUT, u.getAbout());
        c.put(CHECKEDIN_PLACE_ID, u.getPlaceId());
        c.put(CHECKEDIN_USER_IMAGE, u.getImageUrl());


        return db.update(TABLE_CHECKEDIN, c, CHECKEDIN_ID + " = ?",
                new String[] { String.valueOf(u.getCheckedInId()) });

    }

    /*
     * ==============================Functions for table Settings==========================
     * */

    // Inserting new user data
    public void addUserData(AccountSettings userData) {
        // Each call adds a new account row rather than replacing one, and deviceuuid is left NULL
        // in it. A thrown SQLException is swallowed, and the -1 insert returns on failure is
        // ignored, so the caller cannot tell whether the row was written.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues ud = new ContentValues();
        ud.put(USER_DATA_IME_PREZIME, userData.getImePrezime());
        ud.put(USER_DATA_SLIKA, userData.getSlika());
        ud.put(USER_DATA_SLIKA_THUMB, userData.getSlikaThumb());
        ud.put(USER_DATA_USER_ID, userData.getUserId());
        ud.put(USER_DATA_COLOR, userData.getColor());
        ud.put(USER_DATA_LOGGED_STATUS, userData.getLoggedStatus());
        ud.put(USER_DATA_SEVENTY_ID, userData.getTeltevioId());
        ud.put(USER_DATA_CHECKED_IN_PLACE_ID, userData.getCheckedInPlaceId());
        ud.put(USER_DATA_COVER, userData.getCover());
        ud.put(USER_DATA_ABOUT, userData.getAbout());
        ud.put(USER_DATA_NOTIFICATIONS, userData.getNotifications());
        ud.put(USER_DATA_GENDER, userData.getGender());
        ud.put(USER_DATA_PRIVATE, userData.getPrivate());
        ud.put(USER_LIKE_NUMBER, userData.getLikeNumber());
        try {
            db.insert(TABLE_SETTINGS, null, ud);
        } catch (SQLException e) {

        }
        db.close();
    }

    // set logged status
    public int setLoggedStatus(String loggedStatus) {
        // This rebuilds the whole row from getCurrentUser and changes only logged_status. If no
        // account is stored, the user id is null and String.valueOf turns it into the text "null".
        // The WHERE then matches nothing and 0 is returned. getCurrentUser closes the database when
        // it finds no row, so it is read before the database is opened for the update.
        AccountSettings userData = getCurrentUser();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues ud = new ContentValues();
        ud.put(USER_DATA_IME_PREZIME, userData.getImePrezime());
        ud.put(USER_DATA_SLIKA, userData.getSlika());
        ud.put(USER_DATA_SLIKA_THUMB, userData.getSlikaThumb());
        ud.put(USER_DATA_USER_ID, userData.getUserId());
        ud.put(USER_DATA_COLOR, userData.getColor());
        // logged_status is the only value taken from the argument. The other thirteen columns are
        // written back exactly as getCurrentUser read them, so the rest of the row is unchanged.
        ud.put(USER_DATA_LOGGED_STATUS, loggedStatus);
        ud.put(USER_DATA_SEVENTY_ID, userData.getTeltevioId());
        ud.put(USER_DATA_CHECKED_IN_PLACE_ID, userData.getCheckedInPlaceId());
        ud.put(USER_DATA_COVER, userData.getCover());
        ud.put(USER_DATA_ABOUT, userData.getAbout());
        ud.put(USER_DATA_NOTIFICATIONS, userData.getNotifications());
        ud.put(USER_DATA_PRIVATE, userData.getPrivate());
        ud.put(USER_DATA_GENDER, userData.getGender());
        ud.put(USER_LIKE_NUMBER, userData.getLikeNumber());

        return db.update(TABLE_SETTINGS, ud, USER_DATA_USER_ID + " = ?",
                new String[] { String.valueOf(userData.getUserId()) });
    }

    // Updating single user data
    public int updateAccountData(AccountSettings d) {
        // All fourteen account columns are overwritten, so fields left null in the argument become
        // NULL in the table. A return of 0 means no row has this user id, and nothing is inserted
        // in that case.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues ud = new ContentValues();
        ud.put(USER_DATA_IME_PREZIME, d.getImePrezime());
        ud.put(USER_DATA_SLIKA, d.getSlika());
        ud.put(USER_DATA_SLIKA_THUMB, d.getSlikaThumb());
        ud.put(USER_DATA_LOGGED_STATUS, d.getLoggedStatus());
        ud.put(USER_DATA_USER_ID, d.getUserId());
        ud.put(USER_DATA_COLOR, d.getColor());
        ud.put(USER_DATA_SEVENTY_ID, d.getTeltevioId());
        ud.put(USER_DATA_CHECKED_IN_PLACE_ID, d.getCheckedInPlaceId());
        ud.put(USER_DATA_COVER, d.getCover());
        ud.put(USER_DATA_ABOUT, d.getAbout());
        ud.put(USER_DATA_NOTIFICATIONS, d.getNotifications());
        ud.put(USER_DATA_PRIVATE, d.getPrivate());
        ud.put(USER_DATA_GENDER, d.getGender());
        ud.put(USER_LIKE_NUMBER, d.getLikeNumber());

        // The WHERE uses the same user id being written, so this method can only refresh an
        // existing row and never moves a row to a new id.
        return db.update(TABLE_SETTINGS, ud, USER_DATA_USER_ID + " = ?",
                new String[] { String.valueOf(d.getUserId()) });
    }

    // Getting single user data by user id
    public AccountSettings getAccountDataById(String userId) {
        // Unlike getCurrentUser, this copies neither slika nor image_thumb into the result. Those
        // fields stay at whatever a new AccountSettings holds.
        SQLiteDatabase db = this.getReadableDatabase();
        AccountSettings ud =  new AccountSettings();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_SETTINGS
                + " WHERE " + USER_DATA_USER_ID + " = ?", new String[] { String.valueOf(userId) });

        try {
            if (c.moveToNext()) {

                ud.setUserId(c.getString(c.getColumnIndex(USER_DATA_USER_ID)));
                ud.setImePrezime(c.getString(c.getColumnIndex(USER_DATA_IME_PREZIME)));
                ud.setLoggedStatus(c.getString(c.getColumnIndex( USER_DATA_LOGGED_STATUS)));
                ud.setColor(c.getString(c.getColumnIndex(USER_DATA_COLOR)));
                ud.setTeltevioId(c.getString(c.getColumnIndex(USER_DATA_SEVENTY_ID)));
                ud.setCheckedInPlaceId(c.getString(c.getColumnIndex(USER_DATA_CHECKED_IN_PLACE_ID)));
                ud.setCover(c.getString(c.getColumnIndex(USER_DATA_COVER)));
                ud.setAbout(c.getString(c.getColumnIndex(USER_DATA_ABOUT)));
                ud.setNotifications(c.getString(c.getColumnIndex(USER_DATA_NOTIFICATIONS)));
                ud.setPrivate(c.getString(c.getColumnIndex(USER_DATA_PRIVATE)));
                ud.setGender(c.getString(c.getColumnIndex(USER_DATA_GENDER)));
                ud.setLikeNumber(c.getString(c.getColumnIndex(USER_LIKE_NUMBER)));
                return ud;
            }
        } finally {
            c.close();
        }
        db.close();

        return ud;

    }

    // Getting current user data
    public AccountSettings getCurrentUser() {
        // No WHERE clause selects an account. The first row the cursor yields is used, and because
        // addDeviceUUID stores rows in this same table, that row can carry only deviceuuid and
        // leave every account field null.
        SQLiteDatabase db = this.getReadableDatabase();
        AccountSettings ud =  new AccountSettings();
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_SETTINGS
                + " DESC LIMIT 1", null );

        try {
            // Every one of the fourteen account columns is copied here. setLoggedStatus relies on
            // this, since it writes them all back.
            if (c.moveToFirst()) {

                ud.setUserId(c.getString(c.getColumnIndex(USER_DATA_USER_ID)));
                ud.setImePrezime(c.getString(c.getColumnIndex(USER_DATA_IME_PREZIME)));
                ud.setLoggedStatus(c.getString(c.getColumnIndex( USER_DATA_LOGGED_STATUS)));
                ud.setSlika(c.getString(c.getColumnIndex(USER_DATA_SLIKA)));
                ud.setSlikaThumb(c.getString(c.getColumnIndex(USER_DATA_SLIKA_THUMB)));
                ud.setColor(c.getString(c.getColumnIndex(USER_DATA_COLOR)));
                ud.setTeltevioId(c.getString(c.getColumnIndex(USER_DATA_SEVENTY_ID)));
                ud.setCheckedInPlaceId(c.getString(c.getColumnIndex(USER_DATA_CHECKED_IN_PLACE_ID)));
                ud.setCover(c.getString(c.getColumnIndex(USER_DATA_COVER)));
                ud.setAbout(c.getString(c.getColumnIndex(USER_DATA_ABOUT)));
                ud.setNotifications(c.getString(c.getColumnIndex(USER_DATA_NOTIFICATIONS)));
                ud.setPrivate(c.getString(c.getColumnIndex(USER_DATA_PRIVATE)));
                ud.setGender(c.getString(c.getColumnIndex(USER_DATA_GENDER)));
                ud.setLikeNumber(c.getString(c.getColumnIndex(USER_LIKE_NUMBER)));
                return ud;

            }
        } finally {
            c.close();
        }

        db.close();
        return ud;

    }

    /*
* ==============================Functions for table friends==========================
* */
    // Adding friend
    public void addFriend(Friends f) {
        // request_status is not written and stays NULL. If getIsDeleted returns null, the stored
        // NULL also keeps the row out of getAllFriends, because NULL != '1' is not true in SQL.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c = new ContentValues();
        c.put(FRIEND_USER_ID, f.getUserId());
        c.put(FRIEND_NAME, f.getName());
        c.put(FRIEND_DISTANCE, f.getDistance());
        c.put(FRIEND_COLOR, f.getColor());
        c.put(FRIEND_IMAGE_URL, f.getImageUrl());
        c.put(FRIEND_IMAGE_THUMB_URL, f.getImageThumb());
        c.put(FRIEND_COVER_URL, f.getCoverUrl());
        c.put(FRIEND_ABOUT, f.getAbout());
        c.put(FRIEND_IS_DELETED, f.getIsDeleted());
        c.put(FRIEND_TIMESTAMP, f.getTimestamp());

        // Inserting Row
        db.insert(TABLE_FRIENDS, null, c);
        db.close(); // Closing database connection
    }

    // Updating single friend
    public int updateFriendByFriendId(Friends f) {
        // The row is found by user_id. The values are the same set addFriend writes, so
        // request_status is never touched here either.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c = new ContentValues();
        c.put(FRIEND_USER_ID, f.getUserId());
        c.put(FRIEND_NAME, f.getName());
        c.put(FRIEND_DISTANCE, f.getDistance());
        c.put(FRIEND_COLOR, f.getColor());
        c.put(FRIEND_IMAGE_URL, f.getImageUrl());
        c.put(FRIEND_IMAGE_THUMB_URL, f.getImageThumb());
        c.put(FRIEND_COVER_URL, f.getCoverUrl());
        c.put(FRIEND_ABOUT, f.getAbout());
        c.put(FRIEND_IS_DELETED, f.getIsDeleted());
        c.put(FRIEND_TIMESTAMP, f.getTimestamp());

        // updating row
        return db.update(TABLE_FRIENDS, c, FRIEND_USER_ID + " = ?",new String[] { String.valueOf(f.getUserId()) });
    }

    // getting friend by friend id
    public Friends getFriendByFriendId(String friendId) {

        // distance is not copied back into the result. A miss returns a blank Friends object.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_FRIENDS + " WHERE "+FRIEND_USER_ID+" = ?",
                new String[] { String.valueOf(friendId) });

        Friends f= new Friends();

        try {
            if (c.moveToNext()) {
                f.setUserId(c.getString(c.getColumnIndex(FRIEND_USER_ID)));
                f.setName(c.getString(c.getColumnIndex(FRIEND_NAME)));
                f.setColor(c.getString(c.getColumnIndex(FRIEND_COLOR)));
                f.setImageUrl(c.getString(c.getColumnIndex(FRIEND_IMAGE_URL)));
                f.setImageThumb(c.getString(c.getColumnIndex(FRIEND_IMAGE_THUMB_URL)));
                f.setCoverUrl(c.getString(c.getColumnIndex(FRIEND_COVER_URL)));
                f.setAbout(c.getString(c.getColumnIndex(FRIEND_ABOUT)));
                f.setIsDeleted(c.getString(c.getColumnIndex(FRIEND_IS_DELETED)));
                f.setTimestamp(c.getString(c.getColumnIndex(FRIEND_TIMESTAMP)));
                return f;
            }
        } finally {
            c.close();
        }

        db.close();

        return f;
    }

    // Deleting a friend
    public void deleteFriendById(String friendId) {
        // getReadableDatabase normally returns the same writable object as getWritableDatabase,
        // which is why a DELETE can run through it. The id is bound as a parameter.
        SQLiteDatabase db = this.getReadableDatabase();


        db.execSQL("DELETE FROM " + TABLE_FRIENDS + " where "+FRIEND_USER_ID+" = ?",
                new Object[] { String.valueOf(friendId) });
        db.close();

    }

    // getting all friends
    public ArrayList<Friends> getAllFriends() {
        ArrayList<Friends> reportList = new ArrayList<>();
        // is_deleted != '1' drops rows marked '1' and also rows where it is NULL. Names sort DESC
        // by string comparison, so Z comes before A. request_status is selected at index 8 but
        // never read, which puts the timestamp at index 9.
        String selectQuery = "SELECT " + FRIEND_USER_ID
                + "," + FRIEND_NAME
                + "," + FRIEND_COLOR
                + "," + FRIEND_IMAGE_URL
                + "," + FRIEND_IMAGE_THUMB_URL
                + "," + FRIEND_COVER_URL
                + "," + FRIEND_ABOUT
                + "," + FRIEND_IS_DELETED
                + "," + FRIEND_REQUEST_STATUS
                + "," + FRIEND_TIMESTAMP
                + " FROM " + TABLE_FRIENDS + " WHERE "+FRIEND_IS_DELETED+" !='1' ORDER BY "+ FRIEND_NAME+" DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {
                    Friends f = new Friends();
                    f.setUserId(c.getString(0));
                    f.setName(c.getString(1));
                    f.setColor(c.getString(2));
                    f.setImageUrl(c.getString(3));
                    f.setImageThumb(c.getString(4));
                    f.setCoverUrl(c.getString(5));
                    f.setAbout(c.getString(6));
                    f.setIsDeleted(c.getString(7));
                    f.setTimestamp(c.getString(9));
                    // A row with a NULL user_id is skipped, so the list can be shorter than the
                    // number of rows the query returned.
                    if(f.getUserId() != null){
                        reportList.add(f);
                    }

                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return reportList;
    }

    // Deleting all friends
    public void DeleteAllFriends(){
        // Removes all friend rows, including those marked deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_FRIENDS,null,null);
    }

    // Deleting all notifications
    public void DeleteAllNotifications(){
        // Removes every notification, both seen and unseen. Later inserts still get _id values
        // from SQLite's rowid rules.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NOTIFICATIONS,null,null);
    }

    /*
    ==============================Functions for table notifications==========================
    * */

    // add notification
    public void addNotification(Notifications n) {
        // _id is omitted so SQLite assigns it, and accepted is left NULL. A null getIsSeen stores
        // NULL, which getAllNotifications then filters out.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c = new ContentValues();
        c.put(NOTIFICATION_TYPE_ID, n.getNotificationTypeId());
        c.put(NOTIFICATION_TYPE, n.getNotificationType());
        c.put(NOTIFICATION_TEXT, n.getNotificationText());
        c.put(NOTIFICATION_OBJECT_IMAGE, n.getObjectImage());
        c.put(NOTIFICATION_OBJECT_ID, n.getObjectId());
        c.put(NOTIFICATION_AUTHOR_ID, n.getAuthorId());
        c.put(NOTIFICATION_IS_SEEN, n.getIsSeen());
        c.put(NOIFICATION_IS_DELETED, n.getIsDeleted());

        db.insert(TABLE_NOTIFICATIONS, null, c);
        db.close(); // Closing database connection
    }


    // getting all notification
    public ArrayList<Notifications> getAllNotifications(){
        ArrayList<Notifications> notifList = new ArrayList<>();
        // Since _id is the primary key, each GROUP BY group holds exactly one row, so the grouping
        // and DISTINCT merge nothing. Only rows whose is_seen is neither '1' nor NULL come back,
        // newest _id first.
        String selectQuery = "SELECT DISTINCT "
                + NOTIFICATION_ID
                + "," + NOTIFICATION_TYPE_ID
                + "," + NOTIFICATION_TYPE
                + "," + NOTIFICATION_TEXT
                + "," + NOTIFICATION_OBJECT_IMAGE
                + "," + NOTIFICATION_OBJECT_ID
                + " FROM " + TABLE_NOTIFICATIONS + " "
                + " WHERE "+NOTIFICATION_IS_SEEN+" !='1' "
                + "GROUP BY "+ NOTIFICATION_ID+","+NOTIFICATION_TYPE_ID
                + " ORDER BY "+NOTIFICATION_ID+" DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {
                    Notifications n = new Notifications();
                    // _id is an integer column, so getInt reads it directly. The author, accepted
                    // and deleted fields are not loaded.
                    n.setId(c.getInt(0));
                    n.setNotificationTypeId(c.getString(1));
                    n.setNotificationType(c.getString(2));
                    n.setNotificationText(c.getString(3));
                    n.setObjectImage(c.getString(4));
                    n.setObjectId(c.getString(5));
                    notifList.add(n);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return notifList;
    }

    // getting inbox
    public ArrayList<Notifications> getInbox(String loggedUserId){
        ArrayList<Notifications> notifList = new ArrayList<>();
        // Keeps message rows not written by loggedUserId, where a NULL author also fails the !=
        // test. GROUP BY object_id leaves one row per object_id, with the other columns taken from
        // some row in that group. The groups are then ordered by that row's _id, newest first.
        String selectQuery = "SELECT DISTINCT "+ NOTIFICATION_OBJECT_ID+" , "
                + NOTIFICATION_ID
                + "," + NOTIFICATION_TYPE_ID
                + "," + NOTIFICATION_TYPE
                + "," + NOTIFICATION_TEXT
                + "," + NOTIFICATION_OBJECT_IMAGE
                + "," + NOTIFICATION_OBJECT_ID
                + " FROM " + TABLE_NOTIFICATIONS + " "
                + " WHERE "+NOTIFICATION_TYPE+" "+" "+" = 'message'"
                + " AND "+NOTIFICATION_AUTHOR_ID+" "+" " +"!= ?"
                + " GROUP BY "+ NOTIFICATION_OBJECT_ID + " "
                + " ORDER BY "+NOTIFICATION_ID+" DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(loggedUserId) });

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {
                    Notifications n = new Notifications();
                    // Reading starts at index 1 because index 0 holds the extra leading object_id.
                    // The same value is read again from index 6.
                    n.setId(c.getInt(1));
                    n.setNotificationTypeId(c.getString(2));
                    n.setNotificationType(c.getString(3));
                    n.setNotificationText(c.getString(4));
                    n.setObjectImage(c.getString(5));
                    n.setObjectId(c.getString(6));
                    notifList.add(n);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return notifList;
    }

    // get notification by id
    public Notifications getNotificationById(int notificationId) {
        SQLiteDatabase db = this.getReadableDatabase();

        // The int is embedded as quoted text like '5'. The INTEGER affinity of _id converts it
        // back to a number before comparing, so the row still matches. A miss returns a blank
        // Notifications.
        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NOTIFICATIONS + " where "+NOTIFICATION_ID+" = '"+ notificationId +"'", null);

        Notifications n = new Notifications();
        try {
            if (c.moveToFirst()) {
                n.setId(c.getInt(c.getColumnIndex(NOTIFICATION_ID)));
                n.setNotificationTypeId(c.getString(c.getColumnIndex(NOTIFICATION_TYPE_ID)));
                n.setNotificationType(c.getString(c.getColumnIndex(NOTIFICATION_TYPE)));
                n.setNotificationText(c.getString(c.getColumnIndex(NOTIFICATION_TEXT)));
                n.setObjectImage(c.getString(c.getColumnIndex(NOTIFICATION_OBJECT_IMAGE)));
                n.setObjectId(c.getString(c.getColumnIndex(NOTIFICATION_OBJECT_ID)));
                return n;
            }
        } finally {
            c.close();
        }
        db.close();
        return n;
    }

    // get notification by notification type id and type
    public Notifications getNotificationByTypeIdAndType(String dataId, String type) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NOTIFICATIONS
                + " where "+NOTIFICATION_TYPE_ID+" = ?"
                + " AND "+NOTIFICATION_TYPE+" = ?",
                new String[] { String.valueOf(dataId), String.valueOf(type) });

        Notifications n = new Notifications();
        try {
            // Only the first match is read. Because this branch does not return early, db.close
            // runs on both the hit and the miss path.
            if (c.moveToFirst()) {
                // _id is read as text and parsed back to an integer. It always holds an integer
                // here, so the parse succeeds.
                n.setId(Integer.valueOf(c.getString(c.getColumnIndex(NOTIFICATION_ID))));
                n.setNotificationTypeId(c.getString(c.getColumnIndex(NOTIFICATION_TYPE_ID)));
                n.setNotificationType(c.getString(c.getColumnIndex(NOTIFICATION_TYPE)));
                n.setNotificationText(c.getString(c.getColumnIndex(NOTIFICATION_TEXT)));
                n.setObjectId(c.getString(c.getColumnIndex(NOTIFICATION_OBJECT_ID)));
                n.setObjectImage(c.getString(c.getColumnIndex(NOTIFICATION_OBJECT_IMAGE)));
                n.setAccepted(c.getString(c.getColumnIndex(NOTIFICATION_ACCPETED)));
                n.setIsSeen(c.getString(c.getColumnIndex(NOTIFICATION_IS_SEEN)));
                n.setIsDeleted(c.getString(c.getColumnIndex(NOIFICATION_IS_DELETED)));
            }
        } finally {
            c.close();
        }
        db.close();
        return n;
    }

    // get messages by userId
    public ArrayList<Notifications> getMessageByUserIdAndNotificationType(String notificationType, String objectId){
        ArrayList<Notifications> reportList = new ArrayList<>();
        // Selects one conversation: rows of the given type for one object_id, oldest _id first.
        // LIMIT 99 caps it, so with 150 rows only the 99 lowest _id values return. _id is not
        // selected, so each result's id is never set.
        String selectQuery = "SELECT "
                + NOTIFICATION_TYPE_ID
                + "," + NOTIFICATION_TYPE
                + "," + NOTIFICATION_TEXT
                + "," + NOTIFICATION_OBJECT_ID
                + "," + NOTIFICATION_OBJECT_IMAGE
                + "," + NOTIFICATION_ACCPETED
                + "," + NOTIFICATION_IS_SEEN
                + "," + NOIFICATION_IS_DELETED
                + "," + NOTIFICATION_AUTHOR_ID
                + " FROM " + TABLE_NOTIFICATIONS + " "
                + "WHERE "+NOTIFICATION_TYPE+" = ?"
                + " AND "+NOTIFICATION_OBJECT_ID+" "+" = ?"
                + " ORDER BY "+NOTIFICATION_ID+" ASC LIMIT 99";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery,
                new String[] { String.valueOf(notificationType), String.valueOf(objectId) });

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {
                    Notifications n = new Notifications();
                    n.setNotificationTypeId(c.getString(0));
                    n.setNotificationType(c.getString(1));
                    n.setNotificationText(c.getString(2));
                    n.setObjectId(c.getString(3));
                    n.setObjectImage(c.getString(4));
                    n.setAccepted(c.getString(5));
                    n.setIsSeen(c.getString(6));
                    n.setIsDeleted(c.getString(7));
                    n.setAuthorId(c.getString(8));
                    reportList.add(n);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return reportList;
    }

    // delete notification by type and userId
    public void deleteNotificationByNotificationTypeAndUserId(String notification_type, String user_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The second placeholder is compared with object_id, and user_id fills it. Every
        // notification of that type for that object is removed. The handle is left open for the
        // helper.
        db.execSQL("DELETE FROM "+TABLE_NOTIFICATIONS+ " WHERE "+NOTIFICATION_TYPE+" = ?"
                + " AND "+NOTIFICATION_OBJECT_ID+" "+" = ?",
                new Object[] { String.valueOf(notification_type), String.valueOf(user_id) });
        return;
    }

    // delete notification by type and type id
    public void deleteNotificationByNotificationTypeIdAndType(String type_id, String notification_type) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The parameters arrive as type id then type, but the array lists type first because that
        // is the placeholder order in the SQL. Keep the two in step if the WHERE clause changes.
        db.execSQL("DELETE FROM "+TABLE_NOTIFICATIONS
                + " WHERE "+NOTIFICATION_TYPE+" = ?"
                + " AND "+NOTIFICATION_TYPE_ID+" "+" = ?",
                new Object[] { String.valueOf(notification_type), String.valueOf(type_id) });
        return;
    }

    // mark all notifications for the user id as seen
    public void updateNotificationSeenAllByUserId(String userId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Marks every row with this object_id as seen, whatever its type. getAllNotifications then
        // skips them.
        db.execSQL("UPDATE " + TABLE_NOTIFICATIONS + " SET "
                +NOTIFICATION_IS_SEEN+" ='1' WHERE "
                +NOTIFICATION_OBJECT_ID+" = ?",
                new Object[] { String.valueOf(userId) });
        return;
    }

    // update single notification by id
    public int updateNotificationById(Notifications n) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(NOTIFICATION_TYPE_ID, n.getNotificationTypeId());
        c.put(NOTIFICATION_TYPE, n.getNotificationType());
        c.put(NOTIFICATION_TEXT, n.getNotificationText());
        c.put(NOTIFICATION_OBJECT_ID, n.getObjectId());
        c.put(NOTIFICATION_OBJECT_IMAGE, n.getObjectImage());
        c.put(NOTIFICATION_ACCPETED, n.getAccepted());
        c.put(NOTIFICATION_IS_SEEN, n.getIsSeen());
        c.put(NOIFICATION_IS_DELETED, n.getIsDeleted());
        // Matches on _id, bound as text and converted by the column's INTEGER affinity. author_id
        // is not in the values and keeps its stored value. The method returns the number of rows
        // changed.
        return db.update(TABLE_NOTIFICATIONS,
                c,
                NOTIFICATION_ID + " = ?",
                new String[] { String.valueOf(n.getId()) });
    }

    /*
    ==============================Functions for table requests==========================
    * */
    // add request
    public void addRequest(Request r) {
        // Appends a row without checking whether this friend already has a request stored.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c = new ContentValues();
        c.put(REQUEST_ID, r.getRequestId());
        c.put(REQUEST_FRIEND_ID, r.getFriendId());
        c.put(REQUEST_STATUS, r.getRequestStatus());

        db.insert(TABLE_REQUESTS, null, c);
        db.close();
    }

    // update request for single friend id
    public int updateRequestByFriendId(Request r) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(REQUEST_ID, r.getRequestId());
        c.put(REQUEST_FRIEND_ID, r.getFriendId());
        c.put(REQUEST_STATUS, r.getRequestStatus());

        // The row is found by friend_id, and _id and status are rewritten. Every row for that
        // friend is updated, and the method returns 0 if none exists.
        return db.update(TABLE_REQUESTS,
                c,
                REQUEST_FRIEND_ID + " = ?",
                new String[] { String.valueOf(r.getFriendId()) });
    }

    // getting request for single friend id
    public Request getRequestByFriendId(String friendId){
        // Starts blank and fills only if a row exists, so a missing friend returns a Request with
        // unset fields. Only the first matching row is read.
        Request r = new Request();
        String selectQuery = "SELECT "
                + REQUEST_ID
                + "," + REQUEST_FRIEND_ID
                + "," + REQUEST_STATUS
                + " FROM " + TABLE_REQUESTS + " "
                + "WHERE "+REQUEST_FRIEND_ID+" = ?"+"  ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(friendId) });

        try {
            if (c.moveToFirst()) {
                    r.setRequestId(c.getString(0));
                    r.setFriendId(c.getString(1));
                    r.setRequestStatus(c.getString(2));

            }
        } finally {
            c.close();
        }

        db.close();
        return r;
    }

    /*
    ==============================Functions for table feed==========================
    * */

    // Adding feed
    public void addFeed(Feed f) {
        // Inserting a feed id that is already stored adds a second row. updateFeedByFeedId would
        // then rewrite both, and getFeed returns both unless they match in every column.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues c = new ContentValues();
        c.put(FEED_ID, f.getFeedId());
        c.put(FEED_ENTITY_TYPE, f.getEntityType());
        c.put(FEED_ENTITY_VALUE, f.getEntityValue());
        c.put(FEED_USER_ID, f.getUserId());
        c.put(FEED_ENTITY_ID, f.getEntityId());
        c.put(FEED_SUBJECT_NAME, f.getSubjectName());
        c.put(FEED_OBJECT_ID, f.getObjectId());
        c.put(FEED_OBJECT_NAME, f.getObjectName());
        c.put(FEED_USER_IMAGE, f.getUserImage());
        c.put(FEED_COMMENT_NO, f.getCommentNo());
        c.put(FEED_LIKE_NO, f.getLikeNo());
        c.put(FEED_STATUS_IMAGE, f.getStatusImage());
        c.put(FEED_STATUS_IMAGE_HEIGHT, f.getStatusImageHeight());
        c.put(FEED_STATUS_IS_LIKED, f.getIsLikedStatus());
        c.put(FEED_TIMESTAMP, f.getTimestamp());

        // Inserting Row
        db.insert(TABLE_FEED, null, c);
        db.close(); // Closing database connection
    }

    // Updating feed
    public int updateFeedByFeedId(Feed f) {
        // All fifteen columns are replaced from the argument, so null fields clear stored values.
        // The method returns the number of rows with this feed_id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues c = new ContentValues();
        c.put(FEED_ID, f.getFeedId());
        c.put(FEED_ENTITY_TYPE, f.getEntityType());
        c.put(FEED_ENTITY_VALUE, f.getEntityValue());
        c.put(FEED_USER_ID, f.getUserId());
        c.put(FEED_ENTITY_ID, f.getEntityId());
        c.put(FEED_SUBJECT_NAME, f.getSubjectName());
        c.put(FEED_OBJECT_ID, f.getObjectId());
        c.put(FEED_OBJECT_NAME, f.getObjectName());
        c.put(FEED_USER_IMAGE, f.getUserImage());
        c.put(FEED_COMMENT_NO, f.getCommentNo());
        c.put(FEED_LIKE_NO, f.getLikeNo());
        c.put(FEED_STATUS_IMAGE, f.getStatusImage());
        c.put(FEED_STATUS_IMAGE_HEIGHT, f.getStatusImageHeight());
        c.put(FEED_STATUS_IS_LIKED, f.getIsLikedStatus());
        c.put(FEED_TIMESTAMP, f.getTimestamp());
        return db.update(TABLE_FEED,
                c,
                FEED_ID + " = ?",
                new String[] { String.valueOf(f.getFeedId()) });
    }

    // getting all feed
    public ArrayList<Feed> getFeed() {
        ArrayList<Feed> reportList = new ArrayList<>();
        // DATETIME returns NULL for text it cannot parse, and NULL sorts lowest, so such rows fall
        // to the end of this DESC ordering. DISTINCT removes only exact duplicates across all
        // fifteen columns.
        String selectQuery = "SELECT DISTINCT "
                + FEED_ID
                + "," + FEED_ENTITY_ID
                + "," + FEED_ENTITY_TYPE
                + "," + FEED_ENTITY_VALUE
                + "," + FEED_USER_ID
                + "," + FEED_SUBJECT_NAME
                + "," + FEED_OBJECT_NAME
                + "," + FEED_USER_IMAGE
                + "," + FEED_COMMENT_NO
                + "," + FEED_LIKE_NO
                + "," + FEED_OBJECT_ID
                + "," + FEED_STATUS_IMAGE
                + "," + FEED_STATUS_IS_LIKED
                + "," + FEED_TIMESTAMP
                + "," + FEED_STATUS_IMAGE_HEIGHT
                + " FROM " + TABLE_FEED+ " "
                + " ORDER BY DATETIME("+FEED_TIMESTAMP+") DESC ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {
                    Feed f = new Feed();
                    // These indexes follow this SELECT list. Index 12 is the liked flag and index
                    // 14 the image height, unlike their positions in the CREATE statement.
                    f.setFeedId(c.getString(0));
                    f.setEntityId(c.getString(1));
                    f.setEntityType(c.getString(2));
                    f.setEntityValue(c.getString(3));
                    f.setUserId(c.getString(4));
                    f.setSubjectName(c.getString(5));
                    f.setObjectName(c.getString(6));
                    f.setUserImage(c.getString(7));
                    f.setCommentNo(c.getString(8));
                    f.setLikeNo(c.getString(9));
                    f.setObjectId(c.getString(10));
                    f.setStatusImage(c.getString(11));
                    f.setIsLikedStatus(c.getString(12));
                    f.setTimestamp(c.getString(13));
                    f.setStatusImageHeight(c.getString(14));
                    reportList.add(f);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return reportList;
    }

    // getting all feed for user id
    public ArrayList<Feed> getFeedByUserId(String userId) {
        ArrayList<Feed> reportList = new ArrayList<>();
        // feed_id is TEXT, so DESC compares strings. Ids '9', '10' and '100' come out as '9',
        // '100', '10'. Unlike getFeed, no DISTINCT is applied.
        String selectQuery = "SELECT " + FEED_ID
                + "," + FEED_ENTITY_ID
                + "," + FEED_ENTITY_TYPE
                + "," + FEED_ENTITY_VALUE
                + "," + FEED_USER_ID
                + "," + FEED_SUBJECT_NAME
                + "," + FEED_OBJECT_NAME
                + "," + FEED_USER_IMAGE
                + "," + FEED_COMMENT_NO
                + "," + FEED_LIKE_NO
                + "," + FEED_OBJECT_ID
                + "," + FEED_STATUS_IMAGE
                + "," + FEED_STATUS_IS_LIKED
                + "," + FEED_TIMESTAMP
                + "," + FEED_STATUS_IMAGE_HEIGHT
                + " FROM " + TABLE_FEED + " WHERE "+ FEED_USER_ID + " = ? ORDER BY "+FEED_ID+" DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(userId) });

        try {
            // Loop through all rows and add to list
            if (c.moveToFirst()) {
                do {
                    Feed f = new Feed();
                    f.setFeedId(c.getString(0));
                    f.setEntityId(c.getString(1));
                    f.setEntityType(c.getString(2));
                    f.setEntityValue(c.getString(3));
                    f.setUserId(c.getString(4));
                    f.setSubjectName(c.getString(5));
                    f.setObjectName(c.getString(6));
                    f.setUserImage(c.getString(7));
                    f.setCommentNo(c.getString(8));
                    f.setLikeNo(c.getString(9));
                    f.setObjectId(c.getString(10));
                    f.setStatusImage(c.getString(11));
                    f.setIsLikedStatus(c.getString(12));
                    f.setTimestamp(c.getString(13));
                    f.setStatusImageHeight(c.getString(14));
                    reportList.add(f);
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }

        db.close();
        return reportList;
    }

    // getting single feed by feed id
    public Feed getFeedByFeedId(String feedId) {
        // SELECT * with getColumnIndex keeps this method independent of column order. A miss
        // returns a blank Feed, and only the first matching row is used.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + TABLE_FEED + " where "+FEED_ID+" = ?",
                new String[] { String.valueOf(feedId) });

        Feed f = new Feed();

        try {
            if (c.moveToFirst()) {

                f.setFeedId(c.getString(c.getColumnIndex(FEED_ID)));
                f.setEntityId(c.getString(c.getColumnIndex(FEED_ENTITY_ID)));
                f.setEntityType(c.getString(c.getColumnIndex(FEED_ENTITY_TYPE)));
                f.setEntityValue(c.getString(c.getColumnIndex(FEED_ENTITY_VALUE)));
                f.setUserId(c.getString(c.getColumnIndex(FEED_USER_ID)));
                f.setSubjectName(c.getString(c.getColumnIndex(FEED_SUBJECT_NAME)));
                f.setObjectId(c.getString(c.getColumnIndex(FEED_OBJECT_ID)));
                f.setObjectName(c.getString(c.getColumnIndex(FEED_OBJECT_NAME)));
                f.setUserImage(c.getString(c.getColumnIndex(FEED_USER_IMAGE)));
                f.setCommentNo(c.getString(c.getColumnIndex(FEED_COMMENT_NO)));
                f.setLikeNo(c.getString(c.getColumnIndex(FEED_LIKE_NO)));
                f.setStatusImage(c.getString(c.getColumnIndex(FEED_STATUS_IMAGE)));
                f.setStatusImageHeight(c.getString(c.getColumnIndex(FEED_STATUS_IMAGE_HEIGHT)));
                f.setIsLikedStatus(c.getString(c.getColumnIndex(FEED_STATUS_IS_LIKED)));
                f.setTimestamp(c.getString(c.getColumnIndex(FEED_TIMESTAMP)));
                return f;

            }
        } finally {
            c.close();
        }
        db.close();

        return f;
    }

    // Deleting all feed
    public void DeleteFeed(){
        // Clears every feed row for every user.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_FEED,null,null);
        db.close();
    }

    // Delete single feed by feed id
    public int deleteFeedByFeedId(String feedId) {
        // Returns how many rows were removed, 0 if none. The readable handle normally is the
        // writable one, so the delete goes through.
        SQLiteDatabase db = this.getReadableDatabase();
        return db.delete(TABLE_FEED,FEED_ID+"=?", new String[]{feedId});
    }

    // Delete all feeds by user id
    public int deleteFeedsByUserId(String userId) {
        // Removes every feed entry for the user and returns the count removed.
        SQLiteDatabase db = this.getReadableDatabase();
        return db.delete(TABLE_FEED,FEED_USER_ID+"=?", new String[]{userId});
    }

    // finding friends timestamp
    public String getFriendsLastTimestamp(){
        SQLiteDatabase db = this.getReadableDatabase(); 

        // LIMIT 1 makes the loop run at most once. An empty table returns the initial empty
        // string, while a top row with a NULL timestamp returns null.
        Cursor c = db.rawQuery("SELECT "+FRIEND_TIMESTAMP+" FROM "+TABLE_FRIENDS + " ORDER BY  datetime("+FRIEND_TIMESTAMP+") DESC LIMIT 1", null);

        String timestamp = "";

        try {
            while (c.moveToNext()) {
                timestamp = c.getString(c.getColumnIndex(FRIEND_TIMESTAMP));
            }
        } finally {
            c.close();
        }
        db.close();
        return timestamp;
    }

    // finding feed timestamp
    public String getFeedLastTimestamp(){
        SQLiteDatabase db = this.getReadableDatabase();

        // Same pattern for the feed: the newest parseable timestamp, or "" when the table is
        // empty.
        Cursor c = db.rawQuery("SELECT "+FEED_TIMESTAMP+" FROM "+TABLE_FEED + " ORDER BY  datetime("+FEED_TIMESTAMP+") DESC LIMIT 1", null);

        String timestamp = "";
        try {
            while (c.moveToNext()) {
                timestamp = c.getString(c.getColumnIndex(FEED_TIMESTAMP));
            }
        } finally {
            c.close();
        }

        db.close();
        return timestamp;
    }

    // getting first timestamp from feed
    public String getFeedFirstTimestamp(){
        SQLiteDatabase db = this.getReadableDatabase();

        // Because NULL sorts first in ASC, a row whose timestamp DATETIME cannot parse comes back
        // before any valid one.
        Cursor c = db.rawQuery("SELECT "+FEED_TIMESTAMP+" FROM "+TABLE_FEED + " ORDER BY  datetime("+FEED_TIMESTAMP+") ASC LIMIT 1", null);

        String timestamp = "";
        try {
            while (c.moveToNext()) {
                timestamp = c.getString(c.getColumnIndex(FEED_TIMESTAMP));
            }
        } finally {
            c.close();
        }
        db.close();
        return timestamp;
    }
    public boolean checkIfUserExist(){
        boolean userExists = false;
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        // count(*) always yields exactly one row, even on an empty table, so moveToFirst and
        // getInt(0) always have a value. Any row counts, including one holding only a device UUID.
        Cursor cursor = db.rawQuery("SELECT count(*) FROM "+ TABLE_SETTINGS, null);
        cursor.moveToFirst();
        int count= cursor.getInt(0);
        if(count > 0)
            userExists = true;
        cursor.close();

        return userExists;
    }

    public boolean checkIfLoggedIn(){
        SQLiteDatabase db;
        db = this.getWritableDatabase();
        // Only the first row the cursor returns is read, so call this when the settings table has
        // a row. If that first row is a device-UUID row, its logged_status is NULL and the result
        // is false.
        Cursor cursor = db.rawQuery("SELECT "+USER_DATA_LOGGED_STATUS+" FROM "+ TABLE_SETTINGS, null);
        cursor.moveToFirst();
        String loggedInStatus= cursor.getString(cursor.getColumnIndex(USER_DATA_LOGGED_STATUS));
        try {
            // Values like "1" or "yes" give true. "0" and NULL give false.
            if(loggedInStatus !=null){
                if (loggedInStatus.equals("0"))
                    return false;
                else {
                    cursor.close();
                    db.close();
                    return true;
                }
            }else {
                return false;
            }
        }finally {
            cursor.close();
        }

    }

    // Inserting device UUID
    public void addDeviceUUID(Settings s) {
        // Writes a row that has only deviceuuid set, separate from any account row. Every other
        // settings column in it stays NULL.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues ud = new ContentValues();
        ud.put(SETTINGS_DEVICEUUID, s.getDeviceUUID());
        db.insert(TABLE_SETTINGS, null, ud);
        db.close();
    }

    public String getDeviceUUID() {
        SQLiteDatabase db;
        String deviceUUID="";
        db = this.getReadableDatabase();
        // The loop keeps the value of the last row the cursor returns. That value is null if the
        // last row is an account row, and the result is "" when the table is empty.
        Cursor cursor = db.rawQuery("SELECT "+SETTINGS_DEVICEUUID+" FROM "+ TABLE_SETTINGS, null);

        try {
            while (cursor.moveToNext()) {
                deviceUUID = cursor.getString(cursor.getColumnIndex(SETTINGS_DEVICEUUID));
            }
        } finally {
            cursor.close();
        }
        return deviceUUID;

    }


    /**
     * This clears account rows and device-UUID rows together, since both live in settings.
     * checkIfUserExist returns false afterwards.
     */
    public void DeleteAccountSettings(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_SETTINGS,null,null);
        db.close();
    }

    public boolean isTableExists(String tableName) {


    SQLiteDatabase mDatabase = this.getWritableDatabase();

    // sqlite_master lists every table. The comparison is case-sensitive, so after onCreate,
    // isTableExists("feed") is true while "Feed" is false.
    Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
            new String[] { String.valueOf(tableName) });

        try {

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        } finally {
            cursor.close();
        }
        cursor.close();


        mDatabase.close();

        return false;
}

}
