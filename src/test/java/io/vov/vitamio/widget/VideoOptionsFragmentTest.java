package io.vov.vitamio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import co.alradex.player.R;

import com.device.metrics.DeviceInfo;

import org.alradex.player.SettingsStore;
import org.alradex.videoplayer.AlradexPlayer;
import org.alradex.videoplayer.AlradexPlayerTest;
import org.alradex.videoplayer.MainScreenTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoOptionsFragmentTest {
    private static final String MOVIE = "/sdcard/Movies/holiday.mp4";

    @Test
    public void theSettingsButtonOpensTheStreamOptionsAndApplyStoresTheBufferSizeForTheStream() {
        Application app = RuntimeEnvironment.getApplication();
        MainScreenTest.agree();
        AlradexPlayerTest.addMedia(MOVIE, 60000);
        AlradexPlayer player = AlradexPlayerTest.start(new Intent(app, AlradexPlayer.class).putExtra("path", MOVIE).putExtra("name", "Holiday")).get();

        player.findViewById(R.id.settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoOptionsFragment options = (VideoOptionsFragment) player.getFragmentManager().findFragmentByTag("options");
        Dialog dialog = options.f_3;
        assertTrue(dialog.isShowing());
        // The video page holds the settings of the playing stream.
        ((SeekBar) dialog.findViewById(R.id.seekBarBufferSize)).setProgress(90);
        dialog.findViewById(R.id.buttonApplyLocal).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(90, app.getSharedPreferences(DeviceInfo.hexDigest(MOVIE), 4).getInt(SettingsStore.bufferSizeKey, 0));
        assertEquals(null, player.getFragmentManager().findFragmentByTag("options"));
    }
}
