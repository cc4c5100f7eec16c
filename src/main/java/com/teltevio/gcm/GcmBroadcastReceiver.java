/*
 * Retargets the incoming push intent at GCMNotificationIntentService and starts it through
 * WakefulBroadcastReceiver, which holds a wake lock until the service releases it.
 */
package com.teltevio.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push and hands it, with a wake lock, to GCMNotificationIntentService.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GCMNotificationIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
		// Marks the ordered broadcast as handled.
		setResultCode(Activity.RESULT_OK);
	}
}
