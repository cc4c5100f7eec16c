/*
 * Drives the app end to end under Robolectric for nearby users in the AR view, checking in, a
 * place's page, a user's pictures and the image editor. Each test first arranges server data
 * through the api helper, then signs in and taps through activities and dialogs. deviceAt feeds
 * the shadow LocationManager a GPS fix, and waitForTasks drains the serial AsyncTask queue twice
 * and then the main looper. tapRow builds on both to open a user's dialog from the AR surface.
 * edit hands a bitmap to the editor as a PNG behind a registered content Uri, then presses edit
 * buttons one at a time, waiting after each until a new bitmap is shown.
 */
package com.teltevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltevio.camera.MenuActivity;
import com.teltevio.camera.MirrorCommand;
import com.teltevio.camera.RotateCommand;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.MyPicturesActivity;
import com.teltevio.gui.ProfileActivity;
import com.teltevio.gui.SplashScreenActivity;
import com.teltevio.metaio.ar.ARLocationView;
import com.teltevio.model.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Users nearby in AR, check in, a place, pictures, the image editor. */
public class PlacesAndPicturesTest extends AppTestBase {

    /** Puts the device at a position, as its GPS would. */
    private static void deviceAt(double lat, double lng) {
        // The LocationManager comes from the Robolectric application, so the shadow changes the
        // same service the app asks for its position.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Both clocks are set to now, so the fix reads as just taken instead of carrying zero
        // times.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // GPS is enabled before the fix is simulated, so code that checks the provider finds it on
        // when the fix arrives.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /**
     * Creates another user and stores their position on the server as strings; the id is returned
     * so a test can later block, message or query that user.
     */
    private static String userAt(String name, String lat, String lng) throws Exception {
        String id = otherUser(name);
        api("postLocation.php", "user_id", id, "lat", lat, "lng", lng);
        return id;
    }

    /** Waits until the AsyncTasks queued so far, and the ones their results queue, have run. */
    private static void waitForTasks() throws Exception {
        // The serial executor runs tasks one at a time in order, so the marker flips only after
        // every task queued before it has finished; the second round does the same for tasks
        // queued during the first wait, such as those started from the first ones' results.
        for (int round = 0; round < 2; round++) {
            AtomicBoolean done = new AtomicBoolean();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
            waitFor(done::get);
        }
        // The results of the last background work are posted to the main looper, so it is idled
        // before returning.
        shadowOf(Looper.getMainLooper()).idle(); // their results
    }

    /** Taps the AR surface on the geometry laid out in the given row of n; gives the user dialog once it has loaded. */
    private static Dialog tapRow(Activity ar, int row, int rows) throws Exception {
        // The first child of the content view is taken as the AR surface the annotations are drawn
        // on.
        View surface = ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0);
        // Only an ACTION_UP is sent, at x 10 and at the middle of the row's band; row 0 of 2 on a
        // surface 800 high gives y = 800 × 0.5 / 2 = 200.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, surface.getHeight() * (row + 0.5f) / rows, 0));
        waitForTasks();
        Dialog d = ShadowDialog.getLatestDialog();
        // A filled like count shows that the user's data has arrived and not only the empty
        // dialog.
        assertTrue(((TextView) d.findViewById(R.id.profileLikeNumber)).getText().length() > 0);
        return d;
    }

