package com.google.android.gms.gcm;

import android.content.Context;

/**
 * Stand-in for a push service's messaging instance: the service can't be had, so this registers
 * nothing; messages reach GcmIntentService through LaunchReceiver.
 */
public final class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }
}
