/*
 * Drives the player's options dialog end to end: each test accepts the licence, registers a
 * 60-second movie, starts the player on it and opens the dialog through the settings button. The
 * first test changes subtitle colour and size on the text page and reads them off the live
 * subtitle view. The second changes the stream's buffer size, applies it, then reads it back
 * through the stream's own preferences file and through StreamSettings.
 */
package io.vov.vitamio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.SeekBar;
import android.widget.TextView;

import co.alradex.player.R;

import com.device.metrics.DeviceInfo;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import org.alradex.player.SettingsStore;
import org.alradex.player.StreamSettings;
import org.alradex.videoplayer.AlradexPlayer;
import org.alradex.videoplayer.AlradexPlayerTest;
import org.alradex.videoplayer.MainScreenTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoOptionsFragmentTest {
    private static final String MOVIE = "/sdcard/Movies/holiday.mp4";

    /**
     * Clicking only queues the fragment transaction; idling the main looper commits it, so the tag
     * lookup finds the fragment.
     */
    private static VideoOptionsFragment open(AlradexPlayer player) {
        player.findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoOptionsFragment) player.getSupportFragmentManager().findFragmentByTag("options");
    }

    @Test
    public void aSubtitleColourAndSizeChosenInTheTextPageShowOnThePlayingVideoAtOnce() {
        MainScreenTest.agree();
        AlradexPlayerTest.addMedia(MOVIE, 60000);
        AlradexPlayer player = AlradexPlayerTest.start(new Intent(RuntimeEnvironment.getApplication(), AlradexPlayer.class).putExtra("path", MOVIE)).get();
        VideoOptionsFragment options = open(player);
        ((ViewPager) options.getDialog().findViewById(R.id.pager)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();

        options.colorPickerButton.performClick();
        ((ColorPickerDialog) ShadowDialog.getLatestDialog()).listener.onColorChanged(Color.YELLOW);
        // Progress 100 must give 62 sp; the view reports pixels, hence the factor scaledDensity
        // and the 0.01 tolerance below.
        shadowOf(options.textSizeSeek).getOnSeekBarChangeListener().onProgressChanged(options.textSizeSeek, 100, true);

        TextView subtitles = player.findViewById(R.id.subtitle_view);
        assertEquals(Color.YELLOW, subtitles.getCurrentTextColor());
        assertEquals(62 * player.getResources().getDisplayMetrics().scaledDensity, subtitles.getTextSize(), 0.01);
    }

    @Test
    public void theSettingsButtonOpensTheStreamOptionsAndApplyStoresTheBufferSizeForTheStream() {
        Application app = RuntimeEnvironment.getApplication();
        MainScreenTest.agree();
        AlradexPlayerTest.addMedia(MOVIE, 60000);
        AlradexPlayer player = AlradexPlayerTest.start(new Intent(app, AlradexPlayer.class).putExtra("path", MOVIE).putExtra("name", "Holiday")).get();

        VideoOptionsFragment options = open(player);
        Dialog dialog = options.getDialog();
        assertTrue(dialog.isShowing());
        // The video page holds the settings of the playing stream.
        SeekBar buffer = (SeekBar) dialog.findViewById(R.id.seekBarBufferSize);
        // A stream with nothing stored yet shows SettingsStore.defaultBufferSize.
        assertEquals(SettingsStore.defaultBufferSize, buffer.getProgress());
        buffer.setProgress(90);
        // Local apply writes into the file named by the path's hexDigest, opened with mode 4
        // (MODE_MULTI_PROCESS), and closes the dialog.
        dialog.findViewById(R.id.buttonApplyLocal).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(90, app.getSharedPreferences(DeviceInfo.hexDigest(MOVIE), 4).getInt(SettingsStore.bufferSizeKey, 0));
        assertEquals(null, player.getSupportFragmentManager().findFragmentByTag("options"));

        // With the override on globally and for the stream, the stream's settings take its size.
        new SettingsStore(app);
        app.getSharedPreferences(SettingsStore.prefsName, 4).edit().putBoolean(SettingsStore.globalOverrideKey, true).commit();
        app.getSharedPreferences(DeviceInfo.hexDigest(MOVIE), 4).edit().putBoolean(SettingsStore.localOverrideKey, true).commit();
        assertEquals(90, new StreamSettings(app, MOVIE).bufferSize);
    }
}
