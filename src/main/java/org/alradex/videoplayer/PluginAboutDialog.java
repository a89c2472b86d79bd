/*
 * Builds the dialog's view in code: a header inflated from the plugin list row layout, followed by
 * a text view holding getRemoteInfo's result. activity and plugin must be set before the view is
 * created.
 */
package org.alradex.videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alradex.player.R;

import org.alradex.plugin.PluginService;

/**
 * Shows an installed plugin: its icon and label, and the information its service gives.
 */
public final class PluginAboutDialog extends DialogFragment {
	public Context activity;
	public PluginService plugin;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		// attachToRoot is false, so the header gets the layout's parameters but is added
		// explicitly just below.
		View header = inflater.inflate(R.layout.plugin_list_item, layout, false);
		((ImageView) header.findViewById(R.id.icon)).setImageDrawable(plugin.icon);
		((TextView) header.findViewById(R.id.textViewName)).setText(plugin.label);
		layout.addView(header);
		TextView info = new TextView(activity);
		info.setText(plugin.getRemoteInfo());
		layout.addView(info);
		return layout;
	}
}
