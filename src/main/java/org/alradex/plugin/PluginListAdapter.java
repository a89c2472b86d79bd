/*
 * Backs an expandable list in which each group is a PluginService and its children are the
 * PluginEntry items in that service's children list. Group rows show the service's icon drawable
 * and label. Child rows show the entry's name and load its icon from iconUrl through the shared
 * Universal Image Loader instance. Both kinds of row reuse recycled views through holders kept in
 * their tags. Positions index straight into groups and children, and ids are those same positions.
 */
package org.alradex.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.alradex.player.R;

import com.device.metrics.ImageCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public final class PluginListAdapter extends BaseExpandableListAdapter {

	Context context;
	ArrayList<PluginService> groups;
	ImageCache imageLoader;

	public PluginListAdapter(Context context, ArrayList<PluginService> groups) {
		this.context = context;
		// The list is stored by reference, so the caller and this adapter see the same services.
		this.groups = groups;
		imageLoader = new ImageCache(context);

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Throws IndexOutOfBoundsException for a position outside groups or outside that group's
		// children.
		return groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	final class ChildViewHolder {
		public Integer position = -1;
		public TextView nameView = null;
		public ImageView iconView = null;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;

		if (convertView == null) {
			
			holder = new ChildViewHolder();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.zeipel_plugin_services_child_items, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.textViewName);
			convertView.setTag(holder);

		} else {
			// A recycled child row always came from this method, so its tag holds a
			// ChildViewHolder.
			holder = (ChildViewHolder) convertView.getTag();
		}

		holder.nameView.setText(groups.get(groupPosition).children
				.get(childPosition).name);

		// Loads the image from the URL in the background and sets it on iconView when it is ready.
		ImageLoader.getInstance().displayImage(
				groups.get(groupPosition).children.get(childPosition).iconUrl,
				holder.iconView);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Counts the live children list, so entries added later appear once the list redraws.
		return groups.get(groupPosition).children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	final class GroupViewHolder {
		public Integer position = -1;
		public TextView nameView = null;
		public ImageView iconView = null;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;

		if (convertView == null) {
			holder = new GroupViewHolder();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.zeipel_plugin_services_group, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.icon);

			holder.nameView = (TextView) convertView
					.findViewById(R.id.textViewName);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// Group rows show the drawable and label that the scanner read from the plugin app's
		// package.
		holder.iconView.setImageDrawable(groups.get(groupPosition).icon);
		holder.nameView.setText(groups.get(groupPosition).label);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		// Ids are positions, which shift when groups or children change, so they are not stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected.
		return true;
	}
}
