package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for an ad service's start-up entry point: the service can't be had, so it starts nothing. */
public final class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
