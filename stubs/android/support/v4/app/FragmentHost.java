// Stand-in for the obfuscated support library's fragment host (f.C, g.b.a): the activity (b), its
// context (c) and its fragment manager (e).
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;

public final class FragmentHost {
    public final Activity b;
    public final Context c;
    public final k e;

    FragmentHost(Activity activity) {
        b = activity;
        c = activity;
        e = new k(this, activity.getFragmentManager());
    }
}
