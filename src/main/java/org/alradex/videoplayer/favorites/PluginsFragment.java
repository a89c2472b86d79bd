/*
 * Shows one of three views: a wait view while the app-wide plugin scan is unfinished, an
 * expandable plugin list, or a download hint when the registry is empty. The static loadState
 * (idle, loading, loaded) and the static instance are shared with PluginsLoadTask, so the state
 * outlives a recreated fragment. onViewCreated and reloadPlugins start a load only from idle, and
 * the task's onPostExecute fills whichever instance is live at that moment. The reload menu item
 * resets the state to idle and asks the host activity to reload.
 */
package org.alradex.videoplayer.favorites;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.alradex.plugin.PluginListAdapter;
import org.alradex.plugin.PluginRegistry;
import org.alradex.plugin.PluginScanner;
import org.alradex.videoplayer.VideoApplication;
import org.alradex.videoplayer.AlradexMainActivity2;

import co.alradex.player.R;

public final class PluginsFragment extends android.support.v4.app.Fragment {

	public interface PluginsReloadable {
		public void reload();
	}
	
	/**
	 * stateLoaded has no initializer and so is 0, which keeps the three states distinct (-1, 1,
	 * 0).
	 */
	private static int stateIdle = -1;
	static int stateLoading = 1;
	static int stateLoaded;
	public static int loadState = stateIdle;
	public static PluginsFragment instance = null;
	Context context;
	PluginListAdapter pluginsAdapter;
	View waitView;
	View downloadInfoView;
	ExpandableListView pluginList;
	private PluginsReloadable reloadHost;

	/**
	 * The background step clears every plugin's children while holding the registry's lock, keeps
	 * the plugin entries themselves, and returns the same registry.
	 */
	final class PluginsLoadTask extends AsyncTask<PluginRegistry, Integer, PluginRegistry> {
		@Override
		protected PluginRegistry doInBackground(PluginRegistry... p) {
			final PluginRegistry tracker = p[0];
			synchronized (tracker) {
				for (int n = 0; n < tracker.plugins.size(); n++) {
					tracker.plugins.get(n).children.clear();
				}
			}
			return tracker;
		}
		@Override
		protected void onPostExecute(PluginRegistry tracker) {
			// Set even when no instance is live, so a later onViewCreated builds the list straight
			// from the registry instead of loading again.
			loadState = stateLoaded;
			// The views shown now are those of the live instance, which a recreation during the
			// load has put in place of this one.
			final PluginsFragment fragment = instance;
			if (fragment == null) {
				return;
			}
			if (tracker.plugins.size() > 0) {
				fragment.pluginsAdapter = new PluginListAdapter(fragment.getActivity(), tracker.plugins);
				fragment.pluginList.setAdapter(fragment.pluginsAdapter);
				fragment.pluginList.setOnGroupClickListener(fragment.groupClickListener);
				fragment.pluginList.setOnChildClickListener(fragment.childClickListener);
				fragment.showPluginList();
			} else {
				fragment.showDownloadInfo();
			}
		}
		@Override
		protected void onPreExecute() {
			// Runs on the instance that called loadPlugins, which shows its own wait view.
			loadState = stateLoading;
			showWaitView();
		}
	}
	
	

	private void loadPlugins() {
		new PluginsLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, VideoApplication.instance.tracker);
	}
	
	/**
	 * Each show method makes exactly one of the three views visible. They do nothing when
	 * detached, and exceptions such as a null view field before onViewCreated are swallowed.
	 */
	final void showWaitView() {
		try {
			final FragmentActivity activity = getActivity();
			if (activity != null) {
				this.waitView.setVisibility(View.VISIBLE);
				this.downloadInfoView.setVisibility(View.GONE);
				this.pluginList.setVisibility(View.GONE);
			}
		} catch (Exception e) {}
	}

	final void showPluginList() {
		try {
			final FragmentActivity activity = getActivity();
			if (activity != null) {
				this.waitView.setVisibility(View.GONE);
				this.downloadInfoView.setVisibility(View.GONE);
				this.pluginList.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {}
	}
	
	final void showDownloadInfo() {
		try {
			final FragmentActivity activity = getActivity();
			if (activity != null) {
				this.waitView.setVisibility(View.GONE);
				this.downloadInfoView.setVisibility(View.VISIBLE);
				this.pluginList.setVisibility(View.GONE);
			}
		} catch (Exception e) {}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = (View)inflater.inflate(R.layout.zeipel_plugins_fragment, container, false);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.main_sub_plugins, menu);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set here rather than in onCreate so that a finishing load task only finds an instance
		// whose views are already bound.
		PluginsFragment.instance = this;
		this.context = getActivity();
		TextView textView = (TextView) view.findViewById(R.id.textViewHelpPluginsText);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(Html.fromHtml(getResources().getString(R.string.lic_plugins)));
		this.waitView = (View) view.findViewById(R.id.pluginWait);
		this.downloadInfoView = (View) view.findViewById(R.id.pluginInfoDownload);
		this.pluginList = (ExpandableListView) view.findViewById(R.id.expandableListViewPlugins);
		// While the state is loading, neither branch runs, and this instance waits for the task's
		// onPostExecute to pick it up through instance.
		if (VideoApplication.instance.pluginScanStatus == PluginScanner.doneStatus) {
			if (loadState == stateIdle) {
				loadPlugins();
			}
			if (loadState == stateLoaded) {
				if (VideoApplication.instance.tracker.plugins.size() > 0) {
					pluginsAdapter = new PluginListAdapter(getActivity(), VideoApplication.instance.tracker.plugins);
					pluginList.setAdapter(pluginsAdapter);
					pluginList.setOnGroupClickListener(groupClickListener);
					pluginList.setOnChildClickListener(childClickListener);
					showPluginList();
				} else {
					showDownloadInfo();
				}
			}
		} else {
			showWaitView();
		}
	}
	ExpandableListView.OnGroupClickListener groupClickListener;
	
	ExpandableListView.OnChildClickListener childClickListener;
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_plugins_reload:
				// Resetting to idle lets the next reloadPlugins or onViewCreated start a fresh
				// load instead of skipping it.
				loadState = stateIdle;
				// The host activity is cast to AlradexMainActivity2 once and cached.
				if (this.reloadHost == null) { this.reloadHost = (AlradexMainActivity2) getActivity(); }
				if (this.reloadHost != null) { this.reloadHost.reload(); }
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public final void reloadPlugins() {
		if (VideoApplication.instance.pluginScanStatus == PluginScanner.doneStatus) {
			if (loadState == stateIdle) {
				loadPlugins();
			}
		} else {
			// With the scan unfinished, the state returns to idle so that a call after the scan
			// completes will still load.
			loadState = stateIdle;
			showWaitView();
		}
	}
	@Override
	public void onDestroy() {
		// After this, a pending load task finds no instance and only records the loaded state.
		PluginsFragment.instance = null;
		super.onDestroy();
	}
}
