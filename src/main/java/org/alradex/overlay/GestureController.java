/*
 * Turns touches on the video surface into volume, brightness, seek and show/hide actions. onTouch
 * feeds every event to a GestureDetector whose listener does the work. onDown records the starting
 * volume, brightness and position, the first onScroll fixes the gesture's mode, and later scrolls
 * set values relative to those starting points. Release or cancel applies a pending seek, clears
 * the mode and hides both overlays a second later. attach supplies the controller and player and
 * registers the touch listener.
 */
package org.alradex.overlay;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import co.alradex.player.R;

import org.alradex.moad.videoplayer.widget.media.AndroidMediaController;
import org.alradex.moad.videoplayer.widget.media.VideoControllerView;

/**
 * Swipes on the video: vertical on the right half sets the volume, on the left half the window
 * brightness, horizontal seeks (previewed in the seek overlay, applied on release); a tap shows or
 * hides the controller. Each change is shown in the progress overlay and reported to listener.
 */
public final class GestureController implements View.OnTouchListener {
    /**
     * The gesture's mode stays NONE until the first scroll of a touch picks one, and then holds
     * for the rest of that touch.
     */
    private static final int NONE = 0, VOLUME = 1, BRIGHTNESS = 2, SEEK = 3;
    /** Seek span of a swipe across the whole width, in milliseconds. */
    private static final int SEEK_SPAN = 100000;

    public AndroidMediaController.SwipeGestureListener listener;
    public AudioManager audioManager;
    public int maxVolume;
    /**
     * Read once at construction, then kept in step with the value each volume swipe sets.
     */
    public int currentVolume;
    public AudioEffect audioEffect;
    /**
     * Added to the volume before it is reported to listener; the stream volume itself is set
     * without it.
     */
    public int volumeOffset;
    public ProgressOverlay overlay;
    public SeekOverlay seekOverlay;
    public Activity activity;

    private VideoControllerView controller;
    private android.widget.MediaController.MediaPlayerControl player;
    private GestureDetector detector;
    private int mode;
    private int startVolume;
    private float startBrightness;
    /**
     * startPosition is where the player was at touch start and seekPosition is the previewed
     * target; only seekPosition is applied, and only on release.
     */
    private int startPosition;
    private int seekPosition;

    /**
     * The activity's content view must be set: the overlays attach to its root.
     */
    public GestureController(Activity activity) {
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        overlay = new ProgressOverlay(activity);
        seekOverlay = new SeekOverlay(activity);
        detector = new GestureDetector(activity, gestureListener);
    }

    /**
     * Takes the touches of the video surface.
     */
    public void attach(View surface, VideoControllerView controller, android.widget.MediaController.MediaPlayerControl player) {
        this.controller = controller;
        this.player = player;
        surface.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event, including the up, before the release handling below, and
        // its result is what the touch reports.
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A horizontal swipe only previews; the seek happens once, here, to the last previewed
            // position.
            if (mode == SEEK)
                player.seekTo(seekPosition);
            mode = NONE;
            // The overlays stay a second after release unless a new touch cancels the hide in
            // onDown.
            v.postDelayed(hideOverlays, 1000);
        }
        return handled;
    }

    private final Runnable hideOverlays = new Runnable() {
        @Override
        public void run() {
            overlay.view.setVisibility(View.INVISIBLE);
            seekOverlay.view.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Only one overlay is shown at a time: the seek overlay is hidden whenever this one appears.
     * The percent drives the bar and is shown as the title text.
     */
    private void showProgress(String text, int percent) {
        overlay.text = text;
        seekOverlay.view.setVisibility(View.INVISIBLE);
        overlay.view.setVisibility(View.VISIBLE);
        overlay.messageView.setText(overlay.text);
        overlay.progressBar.setProgress(percent);
        overlay.progressBar.setSecondaryProgress(0);
        overlay.titleView.setText(percent + "%");
    }

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Cancels a pending hide from the previous touch so the overlays do not vanish
            // mid-gesture.
            overlay.view.removeCallbacks(hideOverlays);
            mode = NONE;
            // Start values are taken at each touch, so every scroll moves relative to the touch
            // start rather than to the previous scroll.
            startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float brightness = activity.getWindow().getAttributes().screenBrightness;
            // A negative value means the system brightness; start from the middle.
            startBrightness = brightness < 0 ? 0.5f : brightness;
            startPosition = player == null ? 0 : player.getCurrentPosition();
            seekPosition = startPosition;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (controller != null) {
                if (controller.isShowing())
                    controller.hide();
                else
                    controller.show();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // With no down event there is nothing to measure from, so the scroll is ignored.
            if (e1 == null)
                return false;
            View surface = overlay.view.getRootView();
            float moveX = e2.getX() - e1.getX();
            // moveY is positive for an upward swipe, so swiping up raises volume and brightness.
            float moveY = e1.getY() - e2.getY();
            if (mode == NONE)
                mode = Math.abs(moveX) > Math.abs(moveY) ? SEEK : e1.getX() > surface.getWidth() / 2 ? VOLUME : BRIGHTNESS;
            // The swipe as a fraction of the root height; Math.max(1, ...) avoids dividing by zero
            // before layout.
            float share = moveY / Math.max(1, surface.getHeight());
            if (mode == VOLUME) {
                // For example, maxVolume 15, startVolume 5 and a swipe up a third of the height
                // give 5 + round(5) = 10, shown as 10*100/15 = 66%. The result is clamped to
                // 0..maxVolume.
                currentVolume = Math.max(0, Math.min(maxVolume, startVolume + Math.round(share * maxVolume)));
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                showProgress("  Volume  ", currentVolume * 100 / Math.max(1, maxVolume));
                if (listener != null)
                    listener.onVolumeChanged(volumeOffset + currentVolume);
            } else if (mode == BRIGHTNESS) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Clamped to 0..1. From the default 0.5, a swipe up a third of the height gives
                // about 0.83, shown as 83%.
                lp.screenBrightness = Math.max(0, Math.min(1, startBrightness + share));
                activity.getWindow().setAttributes(lp);
                showProgress(activity.getString(R.string.brightness), (int) (lp.screenBrightness * 100));
                if (listener != null)
                    listener.onBrightnessChanged(lp.screenBrightness);
            } else if (player != null && player.getDuration() > 0) {
                // A full-width swipe moves SEEK_SPAN. For example, a 540-pixel swipe right on a
                // 1080-wide view from 60000 ms targets 110000 ms, clamped to 0..duration.
                seekPosition = Math.max(0, Math.min(player.getDuration(),
                        startPosition + (int) (moveX / Math.max(1, surface.getWidth()) * SEEK_SPAN)));
                // Whole seconds, truncated toward zero, so a backward shift of under a second
                // shows as +0s.
                int delta = (seekPosition - startPosition) / 1000;
                overlay.view.setVisibility(View.INVISIBLE);
                seekOverlay.view.setVisibility(View.VISIBLE);
                seekOverlay.textView.setText((delta < 0 ? "-" : "+") + Math.abs(delta) + "s  "
                        + DateUtils.formatElapsedTime(seekPosition / 1000));
            }
            return true;
        }
    };
}
