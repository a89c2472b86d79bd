/*
 * Finds installed apps that declare plugin meta-data and turns each one into a connecting
 * PluginService in a registry. ScanTask is an AsyncTask: before it starts, the listener receives
 * scanningStatus. doInBackground then clears the given registry, lists installed apps with their
 * meta-data, and adds a PluginService for each app whose meta-data maps metaDataKey to a class
 * name. The service gets that name, the app's icon and label, and its launch intent. After a
 * one-second pause the registry is returned, and the listener receives doneStatus on the UI
 * thread.
 */
package org.alradex.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Iterator;
import java.util.List;

public final class PluginScanner {

	Context context;

	public static int doneStatus = 1;
	public static int scanningStatus = 0;

	ScanListener listener;

	public static String metaDataKey = "wuffyaddon";

	private static String defaultPluginClass = "org.zeipel.plugins.ZeipelScanPlugins";

	public PluginScanner(Context containerContext, ScanListener listener) {

		this.context = containerContext;
		this.listener = listener;

	}

	public final class ScanTask extends AsyncTask {

		@Override
		protected final void onPreExecute() {

			if (listener != null) {
				listener.onScanStateChanged(scanningStatus);
			}
		}

		@Override
		protected final void onPostExecute(Object result) {

			if (listener != null) {
				listener.onScanStateChanged(doneStatus);
			}
		}

		private final PluginRegistry scanPlugins(PluginRegistry... registry) {

			String className;
			// Only the first argument is used, and execute must be given a PluginRegistry or the
			// cast in doInBackground throws.
			PluginRegistry pluginRegistry = registry[0];

			// Unbinds and drops the services from any earlier scan before adding new ones.
			pluginRegistry.disconnectAll();

			// Get all packages installed.
			PackageManager packageManager = context.getPackageManager();
			List<ApplicationInfo> installedApps = packageManager
					.getInstalledApplications(PackageManager.GET_META_DATA);
			Iterator<ApplicationInfo> appIterator = installedApps.iterator();

			ApplicationInfo appInfo;
			Bundle metaData;

			/**
			 * Scan all packages installed in the device if it has any meta-data
			 * with the key "wuffyaddon"
			 * 
			 */
			while (appIterator.hasNext()) {

				appInfo = appIterator.next();
				metaData = appInfo.metaData;
				if (metaData != null) {
					// getString returns null when the key is absent or holds a non-string value,
					// so such apps are skipped.
					className = metaData.getString(metaDataKey);
					if (className != null) {

						pluginRegistry.plugins.add(new PluginService(
								context,

								//Name of the service
								className,

								//Icon of the package
								packageManager.getApplicationIcon(appInfo),

								//Label of the package
								packageManager
										.getApplicationLabel(appInfo).toString(),

								//Launch intent of the package
								packageManager
										.getLaunchIntentForPackage(appInfo.packageName)

						));
					}
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ie) {
				;
			}

			return pluginRegistry;
		}

		@Override
		protected final Object doInBackground(Object[] registry) {

			return this.scanPlugins((PluginRegistry) registry[0]);
		}
	}

	public interface ScanListener {

		void onScanStateChanged(int state);
	}
}
