/*
 * Wraps one IjkMediaPlayer per source behind MediaPlayerControl. setVideoPath releases any earlier
 * player, wires the callbacks and starts an asynchronous prepare. The prepared flag is set only by
 * the prepared callback and cleared by release, and it gates the control calls, so calls made
 * before preparation are ignored or return defaults. The surface callbacks keep the current holder
 * and attach it to or detach it from the player. onMeasure reads the player's video size and the
 * aspect mode to size the view.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video surface. It owns the player of the current source, hands the controller its
 * playback controls, and sizes itself from the video size and the aspect mode.
 */
public class VideoView extends SurfaceView implements android.widget.MediaController.MediaPlayerControl, SurfaceHolder.Callback {
    /**
     * Aspect modes, in the order the scale button steps through them.
     */
    public static final int ASPECT_FIT = 0;
    public static final int ASPECT_FILL = 1;
    public static final int ASPECT_STRETCH = 2;
    public static final int ASPECT_16_9 = 3;
    public static final int ASPECT_4_3 = 4;

    /**
     * Null before the first source and after release; setVideoPath replaces it each time.
     */
    private IMediaPlayer mediaPlayer;
    /**
     * Null until the surface is created and after it is destroyed. New players receive whatever
     * value it holds.
     */
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private int bufferPercentage;
    /**
     * Kept across sources and changed only by nextAspectMode.
     */
    private int aspectMode = ASPECT_FIT;

    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnTimedTextListener timedTextListener;

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * The completion, error and timed-text listeners are copied into a player when setVideoPath
     * builds it, so setting them afterwards does not reach the current player. The prepared
     * listener is read when the callback fires.
     */
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { preparedListener = l; }
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) { completionListener = l; }
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { errorListener = l; }
    public void setOnTimedTextListener(IMediaPlayer.OnTimedTextListener l) { timedTextListener = l; }

    /**
     * Releases the current player and prepares the source with a new one. A source the player
     * refuses goes to the error listener.
     */
    public void setVideoPath(String path, Map<String, String> headers) {
        release();
        final IMediaPlayer player = new IjkMediaPlayer(getContext());
        mediaPlayer = player;
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Layout is requested so that onMeasure can use the video size, which is now
                // known.
                prepared = true;
                requestLayout();
                if (preparedListener != null)
                    preparedListener.onPrepared(mp);
            }
        });
        player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
                requestLayout();
            }
        });
        player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                // Kept exactly as reported; release resets it to 0.
                bufferPercentage = percent;
            }
        });
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnTimedTextListener(timedTextListener);
        try {
            player.setDataSource(path, headers);
            // surfaceHolder may still be null here. In that case surfaceCreated attaches the
            // display later.
            player.setDisplay(surfaceHolder);
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // The error is reported with extra 0. prepared stays false, so the controls do nothing
            // until another path is set.
            if (errorListener != null)
                errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        bufferPercentage = 0;
    }

    /**
     * Steps to the next aspect mode and returns it.
     */
    public int nextAspectMode() {
        // Cycles through 0 to 4 and wraps, so the step after ASPECT_4_3 is ASPECT_FIT.
        aspectMode = (aspectMode + 1) % 5;
        requestLayout();
        return aspectMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default size of 0, an UNSPECIFIED spec gives 0, and AT_MOST or EXACTLY give the
        // spec's size.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        int videoWidth = mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
        // Stretch mode, an unknown video size or a zero height keeps the spec size unchanged.
        if (videoWidth > 0 && videoHeight > 0 && height > 0 && aspectMode != ASPECT_STRETCH) {
            // Example: a 1000x1000 view in ASPECT_16_9 has ratio 1.778 and is not wider. In fit
            // mode the two sides of the comparison match, so height becomes (int)(1000/1.778) =
            // 562. In fill mode they differ, so width becomes 1777.
            float ratio = aspectMode == ASPECT_16_9 ? 16f / 9 : aspectMode == ASPECT_4_3 ? 4f / 3 : (float) videoWidth / videoHeight;
            // Fit shrinks the side that is too long; fill grows the other one and is cropped.
            boolean viewWider = (float) width / height > ratio;
            if (viewWider == (aspectMode == ASPECT_FILL))
                height = (int) (width / ratio);
            else
                width = (int) (height * ratio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // A player created before the surface existed gets its display here.
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Only the display is detached; the player is kept until release.
        if (mediaPlayer != null)
            mediaPlayer.setDisplay(null);
    }

    @Override
    public void start() {
        // Before preparation, or after a failed setVideoPath, start is ignored.
        if (prepared)
            mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        // Returns -1 until prepared. The player's long durations are cast to int.
        return prepared ? (int) mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        // Negative positions are clamped to 0; no upper bound is applied here.
        if (prepared)
            mediaPlayer.seekTo(Math.max(0, pos));
    }

    @Override
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * The controller is told that pausing and seeking are always allowed, but pause and seekTo
     * still do nothing until prepared.
     */
    @Override public boolean canPause() { return true; }
    @Override public boolean canSeekBackward() { return true; }
    @Override public boolean canSeekForward() { return true; }
    @Override public int getAudioSessionId() { return 0; }
}
