package org.alradex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.f;
import android.support.v4.app.g;
import android.support.v4.app.o;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.alradex.player.R;

import com.h.ratedialog.RateAppDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.vov.vitamio.widget.LoadingDialog;

import org.alradex.videoplayer.favorites.CardFragment;
import org.alradex.videoplayer.favorites.FileBrowserFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentHostingTest {
	public static class Host extends g {
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fragment of the activity, as the tabs that show the dialogs are. */
	private static f tab(Host host) {
		FrameLayout container = new FrameLayout(host);
		container.setId(View.generateViewId());
		host.setContentView(container);
		CardFragment tab = new CardFragment();
		Bundle args = new Bundle();
		args.putInt("position", 0);
		tab.e(args);
		host.getFragmentManager().beginTransaction().add(container.getId(), tab).commitNow();
		return tab;
	}

	@Test
	public void aLoadDialogShownFromATabKeepsTheScreenOpenIgnoresBackAndCloses() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		f tab = tab(host);
		LoadDialog dialog = new LoadDialog();
		dialog.statusMessage = "Retrieving channel";
		dialog.a(tab.B, "dialog");
		assertTrue(dialog.C != null && dialog.u);
		idle();

		assertFalse(host.isFinishing());
		assertTrue(dialog.f_3.isShowing());
		assertEquals("Retrieving channel",
				((TextView) dialog.getView().findViewById(R.id.textStatus)).getText().toString());
		dialog.f_3.onBackPressed();
		idle();
		assertTrue(dialog.f_3.isShowing());

		dialog.a(true);
		idle();
		assertFalse(dialog.C != null && dialog.u);
		assertNull(host.getFragmentManager().findFragmentByTag("dialog"));
		assertFalse(host.isFinishing());
	}

	@Test
	public void captchaDialogsEmbeddedInATabFinishTheScreenWithoutACrash() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(host));
		host.getFragmentManager().beginTransaction().add(tab(host).getId(), new CaptchaDialog()).commitNow();
		assertTrue(host.isFinishing());

		host = Robolectric.buildActivity(Host.class).setup().get();
		host.getFragmentManager().beginTransaction().add(tab(host).getId(), new RecaptchaDialog()).commitNow();
		assertTrue(host.isFinishing());
	}

	@Test
	public void theLoadingDialogsCancelButtonClosesItAndTellsTheListener() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		LoadingDialog dialog = new LoadingDialog();
		dialog.message = "Buffering";
		final boolean[] cancelled = { false };
		dialog.cancelListener = new LoadingDialog.CancelListener() {
			@Override
			public void onCancel() {
				cancelled[0] = true;
			}
		};
		dialog.a(host.b.a.e, "loading");
		idle();
		assertEquals("Buffering", dialog.statusText.getText().toString());
		dialog.f_3.onBackPressed();
		idle();
		assertTrue(dialog.f_3.isShowing());

		dialog.getView().findViewById(io.vov.vitamio.R.id.buttonCancel).performClick();
		idle();
		assertTrue(cancelled[0]);
		assertNull(host.getFragmentManager().findFragmentByTag("loading"));
	}

	@Test
	public void theRatingDialogNamesTheAppAndNoThanksTellsTheListener() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		RateAppDialog dialog = new RateAppDialog();
		dialog.context = host;
		final boolean[] dismissed = { false };
		dialog.dismissListener = new RateAppDialog.DismissListener() {
			@Override
			public void onDismiss() {
				dismissed[0] = true;
			}
		};
		dialog.a(host.b.a.e, "share");
		idle();
		assertFalse(host.isFinishing());
		assertEquals("Do you like Alradex Player?",
				((TextView) dialog.getView().findViewById(R.id.textAppTitle)).getText().toString());

		dialog.getView().findViewById(R.id.buttonNoTahnks).performClick();
		idle();
		assertTrue(dismissed[0]);
		assertNull(host.getFragmentManager().findFragmentByTag("share"));
	}

	@Test
	public void pagerTabsAreBuiltAndOnlyTheCurrentOneFillsAndHandlesTheMenu() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ViewPager pager = new ViewPager(host);
		pager.setId(View.generateViewId());
		host.setContentView(pager);
		pager.setAdapter(new o(host.b.a.e) {
			@Override
			public f a(int position) {
				if (position == 1) {
					return new FileBrowserFragment();
				}
				CardFragment card = new CardFragment();
				Bundle args = new Bundle();
				args.putInt("position", position);
				card.e(args);
				return card;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		idle();

		FileBrowserFragment files = (FileBrowserFragment) host.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
		assertTrue(pager.getChildCount() == 2 && files.fileListView != null);
		View first = host.getFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView();
		assertEquals("CARD 1", ((TextView) ((ViewGroup) first).getChildAt(0)).getText().toString());
		RoboMenu menu = new RoboMenu(host);
		host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(0, menu.size());

		pager.setCurrentItem(1);
		idle();
		menu = new RoboMenu(host);
		host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(1, menu.size());
		((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url", "http://example.org/a.mp4"));
		assertTrue(host.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_play_url)));
		idle();
		host.getFragmentManager().findFragmentByTag("").getView().findViewById(R.id.buttonAction).performClick();
		assertEquals("http://example.org/a.mp4", shadowOf(host).getNextStartedActivity().getStringExtra("path"));
	}
}
