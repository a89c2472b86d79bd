/*
 * Name and icon URL of one child row in the plugin list.
 */
package org.alradex.plugin;

public final class PluginEntry {
	public String name;
	public String iconUrl;
}
