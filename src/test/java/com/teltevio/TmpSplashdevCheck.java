package com.teltevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.teltevio.gui.*;
import com.teltevio.gui.notifications.NotificationFriendAcceptedActivity;
import com.teltevio.webapi.WebApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpSplashdevCheck {
    @Test
    public void check() throws Exception {
        WebApiServer server = new WebApiServer(0);
        server.start();
        System.setProperty("webapi.url", server.getUrl());
        Session.signIn("100001", "Ana Horvat", "female", "ana@example.com");
        Activity a = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        a.findViewById(R.id.login).performClick();
        while (!(a instanceof MainActivity)) {
            Intent next = Start.waitForNextActivity(a);
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        Start.idleFor(500);
        Activity c = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        ListView l = (ListView) c.findViewById(R.id.list);
        System.out.println("places: " + l.getAdapter().getCount());
        l.performItemClick(l.getChildAt(0), 0, 0);
        Intent next = Start.waitForNextActivity(c);
        System.out.println("next: " + next.getComponent().getClassName() + " " + next.getExtras());
        System.out.println("checked in: " + new com.teltevio.db.DatabaseHandler(c).getCurrentUser().getCheckedInPlaceId() + " finishing=" + c.isFinishing());
        Activity p = Robolectric.buildActivity(PlaceActivity.class, next).setup().get();
        Start.idleFor(2000);
        ListView pl = (ListView) p.findViewById(R.id.list);
        System.out.println("place: " + ((TextView) p.findViewById(R.id.place_name)).getText() + " / " + ((TextView) p.findViewById(R.id.address)).getText() + " entities=" + pl.getAdapter().getCount() + " placesAr=" + PlaceActivity.placesAr.size());
        if (pl.getChildCount() > 0) System.out.println("row0: " + ((TextView) pl.getChildAt(0).findViewById(android.R.id.text1)).getText());
        Intent fa = new Intent(a, NotificationFriendAcceptedActivity.class).putExtra("user_id", "7").putExtra("notification_id", "3").putExtra("position", "0");
        Activity f = Robolectric.buildActivity(NotificationFriendAcceptedActivity.class, fa).setup().get();
        Intent prof = shadowOf(f).getNextStartedActivity();
        System.out.println("accepted -> " + prof.getComponent().getClassName() + " " + prof.getExtras() + " finishing=" + f.isFinishing());
        Intent fa2 = new Intent(a, NotificationFriendAcceptedActivity.class).putExtra("user_id", "7").putExtra("notification_id", "7");
        f = Robolectric.buildActivity(NotificationFriendAcceptedActivity.class, fa2).setup().get();
        System.out.println("accepted(gcm) -> " + shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }
}
