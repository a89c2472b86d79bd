package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Stand-in for the native player library's player (see IMediaPlayer): it hands the work on to the
 * platform's android.media.MediaPlayer and reports its events as this library's listeners.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private final Context context;

    /**
     * The library's constructor takes no Context; this one keeps it because the platform player
     * needs one to open a URI with headers.
     */
    public IjkMediaPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null)
            player.setDataSource(path);
        else
            player.setDataSource(context, uri, headers);
    }

    @Override public void setDisplay(SurfaceHolder holder) { player.setDisplay(holder); }
    @Override public void prepareAsync() { player.prepareAsync(); }
    @Override public void start() { player.start(); }
    @Override public void pause() { player.pause(); }
    @Override public void stop() { player.stop(); }
    @Override public void release() { player.release(); }
    /**
     * The platform seekTo takes int milliseconds, so the long is narrowed here, while the library
     * seeks by the full long.
     */
    @Override public void seekTo(long msec) { player.seekTo((int) msec); }
    @Override public boolean isPlaying() { return player.isPlaying(); }
    @Override public long getCurrentPosition() { return player.getCurrentPosition(); }
    @Override public long getDuration() { return player.getDuration(); }
    @Override public int getVideoWidth() { return player.getVideoWidth(); }
    @Override public int getVideoHeight() { return player.getVideoHeight(); }
    @Override public void setScreenOnWhilePlaying(boolean screenOn) { player.setScreenOnWhilePlaying(screenOn); }

    @Override
    public ITrackInfo[] getTrackInfo() {
        MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        ITrackInfo[] result = new ITrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++)
            result[i] = new TrackInfo(tracks[i]);
        return result;
    }

    /** Index of the selected track of the type in getTrackInfo(), or -1. */
    public int getSelectedTrack(int trackType) {
        return player.getSelectedTrack(trackType);
    }

    /** The platform player doing the work, for the second player library's stand-in (io.vov.vitamio). */
    public MediaPlayer getInternalMediaPlayer() { return player; }

    public void selectTrack(int index) { player.selectTrack(index); }
    public void deselectTrack(int index) { player.deselectTrack(index); }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : (mp, width, height) -> listener.onVideoSizeChanged(this, width, height));
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnTimedTextListener(final OnTimedTextListener listener) {
        // Hands on the subtitle as a String, "" when the platform gives no text, whereas the
        // library's listener receives an IjkTimedText.
        player.setOnTimedTextListener(listener == null ? null : (mp, text) -> listener.onTimedText(this, text == null ? "" : text.getText()));
    }

    /** A platform track described in this library's terms. */
    final class TrackInfo implements ITrackInfo {
        private final MediaPlayer.TrackInfo track;

        TrackInfo(MediaPlayer.TrackInfo track) {
            this.track = track;
        }

        @Override public int getTrackType() { return track.getTrackType(); }
        @Override public String getLanguage() { return track.getLanguage(); }
        @Override public String getInfoInline() { return track.toString(); }

        @Override
        public String getInfoInline2() {
            String mime = format(MediaFormat.KEY_MIME);
            return mime.isEmpty() ? "" : "(" + mime + ")";
        }

        @Override
        public String getInfoInline3() {
            MediaFormat f = track.getFormat();
            String size = f != null && f.containsKey(MediaFormat.KEY_WIDTH) && f.containsKey(MediaFormat.KEY_HEIGHT)
                    ? f.getInteger(MediaFormat.KEY_WIDTH) + " x " + f.getInteger(MediaFormat.KEY_HEIGHT) + " "
                    : player.getVideoWidth() + " x " + player.getVideoHeight() + " ";
            return size + format(MediaFormat.KEY_MIME);
        }

        private String format(String key) {
            MediaFormat f = track.getFormat();
            return f != null && f.containsKey(key) ? f.getString(key) : "";
        }
    }
}
