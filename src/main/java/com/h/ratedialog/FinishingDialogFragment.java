package com.h.ratedialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * When there is no dialog, this fragment finishes the hosting activity instead of going on with
 * setup.
 */
public class FinishingDialogFragment extends DialogFragment
{
    @Override
    public final void c(Bundle savedInstanceState)
    {
        // No dialog was created
        if (f_3 == null) {
            // Get the activity context (and not the theme wrapper)
            Context context =  C == null ? null : C.c;
            // The FragmentActivity test must come first. An activity is itself a ContextWrapper,
            // so unwrapping it would walk past it to its base context.
            while (context != null && context instanceof ContextWrapper && !(context instanceof FragmentActivity))
                context = ((ContextWrapper)context).getBaseContext();

            // Check if the context is an activity
            if (context != null && context instanceof FragmentActivity)
            {
                // Close the activity
                ((FragmentActivity)context).finish();
                // Returning here skips super.c, so no further setup runs for an activity that is
                // finishing.
                return;
            }

            // No activity was found
            d = false;
        }

        super.c(savedInstanceState);
    }
}
