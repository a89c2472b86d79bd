package tv.danmaku.ijk.media.player;

import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * Stand-in for a native player library that can't be had here: the members the program calls.
 * IjkMediaPlayer does the work through the platform's android.media.MediaPlayer.
 */
public interface IMediaPlayer {
    int MEDIA_ERROR_UNKNOWN = 1;

    interface OnPreparedListener { void onPrepared(IMediaPlayer mp); }
    interface OnCompletionListener { void onCompletion(IMediaPlayer mp); }
    interface OnErrorListener { boolean onError(IMediaPlayer mp, int what, int extra); }
    interface OnVideoSizeChangedListener { void onVideoSizeChanged(IMediaPlayer mp, int width, int height); }
    interface OnBufferingUpdateListener { void onBufferingUpdate(IMediaPlayer mp, int percent); }
    interface OnTimedTextListener { void onTimedText(IMediaPlayer mp, String text); }

    void setDataSource(String path, Map<String, String> headers) throws IOException;
    void setDisplay(SurfaceHolder holder);
    void prepareAsync();
    void start();
    void pause();
    void stop();
    void release();
    void seekTo(long msec);
    boolean isPlaying();
    long getCurrentPosition();
    long getDuration();
    int getVideoWidth();
    int getVideoHeight();
    void setScreenOnWhilePlaying(boolean screenOn);
    ITrackInfo[] getTrackInfo();

    void setOnPreparedListener(OnPreparedListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    void setOnTimedTextListener(OnTimedTextListener listener);
}
