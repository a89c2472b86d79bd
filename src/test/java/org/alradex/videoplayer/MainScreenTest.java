/*
 * Drives the licence screen AlradexEula and the main screen AlradexMainActivity under Robolectric.
 * launch builds and resumes the licence activity, and follow takes the intent that an activity
 * started and builds the main screen from it. agree and agreeAndOpen chain these as a first launch
 * does, and are public so other test classes can reuse them. Assertions cover the stored licence
 * flag, the stored tab, the tab strip, back-key handling and a push that ends in a notification.
 * The main looper is only advanced by idle, so every step that posts work must be followed by it.
 */
package org.alradex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.alradex.player.R;

import com.astuetz.PagerSlidingTabStrip;
import com.device.metrics.AppConfig;
import com.device.metrics.EncryptedPrefs;
import com.h.ratedialog.RateAppDialog;

import java.time.Duration;

import org.alradex.parallax.ViewPagerParallax;
import org.alradex.receiver.LaunchReceiver;
import org.alradex.videoplayer.favorites.VideoListFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    private SharedPreferences licence;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The name comes from AppConfig.decryptParam; the tests only read the
        // AppConfig.appNameVersioned flag through this handle.
        licence = app.getSharedPreferences(AppConfig.decryptParam(AppConfig.appName), 0);
        // the shared Video tab of a host that an earlier test left undestroyed
        VideoListFragment.instance = null;
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms of looper time, including anything
        // posted by a start or a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static AlradexEula launch() {
        // setup runs create, start, post-create, resume and makes the window visible.
        AlradexEula eula = Robolectric.buildActivity(AlradexEula.class).setup().get();
        idle();
        return eula;
    }

    /** Starts the screen that the activity asked for, as Android would. */
    private static AlradexMainActivity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns and gives null when nothing was
        // started, so follow needs an activity that has started one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(AlradexMainActivity.class.getName(), next.getComponent().getClassName());
        // Building from the started intent passes on its extras, as Android would.
        ActivityController<AlradexMainActivity> main = Robolectric.buildActivity(AlradexMainActivity.class, next).setup();
        idle();
        return main.get();
    }

    /** Accepts the licence as a first launch does: the licence screen, then Agree. */
    public static AlradexEula agree() {
        AlradexEula eula = launch();
        // After the click the licence screen finishes and starts the main screen, as the next test
        // asserts.
        eula.findViewById(R.id.btnAgree).performClick();
        return eula;
    }

    /** Opens the main screen as a first launch does: the licence, Agree, then the screen it starts. */
    public static AlradexMainActivity agreeAndOpen() {
        return follow(agree());
    }

    @Test
    public void firstLaunchShowsTheLicence() {
        AlradexEula eula = launch();
        TextView text = eula.findViewById(R.id.lictext);
        assertTrue(text.getText().toString().startsWith("Licence agreement"));
        assertFalse(eula.isFinishing());
        assertNull(shadowOf(eula).getNextStartedActivity());
    }

    @Test
    public void agreeStoresTheFlagAndOpensTheFiveTabsOnTheStoredTab() {
        // Stores page 3 in the "config" prefs under the encrypted "page" key, so the main screen
        // should open on the fourth tab, "Settings".
        new EncryptedPrefs(app, "config").prefs.edit().putInt(EncryptedPrefs.encrypt("page"), 3).commit();
        AlradexEula eula = launch();
        eula.findViewById(R.id.btnAgree).performClick();
        assertTrue(licence.getBoolean(AppConfig.appNameVersioned, false));
        assertTrue(eula.isFinishing());

        AlradexMainActivity main = follow(eula);
        ViewPagerParallax pager = main.findViewById(R.id.pager);
        String[] titles = {"Favorites", "Files", "Video", "Settings", "About"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        // The strip's first child is the LinearLayout with one TextView per tab, in page order.
        LinearLayout tabs = (LinearLayout) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0);
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(3, pager.getCurrentItem());
    }

    /** Draws frames, as a device does, so that the pager's smooth scroll settles. */
    private static void settle(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Ten frames with 100 ms of idle each: about a second of looper time.
        for (int frame = 0; frame < 10; frame++) {
            idle();
            // Drawing into a bitmap the size of the decor view drives the pager's scroll one step
            // per frame.
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** At 320 dp the pager settles on Settings at Video's offset 0.99999976. */
    @Test
    public void theMainScreenReopensTheTabLastTappedInTheStrip() {
        AlradexMainActivity main = agreeAndOpen();
        // Each pass taps a tab, lets the scroll settle, relaunches through the licence screen
        // (already agreed, so it forwards at once), and checks the new main screen opens on the
        // tapped tab. Earlier main screens are never destroyed.
        for (int tab = 0; tab < 5; tab++) {
            settle(main);
            ((LinearLayout) ((PagerSlidingTabStrip) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
            settle(main);
            main = follow(launch());
            assertEquals(tab, ((ViewPagerParallax) main.findViewById(R.id.pager)).getCurrentItem());
        }
    }

    @Test
    public void cancelClosesAndTheNextLaunchShowsTheLicenceAgain() {
        AlradexEula eula = launch();
        // Cancel finishes without starting anything and without writing the flag.
        eula.findViewById(R.id.btnCancel).performClick();
        assertTrue(eula.isFinishing());
        assertNull(shadowOf(eula).getNextStartedActivity());
        assertFalse(licence.contains(AppConfig.appNameVersioned));

        // With no flag stored, a second launch shows the licence with Agree visible again.
        AlradexEula again = launch();
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnAgree).getVisibility());
        assertFalse(again.isFinishing());
    }

    @Test
    public void aLaunchWithTheFlagStoredGoesStraightToTheMainScreen() {
        // Once the flag is stored, launch finishes at once without inflating the licence text and
        // forwards; with no page stored the main screen opens on tab 1, "Files".
        agree();
        AlradexEula eula = launch();
        assertTrue(eula.isFinishing());
        assertNull(eula.findViewById(R.id.lictext));
        AlradexMainActivity main = follow(eula);
        assertEquals(1, ((ViewPagerParallax) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void backShowsTheRateDialogUnlessItIsHidden() {
        AlradexMainActivity main = agreeAndOpen();
        // The first back press shows a RateAppDialog tagged "share" instead of finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("share") instanceof RateAppDialog);
        assertFalse(main.isFinishing());

        // The "hide" flag in "likedialog" suppresses the dialog, so the next back press finishes
        // the screen even though the earlier dialog is still attached.
        app.getSharedPreferences("likedialog", Context.MODE_PRIVATE).edit().putBoolean("hide", true).commit();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aPushBroadcastPostsTheNotification() {
        agreeAndOpen();
        // A message broadcast is handed straight to LaunchReceiver, which must start
        // GcmIntentService with it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello");
        new LaunchReceiver().onReceive(app, push);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, GcmIntentService.class), started.getComponent());
        // Robolectric records service starts without running them, so the service is built from
        // the captured intent and handleIntent is called directly.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, on CHANNEL_ID, with a content intent and big text that
        // contains the message.
        assertEquals(1, shadowOf(manager).size());
        assertEquals(GcmIntentService.CHANNEL_ID, shadowOf(manager).getAllNotifications().get(0).getChannelId());
        assertNotNull(shadowOf(manager).getAllNotifications().get(0).contentIntent);
        assertTrue(shadowOf(shadowOf(manager).getAllNotifications().get(0)).getBigText().toString().contains("hello"));
    }
}
