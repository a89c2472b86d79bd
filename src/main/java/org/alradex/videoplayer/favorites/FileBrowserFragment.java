/*
 * Lists files on disk and opens the player activity for media, either one file at a time or as a
 * JSON playlist built in the background. The click listener sends a file whose lowercase extension
 * is in the video, audio or playlist map straight to AlradexPlayer as a "path" extra. The
 * adapter's file-selected listener instead runs ScanMediaTask, which collects title/uri pairs from
 * the MediaStore for the names "(VIDEO)" and "(AUDIO)", or from a recursive walk for anything
 * else, and passes them as a "data" extra. onCreate must fill the extension maps before
 * onViewCreated copies their keys into the adapter's icon table and before any scan reads them.
 * The play-URL menu item prefills a TextInputDialog from the clipboard, and the dialog's callback
 * is playMedia.
 */
package org.alradex.videoplayer.favorites;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.alradex.filelistview.FileListAdapter;
import org.alradex.filelistview.FileListView;
import org.alradex.videoplayer.LoadDialog;
import org.alradex.videoplayer.TextInputDialog;
import org.alradex.videoplayer.AlradexPlayer;

import co.alradex.player.R;

@TargetApi(11)
public final class FileBrowserFragment extends android.support.v4.app.Fragment implements TextInputDialog.PlayCallback {

