package com.teltevio.scratch3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;

import com.facebook.Session;
import com.teltevio.R;
import com.teltevio.camera.ImageProcessor;
import com.teltevio.camera.MenuActivity;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.MyPicturesActivity;
import com.teltevio.gui.SplashScreenActivity;
import com.teltevio.gui.UsersNearByActivity;
import com.teltevio.metaio.ar.ARLocationView;
import com.teltevio.webapi.WebApiServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screens3ScratchTest {

    @Test
    public void screens() throws Exception {
        WebApiServer server = new WebApiServer(0);
        server.start();
        System.setProperty("webapi.url", server.getUrl());
        Session.signIn("100001", "Ana Horvat", "female", "ana@example.com");
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        activity.findViewById(R.id.login).performClick();
        while (!(activity instanceof MainActivity)) {
            Intent next = waitNext(activity);
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        idle(1000);
        String me = MainActivity.getCurrentUserId();
        System.out.println("me " + me);

        // Users near by
        ActivityController<UsersNearByActivity> nc = Robolectric.buildActivity(UsersNearByActivity.class).setup();
        Intent ar = waitNext(nc.get());
        assertEquals(ARLocationView.class.getName(), ar.getComponent().getClassName());
        System.out.println("near by rows " + new DatabaseHandler(nc.get()).getAllUsersNearBy().size());
        UsersNearByActivity.finishActivity();
        assertTrue(nc.get().isFinishing());
        nc.destroy();
        UsersNearByActivity.finishActivity();

        // Menu: status
        File f = File.createTempFile("pick", ".png");
        Bitmap src = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        src.eraseColor(0xff3366cc);
        try (FileOutputStream o = new FileOutputStream(f)) { src.compress(Bitmap.CompressFormat.PNG, 100, o); }

        Intent mi = new Intent().putExtra("image_type", "status");
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, mi).setup().get();
        menu.findViewById(R.id.pickImage).performClick();
        Intent pick = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(menu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        assertEquals(60, ImageProcessor.getInstance().getBitmap().getWidth());
        menu.findViewById(R.id.rotateImage).performClick(); idle(1000);
        assertEquals(40, ImageProcessor.getInstance().getBitmap().getWidth());
        menu.findViewById(R.id.mirrorImage).performClick(); idle(500);
        menu.findViewById(R.id.blurImage).performClick(); idle(500);
        menu.findViewById(R.id.embossImage).performClick(); idle(500);
        menu.findViewById(R.id.saveImage).performClick();
        for (int i = 0; i < 100 && !menu.isFinishing(); i++) idle(100);
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        System.out.println("status image " + MainActivity.statusImageId + " height " + shadowOf(menu).getResultIntent().getStringExtra("image_height"));

        // Menu: profile, then cancel
        menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("image_type", "profile")).setup().get();
        shadowOf(menu).receiveResult(new Intent(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        menu.findViewById(R.id.saveImage).performClick();
        for (int i = 0; i < 100 && !menu.isFinishing(); i++) idle(100);
        System.out.println("profile now " + new DatabaseHandler(menu).getCurrentUser().getSlika());
        menu = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("image_type", "cover")).setup().get();
        menu.findViewById(R.id.cancelImage).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());

        // My pictures
        MyPicturesActivity pics = Robolectric.buildActivity(MyPicturesActivity.class, new Intent().putExtra("user_id", me)).setup().get();
        idle(1500);
        GridView grid = (GridView) pics.findViewById(R.id.gridViewPictures);
        System.out.println("pictures " + MyPicturesActivity.imagesList + " grid " + grid.getAdapter().getCount());
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d.findViewById(R.id.imageView));
        d.dismiss();
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.send).performClick();
        idle(1500);
        assertEquals(1, MyPicturesActivity.imagesList.size());
        assertEquals(1, grid.getAdapter().getCount());
        server.stop();
    }

    static Intent waitNext(Activity a) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            idle(50);
            Intent n = shadowOf(a).getNextStartedActivity();
            if (n != null) return n;
        }
        throw new AssertionError("no next from " + a);
    }

    static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
    }
}
