// Stand-in for the obfuscated support library's fragment controller (g.b), which holds the host.
package android.support.v4.app;

public final class FragmentController {
    public final FragmentHost a;

    FragmentController(FragmentHost host) {
        a = host;
    }
}
