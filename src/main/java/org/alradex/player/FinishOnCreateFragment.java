package org.alradex.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

public class FinishOnCreateFragment extends android.support.v4.app.e {
    @Override
    public void c(Bundle bundle) {
        // Without a view, finish the hosting activity instead of continuing.
        if (this.f_3 == null) {
            // Walks base contexts from C.c until one is a g; that one is finished and super.c is
            // skipped.
            Context context = this.C == null ? null : this.C.c;
            while (context instanceof ContextWrapper) {
                if (context instanceof android.support.v4.app.g) {
                    ((android.support.v4.app.g) context).finish();
                    return;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }
            // The loop stops at the innermost non-wrapper context, which needs the same check.
            if (context instanceof android.support.v4.app.g) {
                ((android.support.v4.app.g) context).finish();
                return;
            } else {
                this.d = false;
            }
        }
        super.c(bundle);
    }
}
