// Stand-in for the metaio AR SDK (renderer and device): its debug log, written to android.util.Log.
package com.metaio.sdk;

import android.util.Log;

public final class MetaioDebug {
	private static final String TAG = "MetaioSDK";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log(int level, String message) {
		Log.println(level, TAG, message);
	}

	public static void printStackTrace(int level, Throwable t) {
		Log.println(level, TAG, Log.getStackTraceString(t));
	}
}
