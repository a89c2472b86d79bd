/*
 * Drives one player screen: onCreate checks a stored licence flag, wires the VideoView, controller
 * and resolver, then handleIntent starts either a single path or the first item of a JSON
 * playlist. play resets the per-item state and either hands special links to MediaLinkResolver,
 * whose onUrl and onResult callbacks lead back into prepareStream and openMedia, or goes straight
 * to prepareStream. openMedia sets the video path, optionally through a local HLS proxy;
 * onPrepared resumes the saved position and starts playback, and onCompletion advances the
 * playlist through the handler or finishes. streamSettings, currentItem, mediaSession and
 * selectedVariant describe the item playing and are replaced on each play, and the position is
 * saved before each replacement and on every pause.
 */
package org.alradex.moad.videoplayer.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import co.alradex.player.R;

import com.device.metrics.AppConfig;
import com.device.metrics.EncryptedPrefs;
import com.d.property.exception.MappingException;
import com.google.android.gms.ads.AdView;
import com.h.ratedialog.RateVideoAppDialog;

import io.vov.vitamio.widget.LoadingDialog;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.OutlineTextView;
import io.vov.vitamio.widget.PlaylistDialog;
import io.vov.vitamio.widget.VideoOptionsFragment;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import org.alradex.moad.HlsPlaylist;
import org.alradex.moad.MediaLinkResolver;
import org.alradex.moad.videoplayer.dialogs.SubtitleTrackDialog;
import org.alradex.moad.videoplayer.dialogs.VideoTrackDialog;
import org.alradex.moad.videoplayer.services.MediaPlayerService;
import org.alradex.moad.videoplayer.subtitles.PlaylistItem;
import org.alradex.moad.videoplayer.subtitles.SubtitleController;
import org.alradex.moad.videoplayer.widget.media.AndroidMediaController;
import org.alradex.moad.videoplayer.widget.media.MediaPlayerHelper;
import org.alradex.moad.videoplayer.widget.media.VideoControllerView;
import org.alradex.overlay.GestureController;
import org.alradex.player.StreamSettings;
import org.alradex.player.WeakHandler;
import org.alradex.videoplayer.HlsProxyServer;
import org.alradex.videoplayer.AlradexMainActivity2;
import org.alradex.videoplayer.favorites.dao.FavoritesManager;
import org.alradex.videoplayer.favorites.model.FavoriteRecord;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player screen. The intent names a file or stream ("path", with key=value options, or the
 * intent data) and its title ("name"), or a playlist ("data", a JSON array of {title, uri}). The
 * position of each item is saved on leaving and resumed next time.
 */