	/**
	 * Set when this fragment is created and cleared again in onDestroy(), so it is null whenever no
	 * instance is live.
	 */
	public static FileBrowserFragment current = null;
	public FileListView fileListView;
	/**
	 * Keyed by lowercase extension without the dot; only whether a key is present matters. A file
	 * with no dot yields a null extension, and lookups with null find nothing because no null key
	 * is ever stored.
	 */
	LinkedHashMap<String, String> videoExtensions, audioExtensions, playlistExtensions;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.zeipel_filebrowser_fragment, container, false);
	}
	/**
	 * onPreExecute adds a loading dialog, doInBackground turns the source into a JSON string, and
	 * onPostExecute dismisses the dialog and either starts the player or shows a toast. The empty
	 * string stands for "nothing found".
	 */
	final class ScanMediaTask extends AsyncTask<File, Integer, String> {
		LoadDialog dialog;
		File source;
		@Override
		protected String doInBackground(File... src) {
			String data = "";
			try {
				source = src[0];
				JSONArray jArray = new JSONArray();
				// The pseudo-names "(VIDEO)" and "(AUDIO)" switch from a disk walk to a MediaStore
				// query. Column 0 here is DATA, the file path, and the title is its last segment.
				if (source.getName().equals("(VIDEO)")) {
					Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
							MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DURATION,
							MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.MIME_TYPE};
					String order = null;
					Cursor cursor = getContext().getContentResolver().query(uri, columns, null, null, order);
					while(cursor.moveToNext()) {
						try {
							JSONObject jObject = new JSONObject();
							try {
								jObject.put("title", new File(cursor.getString(0)).getName());
								jObject.put("uri", cursor.getString(0));
							} catch(JSONException e) {}
							jArray.put(jObject);
						} catch(Exception e) {}
					}
					cursor.close();
				} else if (source.getName().equals("(AUDIO)")) {
					Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
					String[] columns = {AudioColumns._ID, AudioColumns.ARTIST, AudioColumns.TITLE,
							AudioColumns.DATA, AudioColumns.DISPLAY_NAME, AudioColumns.DURATION};
					// Keeps only rows the MediaStore flags as music, so ringtones and similar
					// audio are left out.
					String selection = AudioColumns.IS_MUSIC + " != 0";
					String order = null;
					Cursor cursor = getContext().getContentResolver().query(uri, columns, selection, null, order);
					while(cursor.moveToNext()) {
						try {
							JSONObject jObject = new JSONObject();
							try {
								// Column 3 in this projection is DATA, the file path.
								jObject.put("title", new File(cursor.getString(3)).getName());
								jObject.put("uri", cursor.getString(3));
							} catch(JSONException e) {}
							jArray.put(jObject);
						} catch(Exception e) {
						}
					}
					cursor.close();
				} else {
					final List<File> mediaFiles = findMediaFiles(source);
					for(int i = 0; i < mediaFiles.size(); i++) {
						JSONObject jObject = new JSONObject();
						try {
							jObject.put("title", mediaFiles.get(i).getName());
							jObject.put("uri", mediaFiles.get(i).getAbsolutePath());
						} catch(JSONException e) {}
						jArray.put(jObject);
					}
				}
				// An empty array leaves data as "", which onPostExecute reports with a toast
				// rather than opening the player.
				if (jArray.length() > 0) {
					data = jArray.toString();
				}
			} catch(java.lang.SecurityException e) { }
			return data;
		}
		@Override
		protected void onPostExecute(String data) {
			// The dialog is dismissed before the activity check, so it is removed even when no
			// result can be shown.
			dialog.dismissAllowingStateLoss();
			dialog = null;
			// A fragment that left its screen while the scan ran has no activity to show the
			// result in.
			if (getActivity() == null) {
				return;
			}
			if (!data.isEmpty()) {
				Bundle bundle = new Bundle();
				bundle.putString("data", data);
				// For the MediaStore cases the name passed on is the pseudo-name itself, such as
				// "(AUDIO)".
				bundle.putString("name", source.getName());
				Intent intent = new Intent(getActivity(), AlradexPlayer.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.dialog_unable_find_media_content), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		@Override
		protected void onPreExecute() {
    		// Runs on the UI thread before the scan starts. commitAllowingStateLoss lets the
    		// dialog be added even after the activity has saved its state.
    		dialog = new LoadDialog();
    		dialog.activity = getActivity();
    		dialog.statusMessage = getActivity().getString(R.string.dialog_loading);
    		getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
		}
	}
	/**
	 * Depth-first walk that returns every file below dir whose extension is a video or audio key,
	 * so playlists are excluded. For example, "Clip.MKV" gives "mkv" and is kept, while "README"
	 * has no dot and is skipped. A null listFiles result, for a non-directory or unreadable
	 * folder, contributes nothing. An exception at one level ends that level's loop and returns
	 * what it has collected so far.
	 */
	final List<File> findMediaFiles(File dir) {
		final List<File> files = new ArrayList<File>();
		if (dir == null) { return files; }
		try {
			File[] list = dir.listFiles();
			if (list != null) {
				final int size = list.length;
				for (int i = 0; i < size; ++i) {
					final File file = list[i];
					if (file != null) {
						if (file.isDirectory()) {
							final List<File> subfiles = findMediaFiles(file);
							files.addAll(subfiles);
						} else {
							final String name = file.getName();
							final int dot = name.lastIndexOf('.');
							String ext = null;
									
							if (dot != -1) {
								// Only the text after the last dot counts, so "show.part1.mp4"
								// gives "mp4".
								ext = name.substring(dot + 1).toLowerCase();
							}
							if ((this.videoExtensions.containsKey(ext) || this.audioExtensions.containsKey(ext))) {
								files.add(file);
							}
						}
					}
				}
			}
		} catch (Exception e) {}
		return files;
	}
	
	FileListAdapter.FileSelectedListener fileSelectListener = new FileListAdapter.FileSelectedListener() {
		@Override
		public void onFileSelected(File file) {
			// Running on the thread pool executor lets scans proceed in parallel instead of
			// queuing on AsyncTask's serial executor.
			new ScanMediaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared in onDestroy.
		FileBrowserFragment.current = this;

		setHasOptionsMenu(true);
		videoExtensions = new LinkedHashMap<String, String>();
		audioExtensions = new LinkedHashMap<String, String>();
		playlistExtensions = new LinkedHashMap<String, String>();
		playlistExtensions.put("m3u", "m3u");
		// "gif" is filed under video, so GIFs get the movie icon and are picked up by directory
		// scans.
		videoExtensions.put("3gp","3gp");videoExtensions.put("avi","avi");videoExtensions.put("asf","asf");
		videoExtensions.put("divx","divx");videoExtensions.put("dvr-ms","dvr-ms");videoExtensions.put("f4v","f4v");
		videoExtensions.put("flv","flv");videoExtensions.put("m2ts","m2ts");videoExtensions.put("m3u8","m3u8");
		videoExtensions.put("m4v","m4v");videoExtensions.put("mkv","mkv");videoExtensions.put("mp4","mp4");
		videoExtensions.put("mpeg","mpeg");videoExtensions.put("mpg","mpg");videoExtensions.put("mov","mov");
		videoExtensions.put("mts","mts");videoExtensions.put("ogv","ogv");videoExtensions.put("ogm","ogm");
		videoExtensions.put("rm","rm");videoExtensions.put("rmvb","rmvb");videoExtensions.put("ts","ts");
		videoExtensions.put("vob","vob");videoExtensions.put("webm","webm");videoExtensions.put("wmv","wmv");
		videoExtensions.put("wtv","wtv");videoExtensions.put("gif","gif");
		audioExtensions.put("act","act");audioExtensions.put("aac","aac");audioExtensions.put("amr","amr");
		audioExtensions.put("flac","flac");audioExtensions.put("gsm","gsm");audioExtensions.put("m4a","m4a");
		audioExtensions.put("mp3","mp3");audioExtensions.put("ogg","ogg");audioExtensions.put("wav","wav");
		audioExtensions.put("wma","wma");
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.main_sub_playurl, menu);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fileListView = (FileListView) view.findViewById(R.id.fileListView);
		fileListView.adapter.fileSelectedListener = fileSelectListener;
		fileListView.setOnDirectoryOrFileClickListener(new FileListView.OnFileClickListener() {
			@Override
			public void onClick(File file) {
				String ext = null;
				// Directories are ignored by this listener; only regular files can open the player
				// here.
				if (!file.isDirectory()) {
					final String name = file.getName();
					final int dot = name.lastIndexOf('.');
					if (dot != -1) {
						ext = name.substring(dot + 1).toLowerCase();
					}
					final String videoExt = videoExtensions.get(ext);
					final String audioExt = audioExtensions.get(ext);
					final String playlistExt = playlistExtensions.get(ext);
					// Playlists ("m3u") are accepted here, although findMediaFiles never collects
					// them.
					if (videoExt != null || audioExt != null|| playlistExt != null) {
						Toast.makeText(getActivity(), getResources().getString(R.string.filesystem_loading), Toast.LENGTH_SHORT).show();
						Bundle bundle = new Bundle();
						bundle.putString("path", file.getAbsolutePath());
						bundle.putString("name", file.getName());
						final Intent intent = new Intent(getActivity(), AlradexPlayer.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		});
        // Icons are keyed by "folder", "file" and each media extension. Video and audio keys do
        // not overlap, so the order of the two loops does not matter.
        fileListView.getAdapter().iconResources.put("folder", R.drawable.folder);
        fileListView.getAdapter().iconResources.put("file", R.drawable.file);
		Iterator<Entry<String, String>> iter = videoExtensions.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,String> entry = iter.next();
			fileListView.getAdapter().iconResources.put(entry.getKey(), R.drawable.movies);
		}
		iter = audioExtensions.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,String> entry = iter.next();
			fileListView.getAdapter().iconResources.put(entry.getKey(), R.drawable.audio);
		}
		// Refreshing after the icon table is filled makes the first listing use these icons.
		fileListView.refresh();
	}

	@Override
	public void playMedia(String path, String name) {
		// An empty name becomes the last path segment, so "/sdcard/clips/a.mp4" gives "a.mp4". For
		// a path of "/", split returns an empty array, indexing -1 throws, and the name falls back
		// to the whole path.
		if (name.equals("")) {
			try {
				String[] tempArray = path.split("/");
				name = tempArray[tempArray.length-1];
			} catch (Exception e) { name = path; }
		}
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("name", name);
		Intent intent = new Intent(getActivity(), AlradexPlayer.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_play_url:
				// The first clipboard item prefills the URL field. An empty clipboard or an item
				// without text throws inside the try, so url stays null and becomes "".
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				String url = null;
				try {
					final ClipData data = clipboard.getPrimaryClip();
					if (data.getItemCount() > 0) {
						final ClipData.Item item1 = data.getItemAt(0);
						if (item1 != null) {
							url = item1.getText().toString();
						}
					}
				} catch (Exception e) { }
				if (url == null) {
					url = "";
				}
				// Passing this as the callback routes the entered text to playMedia.
				final TextInputDialog dialog = TextInputDialog.newInstance(getActivity(), "Play URL", false, url.toString(), this, true);
				getFragmentManager().beginTransaction().add(dialog, "").commitAllowingStateLoss();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onDestroy() {
		FileBrowserFragment.current = null;
		super.onDestroy();
	}

}
