package com.promo.core;

/** Stand-in for a remote-config SDK's start-up callbacks (see AppStartup). */
public interface StartupListener {
    void onStartupFinished(boolean fail);

    void onUpdateRequired(Boolean force, String url, String message);
}
