/*
 * Runs the player activity under Robolectric against ShadowMediaPlayer: addMedia registers each
 * path's duration, start builds the activity through setup and idles the main looper, and the
 * tests then check title text, playback, playlists, saved positions, favourites, headset handling,
 * layout at two screen sizes, the licence forward and the error path. addMedia and start are also
 * used by other test classes, so their behaviour is shared. Each test begins with the licence
 * accepted through MainScreenTest.agree().
 */
package org.alradex.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import co.alradex.player.R;

import com.device.metrics.AppConfig;
import com.device.metrics.DeviceInfo;
import com.device.metrics.EncryptedPrefs;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import io.vov.vitamio.widget.PlaylistDialog;

import org.alradex.moad.videoplayer.dialogs.VideoTrackDialog;
import org.alradex.videoplayer.favorites.AboutAndPluginsTest;
import org.alradex.videoplayer.favorites.PlayerPreferencesFragment;
import org.alradex.videoplayer.favorites.dao.FavoritesManager;
import org.alradex.videoplayer.favorites.model.FavoriteRecord;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import org.alradex.sprite.AnimatedSprite;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

@RunWith(RobolectricTestRunner.class)
public class AlradexPlayerTest {
    private static final String MOVIE = "/sdcard/Movies/holiday.mp4";
    private Application app;

    @Before
    public void acceptLicence() {
        app = RuntimeEnvironment.getApplication();
        // Without this the player forwards to the licence screen and finishes, as the licence test
        // shows.
        MainScreenTest.agree();
    }

    public static void addMedia(String path, int duration) {
        // The second MediaInfo argument is the preparation delay; 0 ms lets preparation complete
        // on the next looper idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private Intent file(String path, String name) {
        return new Intent(app, AlradexPlayer.class).putExtra("path", path).putExtra("name", name);
    }

