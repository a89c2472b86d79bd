/*
 * Lists one directory as rows with a name, an icon, a details line and a play button, backed by
 * the inherited item list. loadDirectory rebuilds that list from currentDirectory: a "../" entry
 * unless at rootPath, then either two virtual folder entries followed by subdirectories and files,
 * or the audio or video rows from the media store when currentDirectory is named as one of the
 * virtual folders. getView draws each FileEntry and tags its play button with the row position, so
 * the shared click listener can pass the chosen File to fileSelectedListener. Nothing here fills
 * iconResources; getView reads the "folder", "file", "mp3" and "mp4" keys and lowercase extensions
 * from it.
 */
package org.alradex.filelistview;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.resources.AppResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FileListAdapter extends ItemListAdapter<FileEntry> {
	ItemMarker marker;
	public FileSelectedListener fileSelectedListener;
	
	private List<String> names = new ArrayList<String>();
    /**
     * Maps a key to a drawable resource id; file rows use their lowercase extension as the key and
     * fall back to "file".
     */
    public Map<String, Integer> iconResources;
    
	/**
	 * Shared by every row's play button; the row is identified by the Integer tag that getView
	 * writes on each bind.
	 */
	View.OnClickListener playButtonClickListener;

	/**
	 * When currentDirectory's absolute path equals this, loadDirectory adds no "../" entry.
	 */
	String rootPath = "/";
	/**
	 * Acts both as the label of the virtual audio entry and as the directory name that
	 * loadDirectory checks to run the audio query instead of listing files.
	 */
	private String audioFolder = "(AUDIO)";
	File currentDirectory;

	public interface ItemMarker {
		
	}

	public interface FileSelectedListener {
		void onFileSelected (File file);
	}

	/**
	 * @param context the current context
	 * @param textViewResourceId the layout resource used for each row
	 */
	public FileListAdapter(Context context, int textViewResourceId) {
		super (context, textViewResourceId, new ArrayList<FileEntry>());
		
		iconResources = new HashMap<String, Integer>();
		playButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fileSelectedListener != null)
				try {
					Integer position = (Integer)v.getTag();
					FileEntry selectedItem = getItem(position);
					// Virtual entries have a null file, so a File is built from the bare name, for
					// example new File("(VIDEO)"), whose getName() is what loadDirectory later
					// checks.
					if (selectedItem.name.equals(audioFolder) || selectedItem.name.equals("(VIDEO)")) {
						fileSelectedListener.onFileSelected(new File(selectedItem.name));
					} else {
						fileSelectedListener.onFileSelected(selectedItem.file);
					}
				} catch (Exception e) {
					Toast.makeText(context, "Something goes wrong,\r\nPlease send report to developer", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		
		currentDirectory = new File(rootPath);
	}

	/**
	 * The finally block publishes whatever dirs holds, so the early return for an unlistable
	 * directory still shows just "../" (or nothing at root).
	 */
	public final void loadDirectory () {
		List<FileEntry> dirs = new ArrayList<FileEntry> ();
		try{
			if (currentDirectory.getAbsolutePath().equals(rootPath)) {
			} else
				dirs.add(new FileEntry(null, "../" , true, -1));

			File[] files = currentDirectory.listFiles();

			// the audio and video folders are virtual: listFiles() returns null for them, so they are tested explicitly
			if (files == null && !currentDirectory.getName().equals(audioFolder) && !currentDirectory.getName().equals("(VIDEO)"))
				return;
			
			// File ordering compares paths, and entries share the same parent, so this orders them
			// by name.
			if (files != null)
				Arrays.sort(files);
	
			if (!currentDirectory.getName().equals(audioFolder) && !currentDirectory.getName().equals("(VIDEO)")) {
				
					// Both virtual entries use size -1 and a null file, the markers getView and
					// the click listener check.
					dirs.add(new FileEntry(null, audioFolder, true, -1));
					dirs.add(new FileEntry(null, "(VIDEO)", true, -1));
				
			} else {
				if (currentDirectory.getName().equals(audioFolder)) {
	
					String[] mediaProjection = new String[] { android.provider.BaseColumns._ID,
			                android.provider.MediaStore.Audio.Artists.ARTIST,
			                android.provider.MediaStore.Audio.AudioColumns.TITLE,
			                android.provider.MediaStore.Audio.AudioColumns.DATA,
			                android.provider.MediaStore.Audio.AudioColumns.DISPLAY_NAME,
			                android.provider.MediaStore.Audio.AudioColumns.DURATION };
					// Only rows flagged as music; column 3 is the DATA path and the size is read
					// from disk.
					Cursor cur = context.getContentResolver().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaProjection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
					
					while (cur.moveToNext()) {
						try
						{
							// A row that throws while being turned into an entry is skipped and
							// the loop continues.
							dirs.add(new FileEntry(new File (cur.getString(3)), new File (cur.getString(3)).getName() , false, new File (cur.getString(3)).length()));
						} catch (Exception ex) {
							
						}
					}
			
					cur.close();
				}
				
				if (currentDirectory.getName().equals("(VIDEO)")) {
					
					String[] videoProjection = new String[] {
					        MediaStore.Video.Media.DATA,
					        MediaStore.Video.Media.DISPLAY_NAME,
					        MediaStore.Video.VideoColumns.DATE_ADDED,
					        MediaStore.Video.VideoColumns.DURATION,
					        MediaStore.Video.VideoColumns.RESOLUTION,
					        MediaStore.Video.VideoColumns.MIME_TYPE
					    };
					// No selection, so every external video row is listed; column 0 is the DATA
					// path.
					final Cursor vidCursor = context.getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							videoProjection, null, null, null);
	
					while (vidCursor.moveToNext()) {
						try
						{
							dirs.add(new FileEntry(new File (vidCursor.getString(0)), new File (vidCursor.getString(0)).getName(), false, new File (vidCursor.getString(0)).length()));
						} catch (Exception ex) {
							
						}
				    }
					vidCursor.close();
				}
			
				
				// Publishes the media rows and returns before the file loops, which would
				// otherwise read the null files array.
				clear();
				addAll(dirs);
				return;
			}
	
			// Two passes keep all directories ahead of all files; a directory's size is its child
			// count from list().
			for (int index = 0; index < files.length; index++) {
				File file = files[index];
	
				if (file == null)
					continue;
	
				try {
					// Hidden or unreadable entries are skipped, as is any entry whose checks or
					// list() call throws.
					if (file.isHidden() || !file.canRead() || !file.isDirectory()) {
						continue;
					} else {
						dirs.add(new FileEntry(file, file.getName(), true, file.list().length));
					}
				} catch (Exception e) {
					continue;
				}
			}
	
			for (int index = 0; index < files.length; index++) {
				File file = files[index];
	
				if (file == null)
					continue;
	
				try {
					if (file.isHidden() || !file.canRead() || file.isDirectory()) {
						continue;
					} else {
						dirs.add(new FileEntry(file, file.getName(), false, file.length()));
					}
				} catch (Exception e) {
					continue;
				}
			}
	
		} finally {
			// clear() also ends any active filter in ItemListAdapter, so the new listing is what
			// gets displayed.
			clear();
			addAll(dirs);
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View view = null;
		
		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		}
		else {
			view = convertView;
		}

		TextView nameView;
		ImageView iconView;
        TextView detailsView;
        ImageButton playButton;

		try {
			nameView = (TextView) view.findViewById(AppResources.ViewIds.textFileName);
			iconView = (ImageView) view.findViewById(AppResources.ViewIds.imageFileType);
			detailsView = (TextView) view.findViewById(AppResources.ViewIds.textFileDetails);
			playButton = (ImageButton) view.findViewById(AppResources.ViewIds.ImageButtonPlayFolder);
			// Recycled views keep their old tag, so the position must be rewritten on every bind.
			playButton.setTag(position);
			playButton.setOnClickListener(playButtonClickListener);
		} catch (ClassCastException e) {
			throw new IllegalStateException(
					"ArrayAdapter requires the resource ID to be a TextView", e);
		}

    	FileEntry item = getItem(position);

        nameView.setText(item.name);
        if (item.isDirectory) {
    		iconView.setImageResource(iconResources.get("folder"));
    		// Virtual folders also have size -1, so they are excluded here; "(AUDIO)" falls to the
    		// else branch, where the generic "items -1" text is set and then replaced by the audio
    		// text.
    		if (item.size < 0 && ! (item.file == null && (item.name.equals(audioFolder) || item.name.equals("(VIDEO)")))) {
    			detailsView.setText(context.getString(AppResources.StringIds.filesystem_parent_folder));
    			playButton.setVisibility(View.GONE);
    		}
    		else {
    			playButton.setVisibility(View.VISIBLE);
    			// For a real directory this shows the child count, e.g. the label followed by 5.
    			detailsView.setText(context.getString(AppResources.StringIds.filesystem_items) + item.size);
    			if (item.file == null && item.name.equals(audioFolder)) {
    				detailsView.setText(context.getString(AppResources.StringIds.filesystem_access_audio));
    				iconView.setImageResource(iconResources.get("mp3"));
    			}
                if (item.file == null && item.name.equals("(VIDEO)")) {
                	iconView.setImageResource(iconResources.get("mp4"));
                    detailsView.setText(context.getString(AppResources.StringIds.filesystem_access_video));
                }
    		}
        }
        else {
        	playButton.setVisibility(View.GONE);
            // Size is the raw byte count from File.length appended to the label.
            detailsView.setText(context.getString(AppResources.StringIds.filesystem_size) + item.size);

            String extension = null;
        	String name = item.name;
            // "Song.MP3" gives "mp3" and "a.tar.gz" gives "gz"; with no dot the key stays null,
            // the map lookup returns null and the "file" icon is used.
            int dotIndex = name.lastIndexOf('.');

            if (dotIndex != -1) {
                extension = name.substring(dotIndex + 1).toLowerCase();
            }

            Integer resourceId = iconResources.get(extension);
            iconView.setImageResource(resourceId == null ? iconResources.get("file")
                : resourceId);
        }		
		return view;
	}
}
