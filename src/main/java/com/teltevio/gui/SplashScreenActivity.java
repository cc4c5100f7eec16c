/*
 * Decides between two start paths. When the local database has a user who is also marked as logged
 * in, the login button is hidden and DatabaseSyncTask starts at once. Otherwise a tap on the
 * button opens a Facebook session and asks Graph for the signed-in user. Their gender, name, id,
 * email and a large-picture address built from the id then go to LoginFacebookTask.
 */
package com.teltevio.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.splunk.mint.Mint;
import com.teltevio.R;
import com.teltevio.db.DatabaseHandler;
import com.teltevio.task.DatabaseSyncTask;
import com.teltevio.task.LoginFacebookTask;

public class SplashScreenActivity extends Activity {

	DatabaseHandler db = new DatabaseHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		setContentView(R.layout.activity_splash);
		Button login = (Button) findViewById(R.id.login);

		// Both checks must pass, so a stored user who has logged out still gets the button.
		if (db.checkIfUserExist() && db.checkIfLoggedIn()) {
			login.setVisibility(View.GONE);
			new DatabaseSyncTask(this).execute();
			return;
		}
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.openActiveSession(SplashScreenActivity.this, true, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// The status callback runs on every session state change; only an opened
						// session leads to the me request.
						if (session.isOpened())
							Request.newMeRequest(session, new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user, Response response) {
									// With no user in the answer nothing starts and the button
									// stays usable for another try. String.valueOf turns a null
									// gender or email property into the text null instead of
									// throwing.
									if (user != null)
										new LoginFacebookTask(SplashScreenActivity.this).execute(
												String.valueOf(user.getProperty("gender")), user.getName(), user.getId(),
												"https://graph.facebook.com/" + user.getId() + "/picture?type=large",
												String.valueOf(user.getProperty("email")));
								}
							}).executeAsync();
					}
				});
			}
		});
	}
}
