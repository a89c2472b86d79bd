/*
 * Opens the main screen's tabs and drives them as a user would. On the Favourites tab the tests
 * add, rename, delete and play URLs. The Files tab browses a temporary folder and plays a file or
 * a whole folder, and the Video tab lists rows from a fake media store. tab opens the screen and
 * returns the pager's fragment, and touch delivers real touch events so taps and long presses go
 * through the list's own handling. started checks and consumes the next player launch, and
 * background work runs at once except where a test captures it to run later.
 */
package org.alradex.videoplayer.favorites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.alradex.player.R;

import com.device.metrics.DeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.alradex.filelistview.FileListView;
import org.alradex.videoplayer.AlradexMainActivity;
import org.alradex.videoplayer.AlradexMainActivity2;
import org.alradex.videoplayer.AlradexPlayer;
import org.alradex.videoplayer.MainScreenTest;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
public class ListTabsTest {
	/** The media store: rows inserted through the content resolver, queried back by column. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Every inserted row is kept here in insertion order; no row is ever removed or changed,
		 * since delete and update report zero rows.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return uri;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Selection, arguments and order are ignored, so every row is returned in insertion
			// order; each row is cut down to the requested columns, with null where a row lacks
			// one.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The activity opened by the latest tab call, which started and dialogView read from.
	 */
	private AlradexMainActivity host;

	@Before
	public void setUp() {
		// Background work runs at once; its results arrive when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Granted before any tab opens, so the tabs find the permission already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Cleared so each test's main screen starts without the video list fragment of an earlier
		// test.
		VideoListFragment.instance = null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the main screen on the given tab. */
	@SuppressWarnings("unchecked")
	private <T extends Fragment> T tab(int position) {
		host = MainScreenTest.agreeAndOpen();
		ViewPager pager = (ViewPager) host.findViewById(R.id.pager);
		// Switches without smooth scrolling, and idle lets the pager create the tab's fragment.
		// The fragment is then looked up by the tag FragmentPagerAdapter gives its pages:
		// android:switcher: followed by the pager id and the position.
		pager.setCurrentItem(position, false);
		idle();
		return (T) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
	}

	private Intent started() {
		// getNextStartedActivity consumes the intent, so each call checks a new launch, and that
		// launch must be the player.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(AlradexPlayer.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Finds a row by its item's toString; a missing name fails the test with the name in the
	 * message.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(name))
				return i;
		throw new AssertionError(name + " not listed");
	}

	/** A finger on the row, held for the given time, in the focused window as on a device. */
	private static void touch(ListView list, int position, int millis) {
		((ShadowViewRootImpl) Shadow.extract(list.getViewRootImpl())).callWindowFocusChanged(true);
		// Window focus is given first so the list handles the touch as on a device; setSelection
		// brings the row into view and 100 ms of idle time lets it be laid out.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Only visible rows are children, so the child index is the position minus the first
		// visible position; the touch lands at the row's centre, x = width / 2 and y = top +
		// height / 2.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The clock advances by the hold time between down and up: 50 ms is a tap, while 1000 ms
		// passes the platform's long-press timeout so the long press fires instead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, x, y, 0));
		// The 500 ms after the finger lifts lets the click the list posts run, along with anything
		// it starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void open(ListView list, String name) {
		touch(list, row(list, name), 50);
	}

