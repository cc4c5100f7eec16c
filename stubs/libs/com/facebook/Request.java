// Stand-in for the Facebook Android SDK 3.x sign-in service: the "me" request answers, on the main Looper, with
// the person the session was opened for (null when the session is not open).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// No Graph API call is made; the SDK's request fetches the user over the network.
				callback.onCompleted(session != null && session.isOpened() ? session.user : null, new Response());
			}
		});
	}
}
