/*
 * Shows plugin services as a flat list, one row per service with its label and icon. getView
 * inflates plugin_list_item only when the list offers no recycled row, and it keeps the row's name
 * and icon views in an ItemViewHolder stored as the row's tag. On every call it rebinds those
 * views to the service at the given position.
 */
package org.alradex.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.alradex.player.R;

public final class PluginItemAdapter extends ArrayAdapter<PluginService> {

	private LayoutInflater inflater;

	public PluginItemAdapter(Context context) {

		super(context, android.R.layout.simple_list_item_1);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	final class ItemViewHolder {
		public Integer position = -1;
		public TextView nameView = null;
		public ImageView iconView = null;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View returnView = null;
		ItemViewHolder holder = null;

		if (convertView == null) {

			holder = new ItemViewHolder();
			returnView = inflater.inflate(R.layout.plugin_list_item, null);
			holder.iconView = (ImageView) returnView.findViewById(R.id.icon);

			holder.nameView = (TextView) returnView
					.findViewById(R.id.textViewName);
			returnView.setTag(holder);
		} else {
			returnView = convertView;
			// A recycled row always comes from this method, so its tag always holds an
			// ItemViewHolder.
			holder = (ItemViewHolder) returnView.getTag();
		}
		holder.nameView.setText(getItem(position).label);
		// The icon's tag records the position this row now shows, since a recycled row may have
		// shown another position before.
		holder.iconView.setTag(Integer.valueOf(position));
		holder.iconView.setImageDrawable(getItem(position).icon);
		return returnView;
	}
}
