// Stand-in for the Facebook Android SDK 3.x sign-in service: it holds no account of its own. A run or a test
// signs a person in with Session.signIn(id, name, gender, email); openActiveSession then opens for that person,
// and with no one signed in it calls back CLOSED_LOGIN_FAILED and stays closed. Callbacks are posted to the main
// Looper, as the real service answers asynchronously.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static GraphUser person;
	private static Session active;

	private SessionState state = SessionState.OPENING;
	GraphUser user;

	/** Stand-in only: the person the next openActiveSession signs in; an id of null means no one. */
	public static void signIn(final String id, final String name, final String gender, final String email) {
		person = id == null ? null : new GraphUser() {
			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public Object getProperty(String key) {
				return "gender".equals(key) ? gender : "email".equals(key) ? email : null;
			}
		};
	}

	public static Session getActiveSession() {
		return active;
	}

	/**
	 * Activity and allowLoginUI are ignored; the SDK shows its login dialog when allowLoginUI is
	 * true and no token is cached.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, final StatusCallback callback) {
		final Session session = new Session();
		active = session;
		final GraphUser who = person;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (session.state != SessionState.OPENING) {
					return;
				}
				session.user = who;
				session.state = who != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
				if (callback != null) {
					callback.call(session, session.state, who != null ? null : new Exception("No one is signed in"));
				}
			}
		});
		return session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		user = null;
		person = null;
	}
}
