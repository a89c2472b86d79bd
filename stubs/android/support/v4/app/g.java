// Stand-in for the obfuscated support library's FragmentActivity (android.support.v4.app.g), which
// no registry serves. b.a.e is the activity's fragment manager.
package android.support.v4.app;

public class g extends FragmentActivity {
    public final FragmentController b = new FragmentController(new FragmentHost(this));
}
