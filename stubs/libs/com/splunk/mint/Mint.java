// Stand-in for the Splunk Mint crash-reporting SDK: there is no crash service here, so starting a session does nothing.
package com.splunk.mint;

import android.content.Context;

public class Mint {
	public static void initAndStartSession(Context context, String apiKey) {
	}
}