    public static ActivityController<AlradexPlayer> start(Intent intent) {
        // setup() runs create, start, post-create and resume and makes the activity visible; the
        // idle then runs posted work such as preparation and fragment commits, so callers see a
        // playing state.
        ActivityController<AlradexPlayer> controller = Robolectric.buildActivity(AlradexPlayer.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String title(AlradexPlayer player) {
        return ((TextView) player.findViewById(R.id.videoname)).getText().toString();
    }

    private static io.vov.vitamio.widget.VideoView video(AlradexPlayer player) {
        return (io.vov.vitamio.widget.VideoView) player.findViewById(R.id.video_view);
    }

    @Test
    public void localFilePlaysAndTheControllerShowsItsTitle() {
        addMedia(MOVIE, 60000);
        AlradexPlayer player = start(file(MOVIE, "Holiday")).get();
        assertTrue(video(player).isPlaying());
        assertEquals("Holiday", title(player));
    }

    @Test
    public void theTitleKeepsTheTextOfEveryTagAndItsLineBreaks() {
        addMedia(MOVIE, 60000);
        AlradexPlayer player = start(file(MOVIE, "[b]Holiday[/b] on [i]Crete[/i]\nDay one")).get();
        // The [b] and [i] pairs vanish, but their words and the line break stay.
        assertEquals("Holiday on Crete\nDay one", title(player));
    }

    @Test
    public void theVideoTrackListOfAPlayerWithNoTrackInfoYetIsEmpty() {
        addMedia(MOVIE, 60000);
        AlradexPlayer player = start(file(MOVIE, "Holiday")).get();
        VideoTrackDialog dialog = new VideoTrackDialog();
        // As the native player gives before it is prepared.
        dialog.mediaPlayer = new IjkMediaPlayer(player) {
            @Override
            public ITrackInfo[] getTrackInfo() {
                return null;
            }
        };
        // useTrackInfo makes the dialog read getTrackInfo(), so a null array must leave the list
        // empty instead of throwing.
        dialog.useTrackInfo = true;
        // commitAllowingStateLoss plus the idle shows the dialog, so its view can be inspected.
        player.getSupportFragmentManager().beginTransaction().add(dialog, "videotracks").commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewGroup) dialog.getView().findViewById(R.id.container)).getChildCount());
    }

    /**
     * NATIVE graphics mode is needed for real pixel values in the bitmaps.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachLoadingFrameHoldsOnlyItsSliceOfATallSheet() {
        // 37 slices of 40 x 200 px: slice 1, the first one shown, is blue and the rest red.
        Bitmap sheet = Bitmap.createBitmap(37 * 40, 200, Bitmap.Config.ARGB_8888);
        sheet.eraseColor(Color.RED);
        int[] blue = new int[40 * 200];
        Arrays.fill(blue, Color.BLUE);
        // Offset 0 and stride 40, written at x 40 to 79 over all 200 rows, so only slice 1 is
        // blue.
        sheet.setPixels(blue, 0, 40, 40, 0, 40, 200);
        AnimatedSprite sprite = new AnimatedSprite(sheet);
        Bitmap[] frame = new Bitmap[1];
        sprite.listener = (bitmap, caller) -> frame[0] = bitmap;
        // One tick publishes the first frame; removing the reposted tick stops further frames.
        sprite.ticker.run();
        sprite.handler.removeCallbacks(sprite.ticker);
        // Point (30, 175) lies within the frame's width of 40; a frame cut from slice 0, or the
        // whole sheet, would be red there.
        assertEquals(Color.BLUE, frame[0].getPixel(30, 175));
    }

    /**
     * 320 by 470 dp, a small portrait phone.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void theTitleAndEveryTopButtonShowOnAPhone() {
        topControlsShow();
    }

    /**
     * 731 by 411 dp, in landscape.
     */
    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void theTitleAndEveryTopButtonShowOnALandscapePhone() {
        topControlsShow();
    }

    private void topControlsShow() {
        addMedia(MOVIE, 60000);
        // Shared by both layout tests, so one list of controls is checked at each size.
        AlradexPlayer player = start(file(MOVIE, "Holiday")).get();
        DisplayMetrics screen = player.getResources().getDisplayMetrics();
        Rect bounds = new Rect();
        for (int id : new int[] { R.id.videoname, R.id.mediacontroller_favorite, R.id.mediacontroller_playlist, R.id.subtitles,
                R.id.videotracks, R.id.mediacontroller_lockscreen, R.id.rotate, R.id.mediacontroller_scale, R.id.settings }) {
            // getGlobalVisibleRect returns false for a view with nothing on screen; the visible
            // part must also have a size and lie inside the screen in pixels.
            assertTrue(player.findViewById(id).getGlobalVisibleRect(bounds));
            assertTrue(bounds.width() > 0 && bounds.height() > 0 && new Rect(0, 0, screen.widthPixels, screen.heightPixels).contains(bounds));
        }
    }

    @Test
    public void withTheHeadsetSettingOnlyANoisyOutputPausesTheVideo() {
        addMedia(MOVIE, 60000);
        AlradexPlayer player = start(file(MOVIE, "Holiday")).get();
        // By default the noisy broadcast is ignored and playback goes on.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video(player).isPlaying());

        ((CheckBox) AboutAndPluginsTest.show(new PlayerPreferencesFragment()).getView().findViewById(R.id.EnableHeadsetMode)).performClick();
        // The click above turns the headset setting on, so the same broadcast must now pause.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video(player).isPlaying());
    }

    @Test
    public void withoutTheLicenceThePlayerForwardsToTheLicenceScreen() {
        // Clearing this preferences file leaves the licence unaccepted.
        app.getSharedPreferences(AppConfig.decryptParam(AppConfig.appName), 0).edit().clear().commit();
        AlradexPlayer player = Robolectric.buildActivity(AlradexPlayer.class, file(MOVIE, "Holiday")).setup().get();
        Intent next = shadowOf(player).getNextStartedActivity();
        // The licence screen is started with the flag and path extras checked below, and the
        // player finishes itself.
        assertEquals("org.alradex.videoplayer.AlradexEula", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("player", false));
        assertEquals(MOVIE, next.getStringExtra("path"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void completionInAPlaylistPlaysTheNextItem() throws Exception {
        addMedia("/sdcard/Movies/a.mp4", 1000);
        addMedia("/sdcard/Movies/b.mp4", 1000);
        String data = new JSONArray()
                .put(new JSONObject().put("title", "First").put("uri", "/sdcard/Movies/a.mp4"))
                .put(new JSONObject().put("title", "Second").put("uri", "/sdcard/Movies/b.mp4")).toString();
        // The data extra holds the playlist as a JSON array of title and uri objects, and playback
        // begins with the first.
        AlradexPlayer player = start(new Intent(app, AlradexPlayer.class).putExtra("data", data).putExtra("name", "Movies")).get();
        assertEquals("First", title(player));
        // 1500 ms covers the first item's 1000 ms, so its completion has moved playback to index
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, player.playlistIndex);
        assertEquals("/sdcard/Movies/b.mp4", player.currentItem.path);
        assertEquals("Second", title(player));
        assertTrue(video(player).isPlaying());
    }

    @Test
    public void aPlaylistRowShowsItsGroupAndUriAndAPickFromAListFilteredBeforeOpeningPlaysIt() throws Exception {
        ((CheckBox) AboutAndPluginsTest.show(new PlayerPreferencesFragment()).getView().findViewById(R.id.checkBoxShowUri)).performClick();
        // The click above turns on checkBoxShowUri, so playlist rows show their uri.
        addMedia("/sdcard/Movies/a.mp4", 60000);
        addMedia("/sdcard/Movies/b.mp4", 60000);
        String data = new JSONArray()
                .put(new JSONObject().put("title", "First").put("uri", "/sdcard/Movies/a.mp4").put("group", "Films"))
                .put(new JSONObject().put("title", "Second").put("uri", "/sdcard/Movies/b.mp4").put("group", "Films")).toString();
        AlradexPlayer player = start(new Intent(app, AlradexPlayer.class).putExtra("data", data).putExtra("name", "Movies")).get();
        // The search text of an earlier playlist is kept for the next one.
        PlaylistDialog.searchText = "sec";
        // "sec" matches only "Second", so the matching ignores case.
        player.findViewById(R.id.mediacontroller_playlist).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = player.getSupportFragmentManager().findFragmentByTag("playlist").getView().findViewById(R.id.playlist);
        // Reset at once so later tests start with no filter; the adapter already open stays
        // filtered.
        PlaylistDialog.searchText = "";
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Films", ((TextView) row.findViewById(R.id.textViewGroup)).getText().toString());
        assertEquals("/sdcard/Movies/b.mp4", ((TextView) row.findViewById(R.id.textViewUri)).getText().toString());

        // Row 0 of the filtered list is playlist item 1, so the pick must map back to the full
        // index.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, player.playlistIndex);
        assertEquals("Second", title(player));
    }

    @Test
    public void leavingSavesThePositionUnderThePathDigestAndTheNextStartResumes() {
        addMedia(MOVIE, 60000);
        ActivityController<AlradexPlayer> controller = start(file(MOVIE, "Holiday"));
        // Five seconds of simulated playback before the activity is torn down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.pause().stop().destroy();
        // Positions live in the file named by the path's digest plus "vod", mode 4; pos is
        // expected between 5000 and 5999 ms and dur is the full 60000.
        SharedPreferences vod = app.getSharedPreferences(DeviceInfo.hexDigest(MOVIE) + "vod", 4);
        int pos = vod.getInt("pos", 0);
        assertTrue(pos >= 5000 && pos < 6000);
        assertEquals(60000, vod.getInt("dur", 0));

        AlradexPlayer player = start(file(MOVIE, "Holiday")).get();
        // A second start of the same path resumes no earlier than the saved position.
        assertTrue(video(player).getCurrentPosition() >= pos);
    }

    @Test
    public void theFavoriteButtonStoresTheItem() throws Exception {
        addMedia(MOVIE, 60000);
        AlradexPlayer player = start(file(MOVIE, "Holiday")).get();
        player.findViewById(R.id.mediacontroller_favorite).performClick();
        // Reads back what the button stored, through the app's own manager.
        List<FavoriteRecord> records = new FavoritesManager(player).favoriteDao.result;
        assertEquals(1, records.size());
        assertEquals("Holiday", records.get(0).name);
        assertEquals(MOVIE, records.get(0).uri);
        // Local files are stored with classname "local".
        assertEquals("local", records.get(0).classname);
        assertTrue(AlradexMainActivity2.sessionFlag);
    }

    @Test
    public void anErrorWhilePreparingIsRetriedThenEndsInTheErrorPath() {
        // Turns on the forceStartupRetry flag in the encrypted settings file, as the settings code
        // stores it.
        new EncryptedPrefs(app, AppConfig.decryptParam(AppConfig.encryptedSetting132)).prefs.edit()
                .putBoolean(EncryptedPrefs.encrypt("forceStartupRetry"), true).commit();
        String broken = "/sdcard/Movies/broken.mp4";
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        // It never prepares: without the error path the player would wait for ever.
        info.setPreparationDelay(-1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken), info);
        AlradexPlayer player = start(file(broken, "Broken")).get();
        // The platform player reports the error; the first three open the source again.
        for (int error = 0; error < 4; error++) {
            assertFalse(player.isFinishing());
            // Each error goes to the Robolectric shadow of the platform player inside the
            // IjkMediaPlayer, which fires its error listener.
            shadowOf(((IjkMediaPlayer) video(player).getMediaPlayer()).getInternalMediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        // After the fourth error the activity finishes and shows the player_error toast.
        assertTrue(player.isFinishing());
        assertEquals(player.getString(R.string.player_error), ShadowToast.getTextOfLatestToast());
    }
}
