/*
 * Tests the hand-over between the player activity and MediaPlayerService: with background mode on,
 * stopping the activity queues a start-foreground intent, which the test feeds to a service it
 * builds itself. It then drives the notification's actions, the return to the activity and the
 * quit action. Both sides share the static MediaPlayerService.mediaPlayer and isForeground, which
 * is why the setup resets isForeground before each test.
 */
package org.alradex.moad.videoplayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import co.alradex.player.R;

import com.device.metrics.AppConfig;
import com.device.metrics.EncryptedPrefs;

import org.alradex.videoplayer.AlradexPlayer;
import org.alradex.videoplayer.AlradexPlayerTest;
import org.alradex.videoplayer.MainScreenTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerServiceTest {
    private static final String MOVIE = "/sdcard/Movies/holiday.mp4";
    private Application app;

    @Before
    public void acceptLicence() {
        app = RuntimeEnvironment.getApplication();
        // Accepts the licence and registers a 60-second movie, so the player opens straight onto
        // playback.
        MainScreenTest.agree();
        AlradexPlayerTest.addMedia(MOVIE, 60000);
        // The service's static state outlives a test's application.
        MediaPlayerService.isForeground = false;
    }

    private ActivityController<AlradexPlayer> start() {
        return AlradexPlayerTest.start(new Intent(app, AlradexPlayer.class).putExtra("path", MOVIE).putExtra("name", "Holiday"));
    }

    /** What the Settings tab's background-mode box stores. */
    private void backgroundMode(boolean on) {
        // Both the file name and the key go through the app's own helpers, so the player finds the
        // flag where it looks.
        new EncryptedPrefs(app, AppConfig.decryptParam(AppConfig.encryptedSetting132)).prefs.edit()
                .putBoolean(EncryptedPrefs.encrypt("EnableBackgroundMode"), on).commit();
    }

    private static void send(ServiceController<MediaPlayerService> service, android.app.PendingIntent action) {
        // Robolectric keeps the Intent inside a PendingIntent; replaying it as a start command
        // mimics a tap on that action. startId 2 only keeps it apart from the first command.
        service.withIntent(shadowOf(action).getSavedIntent()).startCommand(0, 2);
    }

    @Test
    public void leavingWithBackgroundModeKeepsPlayingUnderTheNotificationWhoseActionsWork() {
        backgroundMode(true);
        ActivityController<AlradexPlayer> controller = start();
        AlradexPlayer player = controller.get();
        controller.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("co.alradex.playes.action.startforeground", started.getAction());
        // Robolectric does not run the service on its own; create() and startCommand() do so by
        // hand with the queued intent.
        ServiceController<MediaPlayerService> service = Robolectric.buildService(MediaPlayerService.class, started).create().startCommand(0, 1);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Holiday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Playback goes on after the activity has stopped.
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());
        // A tap on the notification returns to this app's player.
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(app.getPackageName(), back.getComponent().getPackageName());

        // actions[1] toggles: the first send pauses, the second resumes.
        send(service, notification.actions[1].actionIntent);
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        send(service, notification.actions[1].actionIntent);
        assertTrue(MediaPlayerService.mediaPlayer.isPlaying());

        // Coming back stops and destroys the service; the next leave hands it the player again.
        controller.restart().resume();
        // Resuming queues another intent for the service; delivering it must take the service out
        // of the foreground.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertFalse(MediaPlayerService.isForeground);
        service.destroy();
        // The activity must still work after the service is destroyed: its settings button still
        // opens the options dialog.
        player.findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(player.getSupportFragmentManager().findFragmentByTag("options"));
        controller.pause().stop();
        service = Robolectric.buildService(MediaPlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Holiday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        send(service, notification.actions[1].actionIntent);
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());

        // The quit intent is built directly here, and it must finish the player activity.
        service.withIntent(new Intent(app, MediaPlayerService.class).setAction("co.alradex.playesaction.quit")).startCommand(0, 4);
        assertTrue(player.isFinishing());
    }

    @Test
    public void withoutBackgroundModeLeavingPausesAndStartsNoService() {
        backgroundMode(false);
        ActivityController<AlradexPlayer> controller = start();
        controller.pause();
        // Without background mode, pause alone stops playback and no service intent is queued.
        assertFalse(MediaPlayerService.mediaPlayer.isPlaying());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
