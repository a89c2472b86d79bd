package com.promo.core;

import android.content.Context;

/** Stand-in for a remote-config SDK's context holder: it keeps the application context. */
public final class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context.getApplicationContext();
    }
}
