package org.alradex.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

public class FinishOnCreateFragment extends android.support.v4.app.DialogFragment {
    @Override
    public void onActivityCreated(Bundle bundle) {
        // Without a view, finish the hosting activity instead of continuing.
        if (getDialog() == null) {
            // Walks base contexts from getContext() until one is a FragmentActivity; that one is
            // finished, and the step completes as for a plain fragment: the dialog setup is
            // skipped.
            Context context = getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof android.support.v4.app.FragmentActivity) {
                    ((android.support.v4.app.FragmentActivity) context).finish();
                    setShowsDialog(false);
                    super.onActivityCreated(bundle);
                    return;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The loop stops at the innermost non-wrapper context, which needs the same check.
            if (context instanceof android.support.v4.app.FragmentActivity) {
                ((android.support.v4.app.FragmentActivity) context).finish();
                setShowsDialog(false);
                super.onActivityCreated(bundle);
                return;
            } else {
                setShowsDialog(false);
            }
        }
        super.onActivityCreated(bundle);
    }
}