public class VideoPlayerActivity extends android.support.v4.app.FragmentActivity implements
        VideoControllerView.VideoMediaController, MediaController.OnFavoriteListener, PlaylistDialog.PlaylistListener,
        LoadingDialog.CancelListener, RateVideoAppDialog.ChoiceListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnTimedTextListener,
        MediaLinkResolver.ResolveListener, VideoTrackDialog.VideoTrackSelectListener, SubtitleTrackDialog.SubtitleChangeListener,
        VideoOptionsFragment.OptionChangeListener {

    /**
     * Plays item playlistIndex of playlistStack.peek().
     */
    public static final int PLAY_PLAYLIST_ITEM = 4001;
    /**
     * onError compares retryCount before incrementing it, so with forceStartupRetry on the counts
     * 0, 1 and 2 each reopen the stream and the fourth error shows the error toast and finishes.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * With single, playlistStack is never consulted; with playlist, playlistIndex indexes
     * playlistStack.peek(), and onCompletion, onBackPressed and onPlaylistClick check this before
     * touching the stack.
     */
    public enum SourceType { single, playlist }

    public SourceType sourceType = SourceType.single;
    /**
     * Only the top array is played; handleIntent clears the stack and pushes one array, and
     * showPlaylist hands the whole stack to PlaylistDialog as its history.
     */
    public Stack<JSONArray> playlistStack = new Stack<JSONArray>();
    /**
     * Set to 0 by handleIntent, incremented by onCompletion and replaced by onItemSelected; an
     * index past the array's end makes getJSONObject throw in playPlaylistItem, which then
     * finishes the activity.
     */
    public int playlistIndex;
    /**
     * Path and title of the item last passed to play; onFavorite reads both, so play must have run
     * before the favorite button is used.
     */
    public PlaylistItem currentItem;
    /**
     * onCompletion posts PLAY_PLAYLIST_ITEM here, so the next item starts from the message queue
     * rather than inside the player's completion callback; onDestroy removes pending messages so
     * none runs after teardown.
     */
    public Handler handler = new PlayerHandler(this);
    /** The HLS master playlist of the stream playing (its variants), or null. */
    public HlsPlaylist mediaSession;
    /**
     * The resolver's proxy-list server is apiBaseUrl + name + apiSuffix. The maker's servers
     * can't be had, so both stay empty.
     */
    public static String apiBaseUrl = "";
    public static String apiSuffix = "";

    protected VideoView videoView;
    protected OutlineTextView subtitleView;
    protected GestureController gestureController;
    protected AndroidMediaController controller;
    protected StreamSettings streamSettings;
    protected LoadingDialog loadingDialog;
    /** The Settings tab's preferences, keys through EncryptedPrefs.encrypt. */
    protected EncryptedPrefs settings;
    /**
     * Both are read from the intent extras on every handleIntent and may be null; onFavorite
     * prefers channel over the item path and pluginName over "local".
     */
    protected String pluginName;
    protected String channel;
    protected MediaLinkResolver resolver;
    /**
     * The same list is given to the resolver at construction; onDestroy cancels the tasks from a
     * copy, so any removal from the list during cancellation cannot disturb that loop.
     */
    protected ArrayList<AsyncTask> resolverTasks = new ArrayList<AsyncTask>();
    /**
     * Created by the first openMedia that needs the proxy and reused for all later items with its
     * cached port; onDestroy stops it.
     */
    protected HlsProxyServer hlsProxy;
    /**
     * play shuts down the previous controller's executor before building a new one, so subtitle
     * work for the old item stops; onDestroy shuts down the last one the same way.
     */
    protected SubtitleController subtitleController;
    /** External subtitle files of the stream playing. */
    protected ArrayList<PlaylistItem> subtitleFiles = new ArrayList<PlaylistItem>();
    /** The variant of mediaSession playing; -2 before one is chosen. */
    protected int selectedVariant = -2;
    /** The playlist dialog was opened by Back, with its exit button. */
    private boolean playlistOnExit;
    /** With the Settings tab's headset mode on, pauses when the audio output becomes noisy (the headset unplugged). */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        // onCreate registers this receiver only after videoView is assigned, and onDestroy
        // unregisters it only when videoView is non-null, so an early licence-gate exit skips
        // both.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (setting("EnableHeadsetMode", false))
                videoView.pause();
        }
    };

    /**
     * Turns PLAY_PLAYLIST_ITEM messages into playPlaylistItem calls on the activity it was built
     * with; every other message code is ignored.
     */
    static final class PlayerHandler extends WeakHandler<VideoPlayerActivity> {
        PlayerHandler(VideoPlayerActivity activity) {
            super(activity);
        }

        @Override
        protected void dispatchMessage(VideoPlayerActivity activity, Message message) {
            if (message.what == PLAY_PLAYLIST_ITEM)
                activity.playPlaylistItem();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The licence gate: until AlradexEula has stored its flag, it shows the licence and
        // forwards the request back here.
        SharedPreferences licence = getSharedPreferences(AppConfig.decryptParam(AppConfig.appName), 0);
        if (!licence.getBoolean(AppConfig.appNameVersioned, false)) {
            Intent eula = new Intent().setClassName(this, "org.alradex.videoplayer.AlradexEula");
            // Copying the data and extras keeps the requested source for the replayed request;
            // finish and return skip all view setup, so every field below stays unset, which
            // onDestroy's null checks allow for.
            eula.setData(getIntent().getData());
            if (getIntent().getExtras() != null)
                eula.putExtras(getIntent().getExtras());
            startActivity(eula.putExtra("player", true));
            finish();
            return;
        }
        setContentView(R.layout.video_player);
        videoView = (VideoView) findViewById(R.id.video_view);
        subtitleView = (OutlineTextView) findViewById(R.id.subtitle_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnTimedTextListener(this);
        // settings must exist before any setting() call, and the noisy receiver, the resolver's
        // construction and most callbacks rely on it.
        settings = new EncryptedPrefs(this, AppConfig.decryptParam(AppConfig.encryptedSetting132));
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        gestureController = new GestureController(this);
        controller = new AndroidMediaController(this, gestureController, true, null);
        controller.setOnFavoriteListener(this);
        // The plugin's ad unit; the controller places an ad view only before it is anchored.
        String adsZone = getIntent().getStringExtra("adszone");
        if (adsZone != null) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(adsZone);
            controller.setAdView(adView);
        }
        controller.setAnchorView(findViewById(R.id.controller_anchor));
        controller.setMediaPlayer(videoView);
        gestureController.attach(videoView, controller, videoView);
        // No API server can be had: an empty server URL, and the settings' proxy if enabled.
        resolver = new MediaLinkResolver(this, "", this, resolverTasks, setting("EnableProxyServer", false)
                ? EncryptedPrefs.decrypt(settings.prefs.getString(EncryptedPrefs.encrypt("ProxyServer"), "")) : "");

        // Orientation is applied only after handleIntent, because streamSettings is first created
        // inside play; rotation 1 forces sensor landscape, 2 sensor portrait, and any other value
        // or a null streamSettings leaves the orientation unchanged.
        handleIntent(getIntent());
        if (streamSettings != null && streamSettings.rotation == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else if (streamSettings != null && streamSettings.rotation == 2)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A return from the notification names no source and only resumes.
        if (intent.hasExtra("path") || intent.hasExtra("data") || intent.getData() != null) {
            // handleIntent reaches play again, which saves the old item's position before
            // replacing streamSettings.
            setIntent(intent);
            handleIntent(intent);
        }
    }

    private void handleIntent(Intent intent) {
        pluginName = intent.getStringExtra("plugin");
        channel = intent.getStringExtra("channel");
        String data = intent.getStringExtra("data");
        // A data extra wins over path and the intent data; a JSON parse failure finishes here, and
        // an empty array or an item lacking uri or title finishes inside playPlaylistItem, since
        // item 0 or its keys are missing.
        if (data != null) {
            try {
                playlistStack.clear();
                playlistStack.push(new JSONArray(data));
                sourceType = SourceType.playlist;
                playlistIndex = 0;
                playPlaylistItem();
            } catch (JSONException e) {
                finish();
            }
            return;
        }
        sourceType = SourceType.single;
        String path = intent.getStringExtra("path");
        // An intent carrying only a data URI plays that URI's string form, and with no name extra
        // uses the same string as the title.
        if (path == null && intent.getData() != null)
            path = intent.getData().toString();
        if (path == null) {
            finish();
            return;
        }
        String name = intent.getStringExtra("name");
        play(path, name != null ? name : path);
    }

    final void playPlaylistItem() {
        try {
            // getJSONObject and getString both throw JSONException for a missing index or key, so
            // such an item ends the activity instead of playing.
            JSONObject item = playlistStack.peek().getJSONObject(playlistIndex);
            play(item.getString("uri"), item.getString("title"));
        } catch (JSONException e) {
            finish();
        }
    }

    /**
     * Plays a path that may carry key=value options (StreamSettings).
     */
    protected void play(String path, String title) {
        // The previous item's position is saved before streamSettings is replaced, because
        // savePosition writes under streamSettings.prefsName; on the very first call
        // streamSettings is null and nothing is written.
        savePosition();
        currentItem = new PlaylistItem(path, title);
        controller.setTitle(title);
        // The favorite mark is cleared for every new item; onFavorite sets it again only after a
        // successful save.
        controller.setFavorite(false);
        subtitleView.setText("");
        streamSettings = new StreamSettings(this, path);
        if (subtitleController != null && subtitleController.executor != null)
            subtitleController.executor.shutdownNow();
        subtitleController = new SubtitleController(videoView, subtitleView, streamSettings);
        subtitleFiles.clear();
        mediaSession = null;
        // -2 is what VideoTrackDialog receives as selectedIndex until onTrackSelected records a
        // variant.
        selectedVariant = -2;
        // The dialog stays until onPrepared dismisses it, and cancelling it reaches onCancel,
        // which finishes.
        showLoading(getString(R.string.dialog_loading));
        // The resolver takes the link forms its parseParams reads.
        if (path.toLowerCase(Locale.ENGLISH).contains("http-params") || path.startsWith(MediaLinkResolver.urlPrefix))
            resolver.startResolve(path, "");
        else
            prepareStream(path);
    }

    /**
     * A network stream is read first for its HLS variants and subtitles; anything else opens at
     * once.
     */
    protected void prepareStream(String pathWithOptions) {
        // The test reads streamSettings.resolvedUrl, not the argument, so callers must first build
        // streamSettings for the same path, as play and onUrl do; an https URL also matches the
        // http prefix.
        if (streamSettings.resolvedUrl.toLowerCase(Locale.ENGLISH).startsWith("http"))
            resolver.new SubtitleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pathWithOptions);
        else
            openMedia(streamSettings.resolvedUrl);
    }

    /**
     * Plays url with the stream's headers, less the player options; with xhls=1 or the
     * forceXStreamHLS setting, through the local HLS proxy, which sends those headers itself.
     */
    protected void openMedia(String url) {
        // The service stops and releases the source it holds; the next one registers when prepared.
        MediaPlayerService.setMediaPlayer(null);
        MediaPlayerService.player = this;
        // A copy is edited so streamSettings.headers keeps the player option keys, which the xhls
        // test below still reads.
        HashMap<String, String> headers = new HashMap<String, String>(streamSettings.headers);
        headers.keySet().removeAll(Arrays.asList(MediaLinkResolver.PLAYER_OPTION_KEYS));
        // xhls=1 routes any URL through the proxy, while forceXStreamHLS does so only for URLs
        // starting with http, https included.
        if ("1".equals(streamSettings.headers.get("xhls")) || (setting("forceXStreamHLS", false) && url.startsWith("http"))) {
            if (hlsProxy == null) {
                hlsProxy = new HlsProxyServer(0, this, false);
                try {
                    hlsProxy.start();
                } catch (IOException e) {
                }
                hlsProxy.port = hlsProxy.getListeningPort();
            }
            // putAll never clears requestHeaders, so a header from an earlier stream stays on the
            // proxy unless a later stream sets the same key.
            hlsProxy.requestHeaders.putAll(headers);
            // Example: with the proxy listening on port 8080, PROXY_URL_FORMAT is formatted with
            // 8080 and the stream URL appended, so the proxy receives the original URL as a suffix
            // of its own.
            url = String.format(HlsProxyServer.PROXY_URL_FORMAT, hlsProxy.port) + url;
        }
        videoView.setVideoPath(url, headers);
    }

    @Override
    public void onUrl(String url) {
        // The resolved link plays under the position key of the link that was opened.
        String prefsName = streamSettings.prefsName;
        // A fresh StreamSettings is parsed from the resolved url, so its headers and resolvedUrl
        // come from that link, and prepareStream then proceeds as for a direct path.
        streamSettings = new StreamSettings(this, url);
        streamSettings.prefsName = prefsName;
        prepareStream(url);
    }

    @Override
    public void onResult(MediaLinkResolver.ResolveResult result) {
        // A null result still opens the stream, just without variants or external subtitles;
        // subtitles are appended to the list that play cleared.
        if (result != null) {
            mediaSession = result.playlist;
            subtitleFiles.addAll(result.subtitles);
        }
        openMedia(streamSettings.resolvedUrl);
    }

    @Override
    public void onStatusMessage(String message) {
        // Ignored when no dialog is showing; statusText may be null before the dialog's view is
        // built, and then only the stored message changes.
        if (loadingDialog != null) {
            loadingDialog.message = message;
            if (loadingDialog.statusText != null)
                loadingDialog.statusText.setText(message);
        }
    }

    @Override
    public void onNoLink() {
        // The resolver found nothing playable, so the screen closes whether the source was single
        // or a playlist.
        Toast.makeText(this, R.string.player_error, Toast.LENGTH_LONG).show();
        finish();
    }

    protected void showLoading(String message) {
        // Any dialog already showing is dismissed first, so only one is ever referenced;
        // commitAllowingStateLoss lets this run even after the state was saved.
        dismissLoading();
        loadingDialog = new LoadingDialog();
        loadingDialog.context = this;
        loadingDialog.message = message;
        loadingDialog.cancelListener = this;
        getSupportFragmentManager().beginTransaction().add(loadingDialog, "loading").commitAllowingStateLoss();
    }

    protected void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.dismissAllowingStateLoss();
        loadingDialog = null;
    }

    final boolean setting(String key, boolean defaultValue) {
        // Preference keys are stored encrypted, so every boolean lookup goes through
        // EncryptedPrefs.encrypt; a missing key yields defaultValue.
        return settings.prefs.getBoolean(EncryptedPrefs.encrypt(key), defaultValue);
    }

    /**
     * Writes the playing item's position and duration to "<digest of its path>vod".
     */
    final void savePosition() {
        int duration = videoView.getDuration();
        // Example: at 90000 ms into a 120000 ms item it stores pos 90000 and dur 120000; nothing
        // is written with no streamSettings, a duration of 0 or less, or saving disabled.
        if (streamSettings == null || duration <= 0 || setting("check_disable_save_state", false))
            return;
        getSharedPreferences(streamSettings.prefsName + "vod", MODE_MULTI_PROCESS).edit()
                .putInt("pos", videoView.getCurrentPosition()).putInt("dur", duration).apply();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        dismissLoading();
        // The service receives the prepared player, replacing the null that openMedia gave it.
        MediaPlayerService.setMediaPlayer(mp);
        if (!setting("check_disable_save_state", false)) {
            // Example: for a 60000 ms item a saved pos of 59600 is not below 59500, so playback
            // starts at 0, while a pos of 30000 seeks there.
            int pos = getSharedPreferences(streamSettings.prefsName + "vod", MODE_MULTI_PROCESS).getInt("pos", 0);
            // The last half second counts as watched to the end (PlaylistAdapter), and that
            // starts again from the beginning.
            if (pos > 0 && pos < videoView.getDuration() - 500)
                videoView.seekTo(pos);
        }
        videoView.start();
        controller.setEnabled(true);
        controller.show();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Example: with 3 items at index 2, 3 < 3 fails and the activity finishes; at index 1 the
        // index becomes 2 and the item is played through handler.
        savePosition();
        if (sourceType == SourceType.playlist && playlistIndex + 1 < playlistStack.peek().length()) {
            playlistIndex++;
            handler.sendEmptyMessage(PLAY_PLAYLIST_ITEM);
        } else {
            finish();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // retryCount lives on streamSettings, which play and onUrl replace, so the count belongs
        // to the current stream; both paths return true, marking the error handled.
        if (setting("forceStartupRetry", false) && streamSettings.retryCount++ < MAX_RETRIES) {
            openMedia(streamSettings.resolvedUrl);
            return true;
        }
        Toast.makeText(this, R.string.player_error, Toast.LENGTH_LONG).show();
        finish();
        return true;
    }

    @Override
    public void onTimedText(IMediaPlayer mp, String text) {
        // play and onTrackChanged clear this line, so text from an old item or track does not
        // linger.
        subtitleView.setText(text);
    }

    @Override
    protected void onPause() {
        // Saved on every pause, so leaving the screen always records a resume point; while
        // finishing, playback pauses instead of moving to the service.
        savePosition();
        // With background mode on, playback goes on under the service's notification.
        if (setting("EnableBackgroundMode", false) && !isFinishing()) {
            // The service clears both when it stops, so they are handed to it again on each leave.
            MediaPlayerService.player = this;
            // The player is handed over only once prepared, so from here the service never
            // receives an unprepared one.
            if (videoView.isPrepared())
                MediaPlayerService.mediaPlayer = videoView.getMediaPlayer();
            startService(new Intent(this, MediaPlayerService.class).setAction("co.alradex.playes.action.startforeground"));
        } else
            videoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen stops the foreground service, so playback belongs to this screen
        // again.
        stopBackgroundService();
    }

    final void stopBackgroundService() {
        // The stop request is sent only while the service reports itself foreground, so a resume
        // without a prior background leave sends nothing.
        if (MediaPlayerService.isForeground)
            startService(new Intent(this, MediaPlayerService.class).setAction("co.alradex.playes.action.stopforeground"));
    }

    @Override
    protected void onDestroy() {
        // Pending playlist messages go first so no item starts during teardown, then the service
        // drops its references to this activity and its player before the view releases that
        // player.
        handler.removeCallbacksAndMessages(null);
        stopBackgroundService();
        MediaPlayerService.player = null;
        MediaPlayerService.setMediaPlayer(null);
        if (videoView != null) {
            videoView.release();
            unregisterReceiver(noisyReceiver);
        }
        if (resolver != null)
            resolver.cancelTasks();
        for (AsyncTask task : new ArrayList<AsyncTask>(resolverTasks))
            task.cancel(true);
        if (subtitleController != null && subtitleController.executor != null)
            subtitleController.executor.shutdownNow();
        if (hlsProxy != null)
            hlsProxy.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A playlist with checkBoxShowPlayListOnBackPressed (default on) opens the playlist with
        // its exit button; otherwise the rate prompt appears unless checkBoxNoExitPrompt is set or
        // the likedialog file's hide flag is true; otherwise the screen closes.
        if (sourceType == SourceType.playlist && setting("checkBoxShowPlayListOnBackPressed", true)) {
            showPlaylist(true);
        } else if (!setting("checkBoxNoExitPrompt", false)
                && !getSharedPreferences("likedialog", MODE_PRIVATE).getBoolean("hide", false)) {
            RateVideoAppDialog prompt = new RateVideoAppDialog();
            prompt.context = this;
            prompt.choiceListener = this;
            getSupportFragmentManager().beginTransaction().add(prompt, "exit").commitAllowingStateLoss();
        } else {
            finish();
        }
    }

    @Override
    public void onChoice(boolean dismiss) {
        // Either choice in the prompt closes the screen; dismiss is not consulted.
        finish();
    }

    final void showPlaylist(boolean withExit) {
        // Remembered for onDismissed, which finishes only for a dialog opened with the exit
        // button.
        playlistOnExit = withExit;
        PlaylistDialog dialog = PlaylistDialog.newInstance(this, withExit, null);
        dialog.items = playlistStack.peek();
        dialog.history = playlistStack;
        dialog.selectedId = playlistIndex;
        dialog.listener = this;
        dialog.tag = "playlist";
        dialog.compact = setting("checkBoxShowUri", false);
        getSupportFragmentManager().beginTransaction().add(dialog, dialog.tag).commitAllowingStateLoss();
    }

    @Override
    public void onItemSelected(String title, String uri, int index, String intent) {
        // playlistIndex is set before play, so later completions continue from the chosen item;
        // the intent argument is unused.
        playlistIndex = index;
        play(uri, title);
    }

    @Override
    public void onDismissed(Boolean result) {
        // false after the exit button; a dialog opened without it also reports false on close.
        if (playlistOnExit && !result)
            finish();
    }

    @Override
    public void onCancel() {
        // Cancelling the loading dialog closes the player rather than leaving a screen with
        // nothing playing.
        finish();
    }

    /**
     * The favorite button: the playing item, or the plugin channel it came from, is stored as a
     * favorite.
     */
    @Override
    public void onFavorite() {
        FavoriteRecord record = new FavoriteRecord();
        record.name = currentItem.title;
        // channel, when the intent had one, is stored as the uri instead of the played path, and
        // pluginName as classname with "local" as fallback.
        record.uri = channel != null ? channel : currentItem.path;
        record.classname = pluginName != null ? pluginName : "local";
        record.setStatus(Integer.valueOf(1));
        try {
            // The FavoritesManager shared on AlradexMainActivity2 is created here when that screen
            // has not made one; after a save, sessionFlag is raised and the button marked, while a
            // MappingException leaves it unmarked.
            if (AlradexMainActivity2.backupManager == null)
                AlradexMainActivity2.backupManager = new FavoritesManager(this);
            AlradexMainActivity2.backupManager.favoriteDao.save(record);
            AlradexMainActivity2.sessionFlag = true;
            controller.setFavorite(true);
        } catch (MappingException e) {
        }
    }

    @Override
    public void onScaleClick() {
        videoView.nextAspectMode();
    }

    @Override
    public void onPlaylistClick() {
        if (sourceType == SourceType.playlist)
            showPlaylist(false);
    }

    @Override
    public void onSubtitlesClick() {
        // A click before openMedia has given the view a player does nothing; the dialog receives
        // the external subtitle files and subtitleController as its selector.
        if (videoView.getMediaPlayer() == null)
            return;
        SubtitleTrackDialog dialog = new SubtitleTrackDialog();
        dialog.mediaPlayer = videoView.getMediaPlayer();
        dialog.selector = subtitleController;
        dialog.tracks = subtitleFiles;
        getSupportFragmentManager().beginTransaction().add(dialog, "subtitles").commitAllowingStateLoss();
    }

    @Override
    public void onTrackChanged() {
        // A subtitle track change clears the line still showing from the old track.
        subtitleView.setText("");
    }

    @Override
    public void onAudioTracksClick() {
    }

    @Override
    public void onVideoTracksClick() {
        if (videoView.getMediaPlayer() == null)
            return;
        VideoTrackDialog dialog = new VideoTrackDialog();
        dialog.mediaPlayer = videoView.getMediaPlayer();
        // With no HLS master playlist the dialog lists the player's own tracks; otherwise it lists
        // the variants and marks selectedVariant, where -2 means none yet.
        dialog.useTrackInfo = mediaSession == null;
        dialog.entries = mediaSession;
        dialog.selectedIndex = selectedVariant;
        getSupportFragmentManager().beginTransaction().add(dialog, "videotracks").commitAllowingStateLoss();
    }

    /**
     * A variant of mediaSession plays from where the stream was; without variants the index is
     * a player track.
     */
    @Override
    public void onTrackSelected(Integer index) {
        // Without mediaSession the index goes straight to selectTrack, and is dropped when
        // toIjkMediaPlayer yields null.
        if (mediaSession == null) {
            IjkMediaPlayer player = MediaPlayerHelper.toIjkMediaPlayer(videoView.getMediaPlayer());
            if (player != null)
                player.selectTrack(index);
            return;
        }
        try {
            // The variant URI is resolved against the master playlist URL, so relative URIs work:
            // a master URL ending in /live/master.m3u8 with variant hi/index.m3u8 gives one ending
            // in /live/hi/index.m3u8.
            String url = new URL(new URL(mediaSession.url), mediaSession.master.getPlaylists().get(index).getUri()).toString();
            selectedVariant = index;
            // The position is saved under the unchanged prefsName, and onPrepared seeks back to
            // it, which is how the new variant continues where the old one was, unless saving is
            // disabled.
            savePosition();
            showLoading(getString(R.string.dialog_buffering));
            openMedia(url);
        } catch (MalformedURLException e) {
        }
    }

    @Override
    public void onCastClick() {
    }

    @Override
    public void onControlsUpdated() {
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onVideoControllerSettings(View v) {
        // The options need the prepared player.
        IjkMediaPlayer player = videoView.isPrepared() ? MediaPlayerHelper.toIjkMediaPlayer(videoView.getMediaPlayer()) : null;
        // Before prepare, or when toIjkMediaPlayer yields null, the click does nothing.
        if (player != null)
            getSupportFragmentManager().beginTransaction().add(VideoOptionsFragment.newInstance(this, streamSettings, player, "options", this), "options").commitAllowingStateLoss();
    }

    /**
     * An option changed in VideoOptionsFragment; true when it turned the subtitles off. The
     * subtitle view takes the stream's subtitle colour, size and font at once.
     */
    @Override
    public void onChanged(Boolean subtitlesOff) {
        // subtitlesOff is unboxed here, so the fragment must never pass null; the style is
        // reapplied on every change, not only on subtitle ones.
        if (subtitlesOff)
            subtitleView.setText("");
        subtitleController.applyStyle(streamSettings);
    }
}
