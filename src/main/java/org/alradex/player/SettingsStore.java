/*
 * Holds the preference key names and the name of the global preferences file, plus one shared
 * instance whose prefs field other classes read. StreamSettings creates the instance on first use
 * if none exists.
 */
package org.alradex.player;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsStore {
    public static String renderQualityKey = "VideoRenderQuality";
    public static String bufferSizeKey = "VideoBufferSize";
    public static String hwEncoderKey = "VideoHWEncoder";
    public static String adaptiveStreamKey = "VideoAdaptiveStreamSupport";
    public static String deinterlaceKey = "VideoDeinterlace";
    public static String localOverrideKey = "LocalOverride";
    public static String globalOverrideKey = "GlobalOverride";
    public static String rotationKey = "VideoRotation";
    public static String brightnessKey = "Brightness";
    public static String fontPathKey = "FontPath";
    public static String fontNameKey = "FontName";
    public static String fontColorKey = "FontColor";
    public static String fontSizeKey = "FontSize";
    /**
     * Used as the buffer size when no stored value exists.
     */
    public static int defaultBufferSize = 60;
    public static String prefsName = "VideoPrefs";
    /**
     * Stays null until the first construction. A later construction replaces it with a new holder
     * of the same file.
     */
    static SettingsStore instance;
    SharedPreferences prefs;

    /**
     * Each construction replaces instance.
     */
    public SettingsStore(Context context) {
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        instance = this;
    }
}
