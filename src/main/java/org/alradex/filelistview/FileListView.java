/*
 * Shows one directory through a FileListAdapter it builds itself with the row layout. A tap either
 * passes a file to the listener, or changes the adapter's currentDirectory and reloads it. That
 * adapter field is the only navigation state.
 */
package org.alradex.filelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.common.resources.AppResources;

import java.io.File;

/**
 * A list of the adapter's current directory. Tapping a folder row opens it ("../" goes up, the
 * virtual folders by name); tapping a file row tells the listener.
 */
public final class FileListView extends ListView {
	public FileListAdapter adapter;
	private OnFileClickListener fileClickListener;

	public interface OnFileClickListener {
		void onClick(File file);
	}

	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new FileListAdapter(context, AppResources.LayoutIds.layout_filemanager_row);
		setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any row that is not a directory goes to the listener with its file, whatever
				// that file is.
				FileEntry entry = adapter.getItem(position);
				if (!entry.isDirectory) {
					if (fileClickListener != null)
						fileClickListener.onClick(entry.file);
					return;
				}
				// A real folder row carries its File. A null-file row is either "../", which moves
				// to the parent, or a virtual folder, whose name is joined onto the current
				// directory.
				if (entry.file != null)
					adapter.currentDirectory = entry.file;
				else if (entry.name.equals("../"))
					adapter.currentDirectory = adapter.currentDirectory.getParentFile();
				else
					adapter.currentDirectory = new File(adapter.currentDirectory, entry.name);
				// The reload runs only after the directory has changed, because a file tap returns
				// earlier.
				refresh();
			}
		});
	}

	@Override
	public FileListAdapter getAdapter() {
		return adapter;
	}

	public void setOnDirectoryOrFileClickListener(OnFileClickListener listener) {
		fileClickListener = listener;
	}

	/** Lists the current directory again. */
	public void refresh() {
		adapter.loadDirectory();
	}
}
