// Stand-in for the obfuscated support library's ActivityCompat (android.support.v4.app.a_2); it
// hands on to the served ActivityCompat.
package android.support.v4.app;

import android.app.Activity;

public final class a_2 {
    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
