/*
 * A storage-permission explanation dialog whose only button reports true to listener. The caller
 * must set context, title, prefsName, positiveText and listener before showing it, because
 * onCreateDialog and the handlers use them directly.
 */
package org.alradex.videoplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import co.alradex.player.R;

/**
 * Explains why the storage permission is needed before it is asked for. It leaves two preference
 * files: prefsName + "x1" holds the last answer's code under "donotshow", and prefsName holds the
 * "don't show again" box under "donotshow".
 */
public final class PermissionDialog extends android.support.v4.app.DialogFragment {
	public Context context;
	public String title;
	public String prefsName;
	public String positiveText;
	public ResultListener listener;

	public interface ResultListener {
		void onResult(boolean status);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CheckBox hide = new CheckBox(context);
		hide.setText(R.string.app_like_donot_show);
		hide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Written on each toggle with commit, so the choice is stored synchronously even
				// if the dialog closes without the button being pressed.
				context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS).edit().putBoolean("donotshow", isChecked).commit();
			}
		});
		return new AlertDialog.Builder(context).setMessage(title).setView(hide)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// There is no negative button, and closing the dialog any other way calls
						// no listener.
						listener.onResult(true);
					}
				}).create();
	}

	/** Keeps the answer (2 granted, 1 a rationale would be shown, 0 it would not) and closes. */
	public void dismiss(int code) {
		// The code is stored even when the fragment is not attached; only the dismissal is skipped
		// then.
		context.getSharedPreferences(prefsName + "x1", Context.MODE_MULTI_PROCESS).edit().putInt("donotshow", code).commit();
		if (isAdded()) {
			dismissAllowingStateLoss();
		}
	}
}
