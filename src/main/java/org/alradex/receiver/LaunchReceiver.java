package org.alradex.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * LaunchReceiver
 * Forwards the received intent to the service class stored under
 * "IntentClassName" in the app's shared preferences.
 */
public final class LaunchReceiver extends WakefulBroadcastReceiver {

	/**
	 * Cached for the life of the process once found. While the preference is missing, it is read
	 * again on every broadcast.
	 */
	protected static String intentClassName = null;
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intentClassName == null) {
			intentClassName = context.getSharedPreferences(
					context.getApplicationContext().getPackageName(),
					Context.MODE_PRIVATE).getString("IntentClassName", null);
		}
		if(intentClassName != null) {
			// Changes the received intent in place so it targets that class inside this app's own
			// package.
			Intent intent2 = intent.setComponent(new ComponentName(context
					.getPackageName(), intentClassName));
			startWakefulService(context, intent2);
		}
	}
}
