/*
 * Handles a friend-accepted notification tap: it deletes the stored notification, removes its row
 * from MainActivity's shared list and refreshes that list's adapter. It then opens the accepted
 * user's profile and finishes at once, so it never shows a screen of its own.
 */
package com.teltevio.gui.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.splunk.mint.Mint;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.gui.MainActivity;
import com.teltevio.gui.ProfileActivity;

public class NotificationFriendAcceptedActivity extends Activity {

	DatabaseHandler db = new DatabaseHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		String userId = getIntent().getStringExtra("user_id");
		// the GCM intent carries the user id as notification_id, so delete by type id and type
		db.deleteNotificationByNotificationTypeIdAndType(userId, "friend_accepted");
		// position is the row's index as text. A missing extra or an index outside the list throws
		// and is caught, so the profile still opens.
		try {
			MainActivity.notificationsList.remove((int) Integer.valueOf(getIntent().getStringExtra("position")));
			MainActivity.adapterNotifications.notifyDataSetChanged();
		} catch (Exception e) {}

		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("distance", "");
		startActivity(intent);
		finish();
	}
}
