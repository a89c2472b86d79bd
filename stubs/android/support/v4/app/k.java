// Stand-in for the obfuscated support library's FragmentManager (android.support.v4.app.k): it
// wraps the platform fragment manager of the host activity.
package android.support.v4.app;

import android.app.FragmentManager;

public final class k {
    final FragmentHost host;
    final FragmentManager manager;

    k(FragmentHost host, FragmentManager manager) {
        this.host = host;
        this.manager = manager;
    }

    /** Finds a fragment by tag; one that is not an f counts as none. */
    public f a(String tag) {
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        return fragment instanceof f ? (f) fragment : null;
    }

    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
