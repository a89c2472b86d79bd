// Stand-in for the support library's FragmentActivity, the name that classes from other versions
// use; the obfuscated g extends it.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
