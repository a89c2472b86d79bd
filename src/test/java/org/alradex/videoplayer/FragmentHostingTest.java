/*
 * Hosts the app's dialogs and tab fragments in a bare FragmentActivity to check that each can be
 * shown, handles back and its buttons, and leaves the host as expected. Robolectric runs with a
 * plain Application, so the app's own application class plays no part. After each fragment
 * transaction the main looper is idled, so posted commits and dialog shows take effect before the
 * assertions.
 */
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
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
	/**
	 * An empty activity gives the fragments no behaviour beyond FragmentActivity's.
	 */
	public static class Host extends FragmentActivity {
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A fragment of the activity, as the tabs that show the dialogs are. */
	private static Fragment tab(Host host) {
		// The generated id becomes the tab's container id and, as the tab's own id, the place
		// where the captcha test embeds its dialogs.
		FrameLayout container = new FrameLayout(host);
		container.setId(View.generateViewId());
		host.setContentView(container);
		CardFragment tab = new CardFragment();
		Bundle args = new Bundle();
		args.putInt("position", 0);
		tab.setArguments(args);
		// commitNow attaches the tab before returning, so callers can use its id and fragment
		// manager straight away.
		host.getSupportFragmentManager().beginTransaction().add(container.getId(), tab).commitNow();
		return tab;
	}

	@Test
	public void aLoadDialogShownFromATabKeepsTheScreenOpenIgnoresBackAndCloses() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		Fragment tab = tab(host);
		LoadDialog dialog = new LoadDialog();
		dialog.statusMessage = "Retrieving channel";
		// The tab's fragment manager is the host's, since the tab was added to the activity.
		tab.getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
		idle();
		assertTrue(dialog.isAdded());

		assertFalse(host.isFinishing());
		assertTrue(dialog.getDialog().isShowing());
		assertEquals("Retrieving channel",
				((TextView) dialog.getView().findViewById(R.id.textStatus)).getText().toString());
		// Back leaves the dialog showing, so it cannot be cancelled that way.
		dialog.getDialog().onBackPressed();
		idle();
		assertTrue(dialog.getDialog().isShowing());

		dialog.dismissAllowingStateLoss();
		idle();
		assertFalse(dialog.isAdded());
		assertNull(host.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertFalse(host.isFinishing());
	}

	@Test
	public void captchaDialogsEmbeddedInATabFinishTheScreenWithoutACrash() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		// Universal Image Loader must be initialised before use, so it is set up before
		// CaptchaDialog is added.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(host));
		// Adding the dialog into a container makes it an embedded fragment with no dialog window;
		// it must finish the host rather than crash.
		host.getSupportFragmentManager().beginTransaction().add(tab(host).getId(), new CaptchaDialog()).commitNow();
		assertTrue(host.isFinishing());

		// A fresh host, as the first one is finishing.
		host = Robolectric.buildActivity(Host.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(tab(host).getId(), new RecaptchaDialog()).commitNow();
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
		host.getSupportFragmentManager().beginTransaction().add(dialog, "loading").commitAllowingStateLoss();
		idle();
		// statusText is the view the message was copied into.
		assertEquals("Buffering", dialog.statusText.getText().toString());
		// Back is ignored here as well; only the cancel button closes this dialog.
		dialog.getDialog().onBackPressed();
		idle();
		assertTrue(dialog.getDialog().isShowing());

		// The cancel button must both call the listener and remove the fragment.
		dialog.getView().findViewById(io.vov.vitamio.R.id.buttonCancel).performClick();
		idle();
		assertTrue(cancelled[0]);
		assertNull(host.getSupportFragmentManager().findFragmentByTag("loading"));
	}

	@Test
	public void theRatingDialogNamesTheAppAndNoThanksTellsTheListener() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		RateAppDialog dialog = new RateAppDialog();
		// The context is set by hand before the dialog is added.
		dialog.context = host;
		final boolean[] dismissed = { false };
		dialog.dismissListener = new RateAppDialog.DismissListener() {
			@Override
			public void onDismiss() {
				dismissed[0] = true;
			}
		};
		host.getSupportFragmentManager().beginTransaction().add(dialog, "share").commitAllowingStateLoss();
		idle();
		assertFalse(host.isFinishing());
		assertEquals("Do you like Alradex Player?",
				((TextView) dialog.getView().findViewById(R.id.textAppTitle)).getText().toString());

		// Clicking it must call dismissListener and remove the fragment tagged "share".
		dialog.getView().findViewById(R.id.buttonNoTahnks).performClick();
		idle();
		assertTrue(dismissed[0]);
		assertNull(host.getSupportFragmentManager().findFragmentByTag("share"));
	}

	@Test
	public void pagerTabsAreBuiltAndOnlyTheCurrentOneFillsAndHandlesTheMenu() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		ViewPager pager = new ViewPager(host);
		pager.setId(View.generateViewId());
		host.setContentView(pager);
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which the
		// lookups below rebuild.
		pager.setAdapter(new FragmentPagerAdapter(host.getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 1 is the file browser; every other position is a CardFragment told its
				// position.
				if (position == 1) {
					return new FileBrowserFragment();
				}
				CardFragment card = new CardFragment();
				Bundle args = new Bundle();
				args.putInt("position", position);
				card.setArguments(args);
				return card;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		// The default offscreen limit of 1 builds both pages on this idle.
		idle();

		FileBrowserFragment files = (FileBrowserFragment) host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
		assertTrue(pager.getChildCount() == 2 && files.fileListView != null);
		View first = host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView();
		// The card at position 0 labels itself CARD 1, one more than its position.
		assertEquals("CARD 1", ((TextView) ((ViewGroup) first).getChildAt(0)).getText().toString());
		RoboMenu menu = new RoboMenu(host);
		// FragmentPagerAdapter hides the menu of every page but the current one, so the card page
		// adds nothing.
		host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(0, menu.size());

		pager.setCurrentItem(1);
		idle();
		menu = new RoboMenu(host);
		host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// With the browser current, its single play-url item appears.
		assertEquals(1, menu.size());
		((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("url", "http://example.org/a.mp4"));
		// The item reads the clipboard text; selecting it shows a dialog fragment whose tag is the
		// empty string.
		assertTrue(host.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_play_url)));
		idle();
		host.getSupportFragmentManager().findFragmentByTag("").getView().findViewById(R.id.buttonAction).performClick();
		// The dialog's action button starts an activity whose path extra is the clipboard address.
		assertEquals("http://example.org/a.mp4", shadowOf(host).getNextStartedActivity().getStringExtra("path"));
	}
}
