// Stand-in for the support library's Fragment, the name that classes from other versions use; it
// is the obfuscated f.
package android.support.v4.app;

public class Fragment extends f {
}
