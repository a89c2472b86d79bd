/*
 * Holds the value that marks a plugin scan that has not begun.
 */
package org.alradex.plugin;

/**
 * Plugin scan state before any scan; differs from PluginScanner's scanningStatus and doneStatus.
 */
public class ScanningStatus {
	public static final int UNINITIALIZED = -1;
}
