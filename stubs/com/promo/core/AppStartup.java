package com.promo.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a remote-config SDK's daily start-up sync with its maker's server, which can't be
 * had: it fetches nothing and reports a finished start-up (no config, no update, no notices) to
 * its listener on the main thread.
 */
public final class AppStartup {
    public AppStartup(Context context, final StartupListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onStartupFinished(false);
            }
        });
    }
}
