package org.alradex.plugin;

import java.util.ArrayList;

public final class PluginRegistry {

	public ArrayList<PluginService> plugins = new ArrayList<PluginService>();

	/**
	 * Returns the service that match the given service name, return null if
	 * nothing exists
	 */
	public final PluginService findPlugin(String aServiceName) {

		for (PluginService aService : this.plugins) {
			// The first match wins. Null entries are skipped, but every other entry must have a
			// non-null serviceName.
			if (aService != null && aService.serviceName.equals(aServiceName)) {
				return aService;
			}
		}
		return null;
	}

	/**
	 * Disconnects all the services and clears the list.
	 */
	public final boolean disconnectAll() {

		for (PluginService pluginService : this.plugins) {
			if (pluginService != null) {
				// Cleared before unbinding so that running retry threads stop and no reconnect is
				// scheduled.
				pluginService.autoReconnect = false;
				pluginService.icon = null;
				pluginService.bindPending.set(true);
				pluginService.label = null;
				if (pluginService.connection != null) {
					pluginService.context.unbindService(pluginService.connection);
				}
				pluginService.connection = null;
			}
		}
		this.plugins.clear();

		// Always returns true.
		return true;
	}
}