	/**
	 * The adapter's rows in order, as a list's toString text such as [../, sub], so a whole
	 * listing is compared at once.
	 */
	private static String names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(list.getAdapter().getItem(i).toString());
		return names.toString();
	}

	/**
	 * Dialogs of this screen are found by tag; the favourites dialogs use the empty tag.
	 */
	private View dialogView(String tag) {
		return host.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	private static String rowText(ListView list, int position) {
		// Builds a fresh row view for the position instead of reading the list's children, so the
		// row need not be laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textViewName)).getText().toString();
	}

	/**
	 * Reads the favourites table straight through the DAO's open helper, as name uri classname;
	 * per row, so an empty table gives an empty string.
	 */
	private static String table() {
		Cursor cursor = AlradexMainActivity2.backupManager.favoriteDao.config.openHelper.getReadableDatabase()
				.query("tFavoritesNew", new String[] { "name", "uri", "classname" }, null, null, null, null, null);
		StringBuilder rows = new StringBuilder();
		while (cursor.moveToNext())
			rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ').append(cursor.getString(2)).append(';');
		cursor.close();
		return rows.toString();
	}

	/** Opens the Favourites tab and adds a URL through Play URL, with the URL on the clipboard. */
	private ListView addFavourite(String url, String name) {
		ListView list = (ListView) ((FavoriteFragment) tab(0)).getView().findViewById(R.id.FavotiteList);
		((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url", url));
		RoboMenu menu = new RoboMenu(host);
		// The options menu is built into a RoboMenu and its item selected directly, without any
		// action bar being shown.
		host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Add URL", menu.findItem(R.id.action_play_url).getTitle().toString());
		host.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_play_url));
		idle();
		View dialog = dialogView("");
		assertEquals(url, ((EditText) dialog.findViewById(R.id.editTextUrl)).getText().toString());
		((EditText) dialog.findViewById(R.id.editTextName)).setText(name);
		dialog.findViewById(R.id.buttonAction).performClick();
		idle();
		return list;
	}

	@Test
	public void aUrlAddedFromTheFavouritesMenuIsListedAndATapPlaysIt() {
		// The name carries a prefix up to @ and [b] tags, yet the row is expected to show only
		// News.
		ListView list = addFavourite("http://example.org/live.m3u8", "tv@[b]News[/b]");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("News", rowText(list, 0));
		touch(list, 0, 50);
		assertEquals("http://example.org/live.m3u8", started().getStringExtra("path"));
	}

	@Test
	public void renameAndDeleteChangeTheFavouritesListAndTable() {
		ListView list = addFavourite("http://example.org/a.mp4", "First");
		// A 1000 ms hold is a long press, which is expected to open the edit dialog already filled
		// with the current name.
		touch(list, 0, 1000);
		View dialog = dialogView("");
		assertEquals("First", ((EditText) dialog.findViewById(R.id.editTextName)).getText().toString());
		((EditText) dialog.findViewById(R.id.editTextName)).setText("Renamed");
		dialog.findViewById(R.id.buttonAction).performClick();
		idle();
		assertEquals("Renamed", rowText(list, 0));
		// The renamed row keeps its URL and the classname local that Play URL favourites get.
		assertEquals("Renamed http://example.org/a.mp4 local;", table());

		// The delete button is found on a freshly built row view; after the click, both the list
		// and the table must be empty.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageButtonDelete).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("", table());
	}

	@Test
	public void theFilesTabBrowsesAFolderPlaysAFileAndPlaysTheFoldersMedia() throws Exception {
		File clips = tmp.newFolder("clips");
		new File(clips, "sub").mkdir();
		for (String name : new String[] { "a.mp4", "notes.txt", "sub/b.mp3" })
			new File(clips, name).createNewFile();
		FileListView list = ((FileBrowserFragment) tab(1)).fileListView;
		// The list is walked from the root one path segment at a time. Dropping the leading slash
		// keeps split from giving an empty first segment, so a path /tmp/x/clips opens tmp, x and
		// clips.
		for (String segment : clips.getPath().substring(1).split("/"))
			open(list, segment);
		// Each folder listing is expected to start with ../, (AUDIO) and (VIDEO), then folders,
		// then files, with non-media files such as notes.txt included.
		assertEquals("[../, (AUDIO), (VIDEO), sub, a.mp4, notes.txt]", names(list));
		list.getAdapter().getFilter().filter("su");
		// Filtering runs off the main thread, so this waits up to 100 rounds of 50 ms, idling each
		// time, until only one row is left.
		for (int wait = 0; wait < 100 && list.getAdapter().getCount() > 1; wait++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals("[sub]", names(list));
		open(list, "sub");
		assertEquals("[../, (AUDIO), (VIDEO), b.mp3]", names(list));
		// Goes back up from sub to clips before the file is played.
		open(list, "../");
		open(list, "a.mp4");
		assertEquals(new File(clips, "a.mp4").getPath(), started().getStringExtra("path"));

		// Moves up to the parent folder, where clips is a row with its own play-folder button.
		open(list, "../");
		list.getAdapter().getView(row(list, "clips"), null, list).findViewById(R.id.ImageButtonPlayFolder).performClick();
		idle();
		Intent intent = started();
		assertEquals("clips", intent.getStringExtra("name"));
		JSONArray data = new JSONArray(intent.getStringExtra("data"));
		HashSet<String> uris = new HashSet<String>();
		for (int i = 0; i < data.length(); i++)
			uris.add(data.getJSONObject(i).getString("uri"));
		// The folder play is expected to collect media from subfolders too and to leave notes.txt
		// out; sets are compared, so the order of the data array does not matter.
		assertEquals(new HashSet<String>(java.util.Arrays.asList(clips + "/a.mp4", clips + "/sub/b.mp3")), uris);
	}

	@Test
	public void aFolderScanEndingAfterTheScreenIsRecreatedLeavesTheNewScreenFree() throws Exception {
		FileBrowserFragment files = tab(1);
		List<Runnable> scans = new ArrayList<Runnable>();
		// From here on, background work is queued instead of run, so the scan started by selecting
		// the folder is still pending when the activity is recreated.
		ShadowPausedAsyncTask.overrideExecutor(scans::add);
		new File(tmp.getRoot(), "a.mp4").createNewFile();
		files.fileSelectListener.onFileSelected(tmp.getRoot());
		host.recreate();
		idle();
		// The held scan finishes after recreation; the recreated screen's
		// FileBrowserFragment.current must then have no fragment tagged dialog.
		scans.get(0).run();
		idle();
		assertEquals(null, FileBrowserFragment.current.getFragmentManager().findFragmentByTag("dialog"));
	}

	@Test
	public void theVideoTabListsTheMediaStoresVideosWithTheirWatchedShareAndPlaysOne() {
		// Registers MediaProvider under the authority media, so the MediaStore inserts below and
		// the tab's query reach it.
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		String movie = "/sdcard/Movies/holiday.mp4";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, movie);
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "holiday.mp4");
		// DATE_ADDED is in seconds, so the expected created text formats the same instant in
		// milliseconds, in the default time zone SimpleDateFormat uses.
		values.put(MediaStore.Video.Media.DATE_ADDED, 1700000000L);
		// 3725000 ms is 3725 s, that is one hour, two minutes and five seconds, which the cell is
		// expected to show as 01:02:05.
		values.put(MediaStore.Video.Media.DURATION, 3725000L);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		// The second row copies the first but has a different path and MIME type; only one cell is
		// expected in the grid, so the tab must leave this row out.
		ContentValues phone = new ContentValues(values);
		phone.put(MediaStore.Video.Media.DATA, "/sdcard/DCIM/call.3gp");
		phone.put(MediaStore.Video.Media.MIME_TYPE, "video/3gpp");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, phone);
		// The watched position is kept in preferences named by hexDigest of the path plus vod;
		// 1862500 of 3725000 ms is half, so the progress bar is expected at 50.
		RuntimeEnvironment.getApplication().getSharedPreferences(DeviceInfo.hexDigest(movie) + "vod", 0).edit().putInt("pos", 1862500).putInt("dur", 3725000).commit();

		GridView grid = (GridView) ((VideoListFragment) tab(2)).getView().findViewById(R.id.gridView1);
		assertEquals(1, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("holiday.mp4", ((TextView) cell.findViewById(R.id.textViewName)).getText().toString());
		assertEquals(new SimpleDateFormat("HH:mm:ss yyyy/MM/dd").format(new Date(1700000000000L)),
				((TextView) cell.findViewById(R.id.textViewCreated)).getText().toString());
		assertEquals("01:02:05", ((TextView) cell.findViewById(R.id.textDuration)).getText().toString());
		assertEquals(50, ((ProgressBar) cell.findViewById(R.id.VodProgress)).getProgress());

		grid.performItemClick(cell, 0, 0);
		assertEquals(movie, started().getStringExtra("path"));
	}
}
