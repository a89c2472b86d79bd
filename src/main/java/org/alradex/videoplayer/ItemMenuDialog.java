/*
 * A rename dialog for one list item, built from the shared text-input layout with its URL field
 * hidden. The caller sets itemName, position and callback before showing it. The button closes the
 * dialog, then passes the trimmed name and the same position back.
 */
package org.alradex.videoplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import co.alradex.player.R;

/**
 * Menu of one list item: renames it. The callback gets the new name and the item's position.
 */
public final class ItemMenuDialog extends android.support.v4.app.DialogFragment {
	public String itemName = "";
	public Boolean extendedMenu = false;
	public ItemMenuCallback callback;
	public int position;

	public interface ItemMenuCallback {
		void onRename(String newName, int position);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			// getDialog is null when the fragment is embedded rather than shown as a dialog, so
			// the title is set only when a dialog exists.
			getDialog().setTitle(R.string.dialog_rename);
		}
		View root = inflater.inflate(R.layout.dialog_text_input, container, false);
		root.findViewById(R.id.editTextUrl).setVisibility(View.GONE);
		final EditText nameInput = (EditText) root.findViewById(R.id.editTextName);
		nameInput.setText(itemName);
		Button renameButton = (Button) root.findViewById(R.id.buttonAction);
		renameButton.setText(R.string.dialog_rename);
		renameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissAllowingStateLoss();
				if (callback != null) {
					// The name may be empty; it is passed on without any check.
					callback.onRename(nameInput.getText().toString().trim(), position);
				}
			}
		});
		return root;
	}
}
