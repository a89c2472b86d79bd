/*
 * Fetches the context's default SharedPreferences once in the constructor and keeps it beside the
 * context in public, mutable fields that callers read directly.
 */
package org.alradex.moad.videoplayer.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The player's default preferences; keys are the pref_key_* strings.
 */
public class AppPreferences {
    public Context context;
    public SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
