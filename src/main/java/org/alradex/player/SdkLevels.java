/*
 * Works out once, when the class loads, which platform API level thresholds the running device
 * meets, so callers read plain booleans instead of comparing SDK_INT. Also provides a helper that
 * takes the last dot-separated segment of a string.
 */
package org.alradex.player;

import android.os.Build;

public final class SdkLevels {
    public static final boolean isHoneycombMr1OrLater;
    public static final boolean isHoneycombMr2OrLater;
    public static final boolean isHoneycombOrLater;
    public static final boolean isIceCreamSandwichOrLater;
    public static final boolean isJellyBeanMr1OrLater;
    public static final boolean isJellyBeanMr2OrLater;
    public static final boolean isJellyBeanOrLater;
    public static final boolean isKitKatOrLater;
    public static final boolean isLollipopOrLater;
    public static final boolean isMarshmallowOrLater;
    public static final boolean isNougatOrLater;
    public static final boolean isOreoOrLater;

    /**
     * Example: "a.b.c" gives "c", and "a.b." gives "b" because split drops trailing empty pieces.
     * A string with no dot is returned whole. "." splits to an empty array, and null throws; both
     * cases are caught and return "".
     */
    public static String lastDotSegment(String s) {
        try {
            String[] parts = s.split("\\.");
            return parts[parts.length - 1];
        } catch (Exception unused) {
            return "";
        }
    }

    static {
        isOreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        // Each flag ORs in the next newer one, so the flags are ordered: on API 23, isOreoOrLater
        // and isNougatOrLater are false, while isMarshmallowOrLater and every older flag are true.
        isNougatOrLater = isOreoOrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
        isMarshmallowOrLater = isNougatOrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        isLollipopOrLater = isMarshmallowOrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        isKitKatOrLater = isLollipopOrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        isJellyBeanMr2OrLater = isKitKatOrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        isJellyBeanMr1OrLater = isJellyBeanMr2OrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        isJellyBeanOrLater = isJellyBeanMr1OrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        isIceCreamSandwichOrLater = isJellyBeanOrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        isHoneycombMr2OrLater = isIceCreamSandwichOrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
        isHoneycombMr1OrLater = isHoneycombMr2OrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
        isHoneycombOrLater = isHoneycombMr1OrLater || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
