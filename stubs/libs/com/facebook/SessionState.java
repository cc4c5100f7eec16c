// Stand-in for the Facebook Android SDK 3.x sign-in service: the states of a Session.
package com.facebook;

public enum SessionState {
	/**
	 * The SDK has more states.
	 */
	OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED || this == CLOSED_LOGIN_FAILED;
	}
}
