/*
 * Drives the About screen, the plugins tab and plugin favourites against a plugin app that
 * Robolectric's package manager reports as installed. The plugin's bound service is answered in
 * this process by FakePlugin. installAndScan installs the package, maps the bind to the fake
 * binder and opens the main screen so the real scan runs; tests then read the tracker the scan
 * filled. show hosts any fragment in a bare activity and is also used by
 * PlayerPreferencesFragmentTest. idle drains the main looper wherever results are posted to it.
 */
package org.alradex.videoplayer.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.alradex.player.R;

import com.addon.remote.IRemoteService;

import java.util.ArrayList;
import java.util.List;

import org.alradex.plugin.PluginScanner;
import org.alradex.plugin.PluginService;
import org.alradex.videoplayer.AlradexMainActivity2;
import org.alradex.videoplayer.AlradexPlayer;
import org.alradex.videoplayer.MainScreenTest;
import org.alradex.videoplayer.PluginAboutDialog;
import org.alradex.videoplayer.VideoApplication;
import org.alradex.videoplayer.favorites.dao.FavoritesManager;
import org.alradex.videoplayer.favorites.model.FavoriteRecord;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutAndPluginsTest {
	/**
	 * The action the plugin declares under PluginScanner.metaDataKey and in its service's intent
	 * filter; it is also the key findPlugin looks up and the classname a favourite stores to name
	 * its plugin.
	 */
	static final String ACTION = "org.example.plugin.SERVICE";

	/** A plugin app's service, answering in this process. */
	static class FakePlugin extends IRemoteService.Stub {
		@Override
		public String getStatus() {
			return "ready";
		}

		@Override
		public String getValue(String channel) {
			return "http://127.0.0.1/live/" + channel + ".m3u8";
		}

		@Override
		public String getInfo() {
			// Its adskey and mintime are what the player intent is expected to carry as adszone
			// zone and adstime 30, and the plugin dialog test looks for this exact text in a
			// TextView.
			return "{\"adskey\":\"zone\",\"mintime\":30}";
		}

		@Override
		public String getData() {
			return "[]";
		}
	}

	/**
	 * Runs every task queued on the paused main looper, which is where background results and
	 * fragment work land.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hosts the fragment in a plain FragmentActivity; the container needs a generated id for the
	 * transaction to target, and commitNow makes the fragment's view exist before it is returned.
	 */
	public static <T extends Fragment> T show(T fragment) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout container = new FrameLayout(host);
		container.setId(View.generateViewId());
		host.setContentView(container);
		host.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
		return fragment;
	}

	/** Installs a plugin app with the given label and opens the main screen, which scans, until the scan is done. */
	static PluginService installAndScan(CharSequence label) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "org.example.plugin";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// nonLocalizedLabel is the app label the scan is expected to take as the plugin's label; a
		// styled CharSequence is passed through as it is.
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.metaData = new Bundle();
		// The scan is expected to find the plugin through this metadata entry and to bind using
		// the action it names.
		info.applicationInfo.metaData.putString(PluginScanner.metaDataKey, ACTION);
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName service = new ComponentName(info.packageName, info.packageName + ".Service");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(ACTION));
		// Binding an intent with this action and package connects to FakePlugin's binder, and the
		// next line makes onServiceConnected run inside bindService instead of being posted.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(ACTION).setPackage(info.packageName),
				service, new FakePlugin());
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

		final VideoApplication state = VideoApplication.instance;
		// Cleared so the video list fragment of an earlier test is not left in place when the main
		// screen opens.
		VideoListFragment.instance = null;
		MainScreenTest.agreeAndOpen();
		// Waits up to 200 rounds of 50 ms, about ten seconds, until the scan reports done and the
		// first plugin is connected. The status is checked first, so plugins.get(0) is read only
		// once the scan has ended, and each idle lets results posted to the main looper arrive.
		for (int wait = 0; wait < 200 && (state.pluginScanStatus != PluginScanner.doneStatus
				|| !state.tracker.plugins.get(0).connected); wait++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		// Null if the scan registered no plugin with this action, which the caller checks.
		return state.tracker.findPlugin(ACTION);
	}

	@Test
	public void theSentReportNamesTheDevicesModelAndSdk() {
		AboutFragment about = show(new AboutFragment());
		about.getView().findViewById(R.id.sendreport).performClick();

		// The report is expected as a chooser wrapping the send intent, whose EXTRA_TEXT starts
		// with the app's name and version line and has one CRLF-terminated line per device field.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String report = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.startsWith("Alradex Player 1.0\r\n"));
		assertTrue(report, report.contains("MODEL: " + Build.MODEL + "\r\n"));
		assertTrue(report, report.contains("SDK: " + Build.VERSION.SDK_INT + "\r\n"));
	}

	@Test
	public void aScannedPluginIsListedAndItsTapShowsWhatItsServiceTells() {
		PluginService plugin = installAndScan("Example channels");
		assertTrue(plugin != null && plugin.connected);

		AboutFragment about = show(new AboutFragment());
		ListView list = (ListView) about.getView().findViewById(R.id.listViewPlugins);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Example channels", ((PluginService) list.getAdapter().getItem(0)).label);

		// Tapping row 0 should add a PluginAboutDialog tagged PluginAbout; idle lets that
		// transaction run before the dialog is looked up.
		list.performItemClick(null, 0, 0);
		idle();
		PluginAboutDialog dialog = (PluginAboutDialog) about.getFragmentManager().findFragmentByTag("PluginAbout");
		assertTrue(dialog.getDialog().isShowing());
		assertEquals("Example channels", ((TextView) dialog.getView().findViewById(R.id.textViewName)).getText().toString());
		// The info text must appear verbatim in some TextView of the dialog; the dialog's view is
		// used as the failure message if it does not.
		assertTrue(String.valueOf(dialog.getView()), containsText(dialog.getView(), new FakePlugin().getInfo()));
	}

	@Test
	public void aPluginsTabRecreatedDuringTheLoadShowsItsResult() {
		// The scan is marked done and the static loadState is reset to -1 before any fragment
		// starts; the executor override holds each load instead of running it.
		VideoApplication.instance.pluginScanStatus = PluginScanner.doneStatus;
		PluginsFragment.loadState = -1;
		List<Runnable> loads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		PluginsFragment first = show(new PluginsFragment());
		// The first fragment is removed before its load runs, so the load ends with its original
		// screen gone and only the second one shown.
		first.getFragmentManager().beginTransaction().remove(first).commitNow();
		PluginsFragment second = show(new PluginsFragment());
		// Runs the load queued by the removed first fragment; its result must still reach the
		// second fragment, whose download info view becomes visible.
		loads.get(0).run();
		idle();
		assertEquals(View.VISIBLE, second.getView().findViewById(R.id.pluginInfoDownload).getVisibility());
	}

	@Test
	public void aPluginWhoseAppLabelIsStyledIsListedByItsText() {
		SpannableString label = new SpannableString("Example channels");
		// Bold on the first seven characters, Example; the listed label must still equal the plain
		// text, so the span does not survive into it.
		label.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0);
		assertEquals("Example channels", installAndScan(label).label);
	}

	/**
	 * Depth-first search: a TextView matches only when its whole text equals the given text, and
	 * views that are neither a TextView nor a ViewGroup never match.
	 */
	private static boolean containsText(View view, String text) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString().equals(text);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				if (containsText(((android.view.ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * Saves a favourite with the given plugin action as its classname; refresh reloads the DAO's
	 * list so the favourites screen sees the new row.
	 */
	private static void addFavorite(String plugin) throws Exception {
		FavoriteRecord record = new FavoriteRecord();
		record.name = "News";
		record.classname = plugin;
		record.uri = "news";
		record.setStatus(Integer.valueOf(1));
		AlradexMainActivity2.backupManager.favoriteDao.save(record);
		AlradexMainActivity2.backupManager.favoriteDao.refresh();
	}

	@Test
	public void aPluginFavouritePlaysTheChannelThePluginGivesWithItsAds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		installAndScan("Example channels");
		// A new FavoritesManager on the application replaces the static one, so the list holds the
		// two favourites added next, in the order the taps below rely on.
		AlradexMainActivity2.backupManager = new FavoritesManager(app);
		addFavorite("org.example.OTHER");
		addFavorite(ACTION);
		ListView list = (ListView) show(new FavoriteFragment()).getView().findViewById(R.id.FavotiteList);

		list.performItemClick(null, 0, 0);
		// Row 0 names an action that no scanned plugin has, so the toast is expected to be that
		// classname followed by the missing-plugin text.
		assertEquals("org.example.OTHER" + app.getString(R.string.dialog_missing_plugin), ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 1, 1);
		// The player start follows the plugin's answer for the channel, so this waits up to 100
		// rounds of 20 ms, idling each time, until an activity start is recorded.
		for (int wait = 0; wait < 100 && shadowOf(app).peekNextStartedActivity() == null; wait++) {
			Thread.sleep(20);
			idle();
		}
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(AlradexPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(new FakePlugin().getValue("news"), play.getStringExtra("path"));
		assertEquals(ACTION, play.getStringExtra("plugin"));
		assertEquals("news", play.getStringExtra("channel"));
		assertEquals("zone", play.getStringExtra("adszone"));
		assertEquals(30, play.getIntExtra("adstime", 0));
	}
}
