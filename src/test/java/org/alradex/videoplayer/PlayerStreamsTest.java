/*
 * Plays streams in AlradexPlayer against a LoopbackServer holding an HLS master playlist with two
 * variants and one SRT subtitle track. setUp accepts the licence through MainScreenTest.agree and
 * installs a ShadowMediaPlayer provider that records every DataSource and reports each one as 60 s
 * media, so played lists every source the player opened. play builds the player with "path" and
 * "name" extras and waits until the VideoView reports playing. options taps a player button and
 * returns the RadioGroup of the dialog fragment it opens under the given tag.
 */
package org.alradex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.alradex.player.R;


import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerStreamsTest {
    private Application app;
    private LoopbackServer origin;
    /**
     * Appended in order from the provider, so the last element is the most recently opened source.
     */
    private final List<DataSource> played = new ArrayList<DataSource>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        MainScreenTest.agree();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // MediaInfo takes a duration of 60000 ms and a preparation delay of 0.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        origin = new LoopbackServer();
        // The master lists the 2.5 Mbps 1280x720 variant first and the 800 kbps 640x360 one
        // second; both share the "subs" group, and all URIs are relative to "/live/".
        origin.bodies.put("/live/master.m3u8", "#EXTM3U\n"
                + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",URI=\"subs/en.srt\"\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,SUBTITLES=\"subs\"\nhi/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,SUBTITLES=\"subs\"\nlo/index.m3u8\n");
        // One cue from 2 s to 4 s whose italic tags must be stripped, giving "Hello there".
        origin.bodies.put("/live/subs/en.srt", "1\n00:00:02,000 --> 00:00:04,000\nHello <i>there</i>\n\n");
    }

    @After
    public void tearDown() {
        origin.stop();
    }

    /**
     * Polls every 50 ms for up to 15 s of real time, idling the main looper after each sleep so
     * that results posted by background threads reach the UI.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ActivityController<AlradexPlayer> play(String path) throws Exception {
        ActivityController<AlradexPlayer> controller = Robolectric.buildActivity(AlradexPlayer.class,
                new Intent(app, AlradexPlayer.class).putExtra("path", path).putExtra("name", "Live")).setup();
        AlradexPlayer player = controller.get();
        waitFor(() -> ((io.vov.vitamio.widget.VideoView) player.findViewById(R.id.video_view)).isPlaying());
        return controller;
    }

    private static RadioGroup options(AlradexPlayer player, int button, String tag) {
        player.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment found by tag holds its choices in the RadioGroup with id container.
        return (RadioGroup) player.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.container);
    }

    private static String text(RadioGroup group, int index) {
        return ((RadioButton) group.getChildAt(index)).getText().toString();
    }

    @Test
    public void anHlsMasterListsItsVariantsAndSwitchingPlaysOneAndItsSubtitlesAreListed() throws Exception {
        AlradexPlayer player = play(origin.url("/live/master.m3u8")).get();

        RadioGroup variants = options(player, R.id.videotracks, "videotracks");
        assertEquals(2, variants.getChildCount());
        // Labels scale the bandwidth: 2,500,000 bps shows as "2.50 mbps" and 800,000 bps as "800.0
        // kbps".
        assertEquals("1280 x 720 - 2.50 mbps", text(variants, 0));
        assertEquals("640 x 360 - 800.0 kbps", text(variants, 1));
        ((RadioButton) variants.getChildAt(1)).setChecked(true);
        // Checking the second variant makes the player open lo/index.m3u8, resolved against the
        // master's directory.
        waitFor(() -> played.contains(DataSource.toDataSource(origin.url("/live/lo/index.m3u8"))));

        RadioGroup subtitles = options(player, R.id.subtitles, "subtitles");
        // Two choices, with the English rendition's language at index 1.
        assertEquals(2, subtitles.getChildCount());
        assertEquals("en", text(subtitles, 1));
    }

    @Test
    public void aChosenSrtCueShowsAtItsTime() throws Exception {
        AlradexPlayer player = play(origin.url("/live/master.m3u8")).get();
        TextView subtitle = (TextView) player.findViewById(R.id.subtitle_view);
        ((RadioButton) options(player, R.id.subtitles, "subtitles").getChildAt(1)).setChecked(true);

        // After 1 s of looper time, plus a real pause for background work, the position is before
        // the 2 s cue, so no text shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", subtitle.getText().toString());
        // Another 1.5 s takes the clock to 2.5 s, inside the cue; 2 s more takes it to 4.5 s, past
        // the cue's end, and the text must clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> subtitle.getText().toString().equals("Hello there"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor(() -> subtitle.getText().toString().isEmpty());
    }

    @Test
    public void aStreamWhoseBufferOptionIsNotANumberPlays() throws Exception {
        // Options follow the URL after a space; "2s" is not a number, and the stream must still
        // start.
        play(origin.url("/live/master.m3u8") + " buffer=2s");
    }

    @Test
    public void anXhlsStreamPlaysThroughTheLocalProxyUntilThePlayerCloses() throws Exception {
        // The " xhls=1" option makes the player open the stream through a local proxy instead of
        // directly.
        ActivityController<AlradexPlayer> controller = play(origin.url("/live/master.m3u8") + " xhls=1");
        // DataSource keeps its string in a private field, so it is read by reflection from the
        // last source played.
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        String url = (String) source.get(played.get(played.size() - 1));
        assertTrue(url, url.matches(".*http://127\\.0\\.0\\.1:\\d+/\\?url=" + origin.url("/live/master.m3u8") + ".*"));
        String proxied = url.substring(url.indexOf("http://127.0.0.1:"), url.indexOf("?url="));
        assertEquals("200", LoopbackServer.get(proxied + "?url=" + origin.url("/live/master.m3u8"), null)[0]);

        // After destroy the proxy port must refuse connections: only an IOException passes, while
        // any HTTP reply fails the test.
        controller.pause().stop().destroy();
        try {
            LoopbackServer.get(proxied, null);
            throw new AssertionError("the proxy still answers");
        } catch (IOException expected) {
        }
    }
}
