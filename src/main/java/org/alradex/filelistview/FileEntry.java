/*
 * Holds one row's data. The fields are public and can be changed, and FileListView reads
 * isDirectory, file and name to decide what a tap does.
 */
package org.alradex.filelistview;

import java.io.File;

/**
 * One row of the file list. file is null for "../" and the virtual "(AUDIO)"/"(VIDEO)" folders,
 * whose size is -1; a folder's size is its entry count and a file's its length in bytes.
 */
public final class FileEntry {
	public File file;
	public String name;
	public boolean isDirectory;
	public long size;

	public FileEntry(File file, String name, boolean isDirectory, long size) {
		this.file = file;
		this.name = name;
		this.isDirectory = isDirectory;
		this.size = size;
	}

	/** The name, which the list's filter matches on. */
	@Override
	public String toString() {
		return name;
	}
}
