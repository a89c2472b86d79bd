/*
 * Finds the full pixel size of the default display. It first calls raw-size methods by reflection,
 * then falls back to the display metrics, which getRealSize overwrites when it can be invoked.
 * Failures in either reflective step are caught, but the metrics lookup in the outer catch is not
 * guarded, so an exception there leaves the method.
 */
package io.vov.vitamio.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public final class ScreenUtils {

    /**
     * Returns the physical screen size as a (width, height) pair.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {

        try {
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = windowManager.getDefaultDisplay();

            // These are looked up by reflection because they are hidden Display methods. If they
            // are absent or fail, the catch falls back.
            Method mGetRawW = Display.class.getMethod("getRawWidth");
            Method mGetRawH = Display.class.getMethod("getRawHeight");

            // invoke returns Object, and these casts expect the int results boxed as Integer.
            Integer realWidth = (Integer) mGetRawW.invoke(display);
            Integer realHeight = (Integer) mGetRawH.invoke(display);
            return new Pair<Integer, Integer>(realWidth, realHeight);

        } catch (Exception ex) {
            // Fall back to the display metrics, then to getRealSize when available
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The metrics size may leave out system decoration areas, so it is only used when
            // getRealSize cannot be called.
            Integer realWidth = displayMetrics.widthPixels;
            Integer realHeight = displayMetrics.heightPixels;
            try {

                Point realSize = new Point();
                // The display is fetched again because the outer try's local is out of scope here
                // and may never have been assigned.
                final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                final Display display = windowManager.getDefaultDisplay();
                // getRealSize fills realSize in place. If it throws, the metrics values are kept.
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                // Point holds (x, y), which maps to the pair's (width, height).
                realWidth = realSize.x;
                realHeight = realSize.y;

            } catch (Exception ignored) {
            }
            return new Pair<Integer, Integer>(realWidth, realHeight);
        }
    }
}
