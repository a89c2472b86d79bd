package com.google.android.gms.internal.ads;

import android.content.Context;

/** Stand-in for an ad service's start-up entry point: the service can't be had, so it starts nothing. */
public final class zzabc {
    private static final zzabc instance = new zzabc();

    public static zzabc zzqf() {
        return instance;
    }

    public void zza(Context context, String appId, Object settings, Object listener) {
    }
}
