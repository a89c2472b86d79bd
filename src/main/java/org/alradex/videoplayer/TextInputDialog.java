/*
 * A URL entry dialog for playing what the user types. newInstance stores the title, URL, callback
 * and playNow and takes the button label from resources. onCreateView prefills the URL and hides
 * the name field when playNow is set. The button closes the dialog, then hands both trimmed fields
 * to callback.
 */
package org.alradex.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import co.alradex.player.R;

/**
 * Asks for a URL, and a name unless it plays at once, and hands both to the callback when the
 * action button is tapped.
 */
public final class TextInputDialog extends android.support.v4.app.DialogFragment {
	public String title = "";
	public String url = "";
	public String actionLabel;
	public boolean playNow;
	public PlayCallback callback;

	public interface PlayCallback {
		void playMedia(String path, String name);
	}

	/**
	 * flag is false at every caller and changes nothing. With playNow the name field is hidden and
	 * the name passed on is empty.
	 */
	public static TextInputDialog newInstance(Context context, String title, Boolean flag, String url, PlayCallback callback, boolean playNow) {
		TextInputDialog dialog = new TextInputDialog();
		dialog.title = title;
		dialog.url = url;
		dialog.callback = callback;
		dialog.playNow = playNow;
		// The label is always the play string, and context is used for nothing else.
		dialog.actionLabel = context.getString(R.string.dialog_action_play);
		return dialog;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getDialog is null when the fragment is shown embedded, so the title is set only on a
		// real dialog.
		if (getDialog() != null) {
			getDialog().setTitle(title);
		}
		View root = inflater.inflate(R.layout.dialog_text_input, container, false);
		final EditText urlInput = (EditText) root.findViewById(R.id.editTextUrl);
		urlInput.setText(url);
		final EditText nameInput = (EditText) root.findViewById(R.id.editTextName);
		if (playNow) {
			nameInput.setVisibility(View.GONE);
		}
		Button actionButton = (Button) root.findViewById(R.id.buttonAction);
		actionButton.setText(actionLabel);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is closed before the callback runs, so it goes away even if the
				// callback starts playback at once.
				dismissAllowingStateLoss();
				if (callback != null) {
					// Both values are trimmed, and an empty URL is passed on without any check.
					callback.playMedia(urlInput.getText().toString().trim(), nameInput.getText().toString().trim());
				}
			}
		});
		return root;
	}
}
