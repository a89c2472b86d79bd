// Stand-in for the obfuscated support library's DialogFragment (android.support.v4.app.e), which
// no registry serves; the platform DialogFragment under f does the dialog work.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class e extends f {
    /** The dialog, set before a(LayoutInflater, ViewGroup) and c(Bundle) run. */
    public Dialog f_3;
    /** Cancelable. */
    public boolean c = true;
    /** Shows as a dialog. */
    public boolean d = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return f_3 = super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        d = getShowsDialog();
    }

    /** The platform step re-applies its own cancelable flag; c is applied after it. */
    @Override
    public void c(Bundle savedInstanceState) {
        setShowsDialog(d);
        super.c(savedInstanceState);
        setCancelable(c);
    }

    @Override
    public void g() {
        super.g();
        f_3 = null;
    }

    /** Shows the dialog; it counts as added at once, and the show survives a saved state. */
    public void a(k manager, String tag) {
        C = manager.host;
        B = manager;
        u = true;
        manager.manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /** Dismisses the dialog; true allows state loss. */
    public void a(boolean allowStateLoss) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            dismiss();
        }
    }
}