    @Test
    public void usersNearbyInAr() throws Exception {
        // Both users sit within a few ten-thousandths of a degree of the device, and the third is
        // far off, so the nearby filter must drop exactly one.
        String near = userAt("Nina Near", "64.1470", "-21.9430");
        String ivo = userAt("Ivo Nearer", "64.1467", "-21.9427");
        userAt("Fred Far", "48.8566", "2.3522");
        // The fix is set before signing in, so the app already has a position when the nearby
        // screen asks for one.
        deviceAt(64.1466, -21.9426);
        MainActivity home = signIn(newFacebookId(), "Mia Map");

        home.findViewById(R.id.nearby).performClick();
        // The nearby screen moves on by itself to the AR view, which is started from the intent it
        // fires.
        Activity nearby = start(waitForNextActivity(home));
        Activity ar = start(waitForNextActivity(nearby));
        assertTrue(ar instanceof ARLocationView);
        // The local database keeps only the two close users; the far one is filtered out before
        // storing.
        ArrayList<User> stored = new DatabaseHandler(ar).getAllUsersNearBy();
        assertEquals(2, stored.size());
        waitForTasks(); // the AR view downloads each user's picture for the annotations

        // one point per user, nearest first
        Dialog first = tapRow(ar, 0, 2);
        // The nearer user is off by 0.0001 in each coordinate and the other by 0.0004, so the
        // nearer one takes the top row.
        assertEquals("Ivo Nearer", ((TextView) first.findViewById(R.id.nameSurname)).getText().toString());
        api("postBlockUser.php", "user_id", ivo, "block_id", MainActivity.getCurrentUserId());   // a refused request
        first.findViewById(R.id.addfriend_flip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        // The answer dialog is the latest one that has an ok button; the earlier dialogs have
        // none.
        Dialog refused = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals("Request not sent", ((TextView) refused.findViewById(R.id.message)).getText().toString());
        // After a refused request the locally stored status stays "0".
        assertEquals("0", new DatabaseHandler(ar).getRequestByFriendId(ivo).getRequestStatus());
        CountDownLatch slow = new CountDownLatch(1);                             // Nina's data comes late: add her at once
        // This task blocks the serial executor, so the user's data cannot arrive before the dialog
        // is used; the dialog must open with the name it already has.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { slow.await(); } catch (InterruptedException e) { } });
        View surface = ((ViewGroup) ar.findViewById(android.R.id.content)).getChildAt(0);
        // 0.75 of the height is the middle of the second of two rows.
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, surface.getHeight() * 0.75f, 0));
        Dialog d = waitFor(() -> "Nina Near".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.nameSurname))
                .getText().toString()) ? ShadowDialog.getLatestDialog() : null);
        d.findViewById(R.id.addfriend_flip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        // The latch is released only after send was pressed, so the blocked queue runs again and
        // the request can complete.
        slow.countDown();
        Dialog sent = waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals("Friend request sent to Nina Near", ((TextView) sent.findViewById(R.id.message)).getText().toString());
        // The server now holds a notification of type "friend" for the user who received the
        // request.
        assertEquals("friend", api("sync.php", "user_id", near).getJSONArray("notifications").getJSONObject(0).getString("entity_type"));
        d.findViewById(R.id.addfriend_flip).performClick(); // a second time: already sent, nothing to send
        Dialog again = ShadowDialog.getLatestDialog();
        // The dialog shows the already-sent text, and pressing its send button opens no further
        // dialog, as the next check on the latest dialog shows.
        assertEquals(ar.getString(R.string.add_friend_request_sent), ((TextView) again.findViewById(R.id.message)).getText().toString());
        again.findViewById(R.id.send).performClick();
        waitForTasks();
        assertEquals(again, ShadowDialog.getLatestDialog());

        d.findViewById(R.id.message).performClick();
        // The message button starts the chat activity, which is taken from the AR view's started
        // intents.
        Activity chat = start(shadowOf(ar).getNextStartedActivity());
        // The chat's send view is polled for, because the chat builds its layout after it starts.
        View send = waitFor(() -> chat.findViewById(R.id.send));
        ((EditText) chat.findViewById(R.id.message_text)).setText("Hi Nina");
        send.performClick();
        // The server is polled until the message text appears among the receiver's notifications.
        waitFor(() -> api("sync.php", "user_id", near).getJSONArray("notifications").toString().contains("Hi Nina"));
    }

    @Test
    public void checkIn() throws Exception {
        MainActivity home = signIn(newFacebookId(), "Carl Check");
        home.findViewById(R.id.checkInFlip).performClick();
        Activity checkIn = start(waitForNextActivity(home));
        ListView list = checkIn.findViewById(R.id.list);
        // The check-in list shows three places.
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the second place; the test expects it to be named "Riverside Bar" and
        // stored as place id "2" on the current user.
        list.performItemClick(null, 1, 1);
        Intent place = waitForNextActivity(checkIn);
        assertEquals("Riverside Bar", place.getStringExtra("placeName"));
        assertEquals("2", new DatabaseHandler(checkIn).getCurrentUser().getCheckedInPlaceId());

        // Relaunching through the splash screen makes the app sync, which brings the check-in made
        // on the server into the feed.
        Activity relaunched = start(new Intent(checkIn, SplashScreenActivity.class));
        start(waitForNextActivity(relaunched)); // the sync brings the check-in into the feed
        // The newest feed entry is first, so row 0 is the check-in.
        HashMap<String, String> row = MainActivity.feedList.get(0);
        assertEquals("checkin", row.get("entity_type"));
        assertEquals("Riverside Bar", row.get("object_name"));
    }

    @Test
    public void placeFromCheckInRow() throws Exception {
        MainActivity home = signIn(newFacebookId(), "Pia Place");
        // The check-in is posted on the server behind the app's back, so only the relaunch below
        // brings it into the feed.
        api("postCheckIn.php", "user_id", MainActivity.getCurrentUserId(), "place_id", "1");
        MainActivity again = (MainActivity) start(waitForNextActivity(start(new Intent(home, SplashScreenActivity.class))));
        ListView feed = again.findViewById(R.id.listStatus);
        // The feed list has headers and is wrapped in a HeaderViewListAdapter, so the wrapped
        // adapter's row 0 is the first feed entry itself.
        View row = ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter().getView(0, null, feed);
        row.findViewById(R.id.place).performClick();
        Activity place = start(waitForNextActivity(again));
        assertEquals("Old Town Square", ((TextView) place.findViewById(R.id.place_name)).getText().toString());
        assertEquals("Square 1", ((TextView) place.findViewById(R.id.address)).getText().toString());
        ListView entities = place.findViewById(R.id.list);
        // The place's entities load in the background; two are expected.
        waitFor(() -> entities.getAdapter().getCount() == 2);
        View first = entities.getAdapter().getView(0, null, entities);
        assertEquals("Main Stage", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void myPictures() throws Exception {
        MainActivity home = signIn(newFacebookId(), "Tom Pics");
        String me = MainActivity.getCurrentUserId();
        // A blank 3x2 JPEG, Base64-encoded for the upload call.
        String jpeg = Base64.encodeToString(jpeg(3, 2), Base64.DEFAULT);
        // One status and one cover picture; both show in the grid, and the url of the first is
        // kept to check which one survives.
        String first = api("uploadImage.php", "user_id", me, "image_type", "status", "image", jpeg).getString("image_url");
        api("uploadImage.php", "user_id", me, "image_type", "cover", "image", jpeg);
        home.findViewById(R.id.my_pictures_flip).performClick();
        Activity pictures = start(waitForNextActivity(home));
        GridView grid = pictures.findViewById(R.id.gridViewPictures);
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // Tapping a cell opens the full-screen dialog, and tapping its image closes it.
        grid.performItemClick(null, 0, 0);
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        full.findViewById(R.id.imageView).performClick();
        assertFalse(full.isShowing());

        View cell = grid.getAdapter().getView(1, null, grid);
        // A long click on position 1 followed by confirming deletes that picture; the url check
        // below shows the remaining one is the status picture.
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        JSONArray left = api("getUserImages.php", "user_id", me).getJSONArray("images");
        assertEquals(1, left.length());
        assertEquals(first, left.getJSONObject(0).getString("image_url"));

        // two deletes in quick succession: each takes its own picture
        api("uploadImage.php", "user_id", me, "image_type", "status", "image", jpeg);
        api("uploadImage.php", "user_id", me, "image_type", "status", "image", jpeg);
        home.findViewById(R.id.my_pictures_flip).performClick();
        GridView again = start(waitForNextActivity(home)).findViewById(R.id.gridViewPictures);
        waitFor(() -> again.getAdapter().getCount() == 3);
        // The two long clicks and confirmations follow each other without waiting, so the second
        // runs while the first delete is still pending; each must still remove a different
        // picture.
        for (int i = 0; i < 2; i++) {
            again.getOnItemLongClickListener().onItemLongClick(again, null, i, i);
            ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        }
        // Three pictures minus two deletes leaves one, both in the grid and on the server.
        waitFor(() -> again.getAdapter().getCount() == 1);
        waitForTasks();
        left = api("getUserImages.php", "user_id", me).getJSONArray("images");
        assertEquals(1, left.length());
        // The static imagesList must agree with the server on which picture remains.
        assertEquals(left.getJSONObject(0).getString("image_url"), MyPicturesActivity.imagesList.get(0).get("image_url"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    public void imageEditor() throws Exception {
        MainActivity home = signIn(newFacebookId(), "Eva Edit");
        home.findViewById(R.id.status_flip).performClick();
        Dialog status = ShadowDialog.getLatestDialog();
        status.findViewById(R.id.addPhoto).performClick();
        // The status dialog starts the editor for a result, so the intent is taken from the
        // started-for-result record.
        Intent toEditor = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity editor = start(toEditor);
        // Red top row and blue bottom row, then rotate, mirror, blur and emboss in that order.
        Bitmap edited = edit(editor, twoRows(Color.RED, Color.BLUE), R.id.rotateImage, R.id.mirrorImage, R.id.blurImage, R.id.embossImage);
        // 4x2 turned a quarter clockwise and mirrored: 2x4, the red top row on the left
        assertEquals(2, edited.getWidth());
        assertEquals(4, edited.getHeight());
        // After the quarter turn and the mirror, the red pixel is at column 0, row 3 and the blue
        // one at column 1, row 0.
        assertEquals(Color.RED, edited.getPixel(0, 3));
        assertEquals(Color.BLUE, edited.getPixel(1, 0));
        editor.findViewById(R.id.saveImage).performClick();
        waitFor(editor::isFinishing);
        // The editor's result is handed back to home by hand, as Robolectric does not deliver it
        // between the two activities.
        shadowOf(home).receiveResult(toEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ((EditText) status.findViewById(R.id.status_text)).setText("Red and blue");
        status.findViewById(R.id.post).performClick();
        // The status counts as posted once the newest feed row carries its text.
        waitFor(() -> "Red and blue".equals(MainActivity.feedList.get(0).get("entity_value")));
        String url = api("getUserImages.php", "user_id", MainActivity.getCurrentUserId()).getJSONArray("images").getJSONObject(0).getString("image_url");
        // The feed row points at the picture the server stored first and keeps the edited height
        // of 4.
        assertEquals(url, MainActivity.feedList.get(0).get("status_image"));
        assertEquals("4", MainActivity.feedList.get(0).get("image_height"));

        // The settings screen opens the same editor for the profile picture.
        home.findViewById(R.id.settings_flip).performClick();
        Activity settings = start(waitForNextActivity(home));
        settings.findViewById(R.id.changeProfileImage).performClick();
        editor = start(waitForNextActivity(settings));
        edit(editor, twoRows(Color.GREEN, Color.GREEN));
        editor.findViewById(R.id.saveImage).performClick();
        waitFor(editor::isFinishing);
        String profile = api("getUser.php", "user_id", MainActivity.getCurrentUserId(), "friend_id", MainActivity.getCurrentUserId())
                .getJSONArray("user_data").getJSONObject(0).getString("image_url");
        // The new profile picture is stored under a url other than the status picture's, and the
        // local user record keeps that url.
        assertNotEquals(url, profile);
        assertEquals(profile, new DatabaseHandler(home).getCurrentUser().getSlika());
    }

    @Test
    public void othersPicturesOfferNoDeleteAndAFailedDeleteKeepsThePicture() throws Exception {
        String other = otherUser("Olli Other");
        String jpeg = Base64.encodeToString(jpeg(3, 2), Base64.DEFAULT);
        api("uploadImage.php", "user_id", other, "image_type", "status", "image", jpeg);
        MainActivity home = signIn(newFacebookId(), "Kim Keep");
        String mine = api("uploadImage.php", "user_id", MainActivity.getCurrentUserId(), "image_type", "status", "image", jpeg).getString("image_id");

        // The other user's profile is opened directly with an empty distance extra.
        Activity profile = start(new Intent(home, ProfileActivity.class).putExtra("user_id", other).putExtra("distance", ""));
        profile.findViewById(R.id.pictures_flip).performClick();
        Activity theirs = start(waitForNextActivity(profile));
        GridView grid = theirs.findViewById(R.id.gridViewPictures);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // A grid of someone else's pictures has no long-click listener, so it offers no delete.
        assertNull(grid.getOnItemLongClickListener());

        home.findViewById(R.id.my_pictures_flip).performClick();
        Activity own = start(waitForNextActivity(home));
        GridView ownGrid = own.findViewById(R.id.gridViewPictures);
        waitFor(() -> ownGrid.getAdapter().getCount() == 1);
        api("deleteImage.php", "image_id", mine); // meanwhile deleted elsewhere: the server refuses the second delete
        ownGrid.getOnItemLongClickListener().onItemLongClick(ownGrid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.send).performClick();
        waitForTasks();
        // The refused delete leaves the picture in the grid.
        assertEquals(1, ownGrid.getAdapter().getCount());
    }

    @Test
    public void nearbyWithoutFixUsesThePositionStoredOnTheServer() throws Exception {
        String near = userAt("Olga Oslo", "59.9140", "10.7530");
        MainActivity home = signIn(newFacebookId(), "Sven Nofix");
        String me = MainActivity.getCurrentUserId();
        api("postLocation.php", "user_id", me, "lat", "59.9139", "lng", "10.7522");
        home.findViewById(R.id.nearby).performClick();
        Activity nearby = start(waitForNextActivity(home));
        // The next activity is awaited but not started; the nearby screen has already stored what
        // it found.
        waitForNextActivity(nearby);
        ArrayList<User> stored = new DatabaseHandler(nearby).getAllUsersNearBy();
        // Only the user close to the stored position is kept.
        assertEquals(1, stored.size());
        assertEquals(near, stored.get(0).getUserId());
        // Without a fix the app leaves the server's stored position unchanged.
        assertEquals("59.9139", api("getUser.php", "user_id", me, "friend_id", me).getJSONArray("user_data").getJSONObject(0).getString("lat"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    public void editorRefusals() throws Exception {
        // no account the server knows: the upload is refused
        Activity editor = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("image_type", "cover")).setup().get();
        // Saving before any picture is chosen only shows a toast.
        editor.findViewById(R.id.saveImage).performClick();
        assertEquals("Pick a picture first", ShadowToast.getTextOfLatestToast());
        Uri text = Uri.parse("content://downloads/notes.txt");
        // The Uri returns text instead of image bytes, so decoding fails and a toast reports it.
        shadowOf(editor.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("not a picture".getBytes()));
        editor.findViewById(R.id.pickImage).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(text));
        assertEquals("The picture could not be read", ShadowToast.getTextOfLatestToast());
        // A valid picture is chosen, but the editor was built without a signed-in account, so the
        // server refuses the upload.
        edit(editor, twoRows(Color.RED, Color.RED));
        editor.findViewById(R.id.saveImage).performClick();
        String error = editor.getString(R.string.connection_error_try_again);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // After the refused upload the editor stays open, and the picture is kept for another try.
        assertFalse(editor.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels
    public void cameraCommandsTurnAndMirror() {
        // A one-pixel-high row of two pixels, red then blue.
        Bitmap row = Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888);
        // A turn of 90 gives a column with red on top, and a turn of -90 gives blue on top.
        assertColumn(new RotateCommand(90).process(row), Color.RED, Color.BLUE);
        assertColumn(new RotateCommand(-90).process(row), Color.BLUE, Color.RED);
        // The default mirror flips left and right.
        Bitmap mirrored = new MirrorCommand().process(row);
        assertEquals(Color.BLUE, mirrored.getPixel(0, 0));
        assertEquals(Color.RED, mirrored.getPixel(1, 0));
        // A vertical flip of the turned column puts blue on top.
        assertColumn(new MirrorCommand(MirrorCommand.FLIP_VERTICAL).process(new RotateCommand(90).process(row)), Color.BLUE, Color.RED);
        // Mode 0 is no known flip, and process gives null for it.
        assertNull(new MirrorCommand(0).process(row));
    }

    /**
     * Checks that the bitmap is one pixel wide, with the given colours at the top and bottom of
     * its first column.
     */
    private static void assertColumn(Bitmap b, int top, int bottom) {
        assertEquals(1, b.getWidth());
        assertEquals(top, b.getPixel(0, 0));
        assertEquals(bottom, b.getPixel(0, 1));
    }

    /** A 4x2 picture, one colour per row. */
    private static Bitmap twoRows(int top, int bottom) {
        Bitmap b = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // The stride of 4 fills one row per group of four values: the first four pixels are the
        // top row and the last four the bottom row.
        b.setPixels(new int[] {top, top, top, top, bottom, bottom, bottom, bottom}, 0, 4, 0, 0, 4, 2);
        return b;
    }

    /** Picks the picture in the editor (as a PNG from a content Uri) and presses the given edit buttons in turn. */
    private static Bitmap edit(Activity editor, Bitmap picture, int... buttons) throws Exception {
        // The picture is sent as lossless PNG, so pixel checks on the result see the exact
        // colours.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The hash code gives each bitmap its own Uri, so several pictures in one test do not
        // share a registration.
        Uri uri = Uri.parse("content://media/external/images/media/" + picture.hashCode());
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        editor.findViewById(R.id.pickImage).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The pick button must ask for content with ACTION_GET_CONTENT; the chosen Uri comes back
        // as the result's data.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ImageView shown = editor.findViewById(R.id.editorImage);
        for (int id : buttons) {
            // The wait compares object identity, so it ends only when the button puts a new Bitmap
            // on the view; an edit that changed the old bitmap in place would not end it.
            Bitmap before = ((BitmapDrawable) shown.getDrawable()).getBitmap();
            editor.findViewById(id).performClick();
            waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap() != before);
        }
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    /**
     * A blank JPEG of the given size at quality 90, used as upload data.
     */
    private static byte[] jpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
