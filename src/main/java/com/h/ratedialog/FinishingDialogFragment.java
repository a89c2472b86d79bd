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
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        // No dialog was created
        if (getDialog() == null) {
            // Get the activity context (and not the theme wrapper)
            Context context =  getContext();
            // The FragmentActivity test must come first. An activity is itself a ContextWrapper,
            // so unwrapping it would walk past it to its base context.
            while (context != null && context instanceof ContextWrapper && !(context instanceof FragmentActivity))
                context = ((ContextWrapper)context).getBaseContext();

            // Check if the context is an activity
            if (context != null && context instanceof FragmentActivity)
            {
                // Close the activity
                ((FragmentActivity)context).finish();
                // The step ends as for a plain fragment: no dialog is set up for an activity that is
                // finishing.
                setShowsDialog(false);
                super.onActivityCreated(savedInstanceState);
                return;
            }

            // No activity was found
            setShowsDialog(false);
        }

        super.onActivityCreated(savedInstanceState);
    }
}
