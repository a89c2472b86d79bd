// Stand-in for the support library's DialogFragment, the name that classes from other versions
// use; it is the obfuscated e.
package android.support.v4.app;

public class DialogFragment extends e {
}
