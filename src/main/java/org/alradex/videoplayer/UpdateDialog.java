/*
 * Shows an update message: create() stores the text and address and sets whether the user may
 * cancel, and onCreateDialog() turns them into an AlertDialog whose single button opens the
 * address.
 */
package org.alradex.videoplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import co.alradex.player.R;

/** Tells of a new version; its button opens the update's address. A forced update can't be cancelled. */
public final class UpdateDialog extends android.support.v4.app.DialogFragment {
	Context context;
	String message;
	String url;

	public static UpdateDialog create(Context context, String message, Boolean force, String url) {
		UpdateDialog dialog = new UpdateDialog();
		dialog.context = context;
		dialog.message = message;
		dialog.url = url;
		// force is unboxed here, so it must not be null; true makes back presses and outside taps
		// leave the dialog open.
		dialog.setCancelable(!force);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.dialog_update, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// If no installed app can view the address, the exception is swallowed
							// and the click does nothing further.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
						}
					}
				}).create();
	}
}
