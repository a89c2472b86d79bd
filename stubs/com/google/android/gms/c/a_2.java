package com.google.android.gms.c;

import android.content.Context;

/**
 * Stand-in for a push service's messaging instance: the service can't be had, so this registers
 * nothing; messages reach GcmIntentService through LaunchReceiver.
 */
public final class a_2 {
    private static a_2 instance;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }
}
