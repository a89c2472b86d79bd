/*
 * Builds and drives an on-screen playback controller laid over an anchor view. setAnchorView
 * inflates the layout, and initControls looks up each widget, wires its click or seek listener and
 * adds this view to the bottom of the anchor. A MediaPlayerControl given through setMediaPlayer is
 * polled for position, duration and play state. A weak-referenced Handler runs the timed work:
 * auto-hide, a once-per-second progress refresh, a deferred seek after scrubbing, and an ad delay
 * flag. Buttons, keys and touches call show() to restart the hide timer, then act on the player,
 * the GestureController's volume and brightness state, the activity orientation or the hosting
 * VideoMediaController.
 */
package org.alradex.moad.videoplayer.widget.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import co.alradex.player.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import io.vov.vitamio.widget.MediaController;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;
import java.util.MissingFormatArgumentException;

import org.json.JSONObject;
import org.alradex.overlay.GestureController;
import org.alradex.overlay.ProgressOverlay;

/**
 * Extends FrameLayout so it can hold the inflated controller layout as its only child. The anchor
 * must be set with setAnchorView and the player with setMediaPlayer before show, hide or any
 * progress update does anything.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * Playback target read by updateProgress, updateControlStates, the click and seek listeners
     * and ControllerHandler. It stays null until setMediaPlayer, and most methods return early
     * while it is null.
     */
    protected android.widget.MediaController.MediaPlayerControl player;
    Context context;
    ViewGroup anchorView;
    private View rootView;
    private SeekBar volumeSeekBar;
    private SeekBar brightnessSeekBar;
    /**
     * True from the show() that finds the controls hidden until the next hide(). show() runs its
     * one-time reveal block only while this is false, and the SHOW_PROGRESS loop stops
     * rescheduling once it turns false.
     */
    boolean showing;
    /**
     * Set by progressSeekListener when it pauses a playing player for a drag. While it is true,
     * updateProgress returns 0 without touching the bar, so the thumb is not pulled back. The SEEK
     * message clears it.
     */
    boolean dragging;
    /**
     * Decides whether the volume and brightness bars appear with the controls, and whether
     * FADE_OUT also hides the gesture overlay.
     */
    boolean gestureEnabled;
    /**
     * Optional map with "fw" and "bw" objects, each holding keyCode and scanCode. dispatchKeyEvent
     * uses it to bind custom seek keys.
     */
    private JSONObject keyConfig;
    AndroidMediaController.SwipeGestureListener swipeListener;
    /**
     * Read only in initControls, so it must be set before setAnchorView for the favorite button to
     * be hidden.
     */
    private Boolean hiddenMode = false;

    ImageButton lockButton;
    int defaultWidth = 1280;

    /**
     * Relay installed as the gesture controller's listener. Each callback reads swipeListener when
     * it is called and drops the change while that field is null.
     */
    AndroidMediaController.SwipeGestureListener gestureForwarder = new AndroidMediaController.SwipeGestureListener() {
        @Override
        public void onVolumeChanged(int volume) {
            if (swipeListener != null) {
                swipeListener.onVolumeChanged(volume);
            }
        }

        @Override
        public void onBrightnessChanged(float brightness) {
            if (swipeListener != null) {
                swipeListener.onBrightnessChanged(brightness);
            }
        }
    };

    private View hiddenControl;
    private ImageButton pauseButton;
    private ImageButton favoriteButton;
    private ImageButton rewButton;
    private ImageButton ffwdButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    public ImageButton subtitlesButton;
    public ImageButton audioTracksButton;
    public ImageButton videoTracksButton;
    private ImageButton rotateButton;
    private ImageButton settingsButton;
    private ImageButton scaleButton;
    private ImageButton playlistButton;
    private ImageButton castButton;
    private ImageButton fullscreenButton;
    /**
     * Chooses which favorite drawable updateFavoriteIcon shows. Only setFavorite changes it.
     */
    private boolean favoriteOn = false;
    /**
     * True only when the view is built from XML. While it is false, initControls applies
     * seekButtonsShown to rewind and forward, and may hide next and previous.
     */
    private boolean useDefaultLayout;
    ProgressBar progressBar;
    private View seekControls;
    private TextView videoNameView;
    private TextView timeView;
    private View topControls;
    private View bottomControls;
    TextView currentTimeView;
    /**
     * Backing buffer for formatter. formatTime clears it before each use, because Formatter
     * appends to it.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    /**
     * Records whether the last togglePlayPause paused the player. The media-key and drag paths
     * pause and start the player without changing it.
     */
    public boolean userPaused = false;
    /**
     * Milliseconds before FADE_OUT hides the controls after an ordinary show().
     */
    private static final int sDefaultTimeout = 3000;
    /**
     * Message codes switched on in ControllerHandler.handleMessage.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int SHOW_CONTROLS = 3;
    private static final int SEEK = 4;
    private static final int ENABLE_ADS = 5;
    private static final int CLOSE = 6;

    private Animation bottomAnimation;
    private Animation topAnimation;

    MediaController.OnFavoriteListener favoriteListener;
    
    /**
     * Set through setAdView. initControls attaches it to adPlacement only if it is already set
     * when the layout is built.
     */
    private AdView adView = null;
    private RelativeLayout adPlacement;
    /**
     * Changed only by adListener. Together with adDelayElapsed it decides whether updatePausePlay
     * shows adHolder while paused.
     */
    boolean adLoaded = false;
    private String videoName = "";
    /**
     * Cleared when a drag pauses playback, and set by ENABLE_ADS 3000 ms after the last drag step.
     * This keeps the ad holder from appearing during scrubbing.
     */
    public boolean adDelayElapsed = false;
    public boolean suppressed = false;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this view,
     * so delayed messages run on that thread.
     */
    Handler handler = new ControllerHandler(this);

    /**
     * Read in initControls. While it is false, its default, a custom layout hides the next and
     * previous buttons.
     */
    private boolean trackButtonsHidden;
    private boolean seekButtonsShown;

    /**
     * Requested orientation saved when the lock engages and restored when it releases. -10 marks
     * that nothing is saved.
     */
    int savedOrientation = -10;
    /**
     * Only sets the lock button's initial selected state in initControls. lockClick tracks the
     * lock by the button's selection, not by this field.
     */
    public Boolean locked = false;

    /**
     * Programmatic constructor. It stores the gesture controller, key map and gesture flag.
     * useDefaultLayout stays false, so the custom-layout visibility rules in initControls apply. A
     * Context that implements VideoMediaController becomes the target for button callbacks.
     */
    public VideoControllerView(Context context, GestureController controller, Boolean gestureEnabled, JSONObject keyConfig) {
        super(context);
        gestureController = controller;
        this.keyConfig = keyConfig;
        // The gesture controller reports through gestureForwarder, so a swipe listener set later
        // with setSwipeListener still receives gesture changes.
        controller.listener = gestureForwarder;
        this.gestureEnabled = gestureEnabled;
        this.context = context;
        seekButtonsShown = false;
        if (context instanceof VideoMediaController)
            mediaListener = ((VideoMediaController) context);
    }

    /**
     * Source of the audio manager, maximum volume, host activity and overlay views. The XML
     * constructor does not set it, yet initControls, updateControlStates and the bar listeners
     * read it whenever volume or brightness bars exist.
     */
    GestureController gestureController;

    /**
     * Host callbacks, set only when the constructing Context implements VideoMediaController.
     * Without it, most buttons just re-show the controls.
     */
    VideoMediaController mediaListener;

    /**
     * Inflation constructor. It sets useDefaultLayout, which keeps the layout's own visibility for
     * the seek and track buttons.
     */
    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        seekButtonsShown = false;
        useDefaultLayout = true;
        if (context instanceof VideoMediaController)
            mediaListener = ((VideoMediaController) context);
    }

    /**
     * Runs initControls only if setAnchorView has already inflated rootView.
     */
    @Override
    public void onFinishInflate() {
        if (rootView != null) {
            initControls(rootView);
        }
    }

    public void setSwipeListener(AndroidMediaController.SwipeGestureListener swipeGestureListener) {
        this.swipeListener = swipeGestureListener;
    }

    /**
     * Looks up every widget by id, treats each as optional, and wires its listener. The final step
     * adds this view to anchorView, so anchorView must be set first or that call throws. The
     * gesture bars read gestureController, and the brightness bar also needs the context to be a
     * support FragmentActivity.
     */
    private void initControls(View v) {
        hiddenControl = v.findViewById(R.id.hiddenControl);
        videoNameView = (TextView) v.findViewById(R.id.videoname);

        if (videoNameView != null) videoNameView.setText(videoName);

        // The favorite id, its drawables and the two animations are found by name at runtime with
        // getIdentifier in the context's package, not through R constants.
        favoriteButton = (ImageButton)
                v.findViewById(getResources().getIdentifier("mediacontroller_favorite", "id", context.getPackageName()));
        if (favoriteButton != null) {
            favoriteButton.setOnClickListener(favoriteClick);
            // INVISIBLE rather than GONE, so the button keeps its space in the row.
            if (hiddenMode) {
                favoriteButton.setVisibility(INVISIBLE);
            }
        }


        // Enter animations that show() plays each time the controls go from hidden to shown.
        this.bottomAnimation = AnimationUtils.loadAnimation(context, getResources().getIdentifier("bu_anim", "anim", context.getPackageName()));
        this.topAnimation = AnimationUtils.loadAnimation(context, getResources().getIdentifier("tbu_anim", "anim", context.getPackageName()));


        bottomControls = v.findViewById(R.id.BottomControls);
        topControls = v.findViewById(R.id.TopControls);

        // Shown while paused by updatePausePlay once an ad has loaded and the delay has passed. It
        // is hidden while playing and when a load fails.
        adHolder = v.findViewById(R.id.AdHolder);

        adPlacement = (RelativeLayout) v.findViewById(R.id.AdPlaecment);

        // The ad view is attached here only when both exist. A later setAdView does not add it, so
        // it has to come before setAnchorView.
        if (adPlacement != null  && adView != null) {
            adView.getMediationAdapterClassName();
            adPlacement.addView(adView);
        }

        pauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (pauseButton != null) {
            // Giving the pause button focus first makes D-pad navigation start from it.
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClick);
        }

        rotateButton = (ImageButton) v.findViewById(R.id.rotate);
        if (rotateButton != null) {
            rotateButton.setOnClickListener(rotateClick);
        }

        playlistButton = (ImageButton) v.findViewById(R.id.mediacontroller_playlist);
        if (playlistButton != null) {
            playlistButton.setOnClickListener(playlistClick);
        }

        subtitlesButton = (ImageButton) v.findViewById(R.id.subtitles);
        if (subtitlesButton != null) {
            subtitlesButton.setOnClickListener(subtitlesClick);
        }

        audioTracksButton = (ImageButton) v.findViewById(R.id.audiotracks);
        if (audioTracksButton != null) {
            audioTracksButton.setOnClickListener(audioClick);
        }

        videoTracksButton = (ImageButton) v.findViewById(R.id.videotracks);
        if (videoTracksButton != null) {
            videoTracksButton.setOnClickListener(videoClick);
        }

        castButton = (ImageButton) v.findViewById(R.id.mediacontroller_cast);
        if (castButton != null) {
            castButton.setOnClickListener(castClick);
        }

        lockButton = (ImageButton) v.findViewById(R.id.mediacontroller_lockscreen);
        if (lockButton != null) {
            lockButton.setOnClickListener(lockClick);
            // The lock button starts selected only if locked was true when the layout was built.
            lockButton.setSelected(locked);
        }


        scaleButton = (ImageButton) v.findViewById(R.id.mediacontroller_scale);
        if (scaleButton != null) {
            scaleButton.setOnClickListener(scaleClick);
        }

        settingsButton = (ImageButton) v.findViewById(R.id.settings);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(settingsClick);
        }

        fullscreenButton = (ImageButton) v.findViewById(R.id.fullscreen);
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(fullscreenClick);
        }

        ffwdButton = (ImageButton) v.findViewById(R.id.ffwd);
        if (ffwdButton != null) {
            ffwdButton.setOnClickListener(ffwdClick);
            // A custom layout shows rewind and forward only when seekButtonsShown is true, and
            // both constructors set it false.
            if (!useDefaultLayout) {
                ffwdButton.setVisibility(seekButtonsShown ? VISIBLE : GONE);
            }
        }

        rewButton = (ImageButton) v.findViewById(R.id.rew);
        if (rewButton != null) {
            rewButton.setOnClickListener(rewClick);
            if (!useDefaultLayout) {
                rewButton.setVisibility(seekButtonsShown ? VISIBLE : GONE);
            }
        }

        nextButton = (ImageButton) v.findViewById(R.id.next);
        if (nextButton != null && !useDefaultLayout && !trackButtonsHidden) {
            nextButton.setVisibility(GONE);
        }
        prevButton = (ImageButton) v.findViewById(R.id.prev);
        if (prevButton != null && !useDefaultLayout && !trackButtonsHidden) {
            prevButton.setVisibility(GONE);
        }

        // The bar runs from 0 to 1000, so it stores position in thousandths of the duration.
        // updateProgress, dispatchKeyEvent and progressSeekListener all use that scale.
        progressBar = (SeekBar) v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = (SeekBar) progressBar;
                seeker.setOnSeekBarChangeListener(progressSeekListener);
            }
            progressBar.setMax(1000);
        }

        volumeSeekBar = (SeekBar) v.findViewById(R.id.seekBarVolume);
        if (volumeSeekBar != null) {
            // Stream volume as a percentage of maxVolume. For example, 7 of 15 gives 7/15*100 =
            // 46.6, truncated to 46. The float cast keeps the division from truncating to 0.
            volumeSeekBar.setProgress((int) (((float) gestureController.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (gestureController.maxVolume)) * 100));
            if (!gestureEnabled) {
                volumeSeekBar.setVisibility(GONE);
            }
            volumeSeekBar.setOnSeekBarChangeListener(volumeSeekListener);
        }

        brightnessSeekBar = (SeekBar) v.findViewById(R.id.seekBarBrightness);
        if (brightnessSeekBar != null) {
            if (!gestureEnabled) {
                brightnessSeekBar.setVisibility(GONE);
            }
            brightnessSeekBar.setOnSeekBarChangeListener(brightnessSeekListener);
            // getContext() must be a support FragmentActivity here, or the cast throws
            // ClassCastException.
            android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) getContext();
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // A set window brightness runs from 0 to 1, so 0.5 becomes 50. The unset value of -1
            // gives -100, which the SeekBar clamps to 0.
            float br = ((lp.screenBrightness / (float) 1) * 100);
            brightnessSeekBar.setProgress((int) br);
        }

        timeView = (TextView) v.findViewById(R.id.time);
        currentTimeView = (TextView) v.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        // The Formatter uses the default locale, so digits follow the device locale.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        seekControls = v.findViewById(R.id.seek_controls);

        // Applies the stored next and previous listeners to the buttons just looked up.
        updateNextPrev();

        // Full width, wrap height, pinned to the bottom of the anchor. A second call while this
        // view already has a parent makes addView throw IllegalStateException.
        FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
        );

        anchorView.addView(this, tlp);

    }

    /**
     * Picks between two drawables by name: the _03 variant when favoriteOn is true and the _04
     * variant when it is false.
     */
    private void updateFavoriteIcon() {
        if (favoriteButton != null) {
            if (favoriteOn) {
                favoriteButton.setImageResource(getResources().getIdentifier("mediacontroller_favorite_03", "drawable", context.getPackageName()));
            } else {
                favoriteButton.setImageResource(getResources().getIdentifier("mediacontroller_favorite_04", "drawable", context.getPackageName()));
            }

        }
    }

    /**
     * Resyncs the bars and buttons with the player and system state. It runs on each
     * hidden-to-shown transition and on setEnabled. Buttons are only disabled here and never
     * re-enabled, so after setEnabled(true) any capability the player lacks stays off.
     */
    private void updateControlStates() {
        if (player == null) {
            return;
        }
        try {

            if (volumeSeekBar != null) {
                volumeSeekBar.setProgress((int) (((float) gestureController.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (gestureController.maxVolume)) * 100));
            }

            if (brightnessSeekBar != null) {
                // Reads window brightness through gestureController.activity and scales 0..1 to
                // 0..100, the same as initControls.
                android.view.WindowManager.LayoutParams layoutParams = ((android.support.v4.app.FragmentActivity) gestureController.activity).getWindow().getAttributes();
                float br = layoutParams.screenBrightness;
                brightnessSeekBar.setProgress((int) (br * 100));
            }

            // The host is told about the update before the pause, rewind and forward states are
            // checked.
            if (mediaListener != null)
                mediaListener.onControlsUpdated();

            if (pauseButton != null && !player.canPause()) {
                pauseButton.setEnabled(false);
            }
            if (rewButton != null && !player.canSeekBackward()) {
                rewButton.setEnabled(false);
            }
            if (ffwdButton != null && !player.canSeekForward()) {
                ffwdButton.setEnabled(false);
            }

            int duration = player.getDuration();

            // A duration of zero or less hides the seek row. Any positive duration shows it again.
            if (duration <= 0) {
                if (seekControls != null) {
                    seekControls.setVisibility(GONE);
                }
            } else {
                if (seekControls != null) {
                    seekControls.setVisibility(VISIBLE);
                }
            }
        } catch (IncompatibleClassChangeError ex) {
        }
    }

    /**
     * Returns the current position in ms, or 0 without updating anything while there is no player
     * or a drag is under way. Example: position 90000 of 3600000 gives 1000*90000/3600000 = 25 on
     * the bar. A buffer percentage of 40 gives a secondary progress of 400.
     */
    private int updateProgress() {
        if (player == null || dragging) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percentage is multiplied by 10 to match the 0..1000 range of the bar.
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (timeView != null)
            timeView.setText(formatTime(duration));
        if (currentTimeView != null)
            currentTimeView.setText(formatTime(position));
        // SHOW_PROGRESS uses the returned position to line up its next tick with a whole second.
        return position;
    }

    /**
     * Looks up the platform dimension status_bar_height by name. A missing resource gives id 0 and
     * a height of 0.
     */
    private int getStatusBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Pausing cancels any pending FADE_OUT, so the controls stay up while paused. Starting queues
     * a fresh 3000 ms fade. Either way, SHOW_CONTROLS is posted 2 ms later so updatePausePlay
     * redraws the icon after the player's state has changed.
     */
    private void togglePlayPause() {
        if (player == null) {
            return;
        }


        if (player.isPlaying()) {
            player.pause();
            userPaused = true;
            handler.removeMessages(FADE_OUT);
        } else {
            Message msg = handler.obtainMessage(FADE_OUT);
            handler.sendMessageDelayed(msg, sDefaultTimeout);

            userPaused = false;
            player.start();
        }
        Message msg = handler.obtainMessage(SHOW_CONTROLS);
        handler.sendMessageDelayed(msg, 2);
    }

    /**
     * A null listener leaves its button disabled. It is reapplied in initControls because the
     * buttons are looked up again there.
     */
    private void updateNextPrev() {
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            nextButton.setEnabled(nextListener != null);
        }

        if (prevButton != null) {
            prevButton.setOnClickListener(prevListener);
            prevButton.setEnabled(prevListener != null);
        }
    }

    /**
     * Uses the standard 3000 ms hide delay.
     */
    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * The first block runs only when the controls go from hidden to shown and an anchor exists.
     * Everything after it runs on every call: the icon update, a SHOW_PROGRESS kick and, while
     * playing, a FADE_OUT that replaces any pending one. A timeout of 0 sends no new fade and
     * leaves a pending fade in place. While paused, the fade is not touched at all.
     */
    public final void show(int timeout) {
        if (!showing && anchorView != null) {
            // Top, bottom, volume and brightness views are used here without null checks, so the
            // layout must provide all four.
            topControls.setVisibility(VISIBLE);
            bottomControls.setVisibility(VISIBLE);
            if (gestureEnabled) {
                volumeSeekBar.setVisibility(VISIBLE);
                brightnessSeekBar.setVisibility(VISIBLE);
            } else {
                volumeSeekBar.setVisibility(GONE);
                brightnessSeekBar.setVisibility(GONE);
            }

            if (topControls != null && topAnimation != null)
                topControls.startAnimation(topAnimation);
            if (bottomControls != null && bottomAnimation != null)
                bottomControls.startAnimation(bottomAnimation);
            updateProgress();

            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            updateControlStates();
            showing = true;
            getSystemUiVisibility();
            if (context instanceof AndroidMediaController.VisibilityListener) {
                ((AndroidMediaController.VisibilityListener) context).onShown();
            }
        }

        updatePausePlay();

        // Starts the progress refresh. ControllerHandler keeps it running only while the controls
        // show, no drag is active and the player is playing.
        handler.sendEmptyMessage(SHOW_PROGRESS);

        if (player != null) {
            if (player.isPlaying()) {
                Message msg = handler.obtainMessage(FADE_OUT);
                if (timeout != 0) {
                    handler.removeMessages(FADE_OUT);
                    handler.sendMessageDelayed(msg, timeout);
                }
            }
        }
        // Refreshes the play/pause icon 20 ms later, after a state change the caller may have just
        // made.
        Message msg = handler.obtainMessage(SHOW_CONTROLS);
        handler.sendMessageDelayed(msg, 20);
    }

    public Boolean getHiddenMode() {
        return hiddenMode;
    }

    /**
     * Takes effect only at the next initControls, that is, the next setAnchorView.
     */
    public void setHiddenMode(Boolean hiddenMode) {
        this.hiddenMode = hiddenMode;
    }

    /**
     * A non-null view gets the listener but is attached only at the next initControls. Null clears
     * adLoaded and empties adPlacement, so updatePausePlay will not show the ad holder.
     */
    public void setAdView(AdView adView) {
        this.adView = adView;
        if (this.adView != null) {
            this.adView.setAdListener(adListener);
        } else {
            this.adLoaded = false;
            if (adPlacement != null)
                adPlacement.removeAllViews();
        }
    }

    /**
     * Sets the title of the video being shown.
     */
    public final void setTitle(String title) {
        // The title is also stored in videoName, so a title set before setAnchorView is applied
        // when initControls finds the name view. Markup goes through BbCodeUtils.toHtml and
        // Html.fromHtml, and toString then keeps only the plain text.
        if (title != null) {
            title = io.vov.vitamio.utils.BbCodeUtils.toHtml(title);
            Spanned result;
            // Uses the flagged fromHtml overload from API 24 on, and the single-argument form on
            // older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY);
            } else {
                result = Html.fromHtml(title);
            }
            if (videoNameView != null) videoNameView.setText(result.toString());
            videoName = result.toString();
        } else {
            videoName = "";
            if (videoNameView != null) videoNameView.setText("");
        }

    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss when under an hour. Example: 3725000 ms is 3725
     * s, which gives 1 h, 2 min, 5 s and the string 1:02:05. 65000 ms gives 01:05.
     */
    final String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The builder is shared across calls, so it is cleared before formatting, and toString
        // copies the result out.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Does nothing without an anchor. It hides both panels and the gesture bars, moves focus to
     * hiddenControl, stops the progress loop and notifies a VisibilityListener context. showing is
     * cleared even when IllegalArgumentException is caught.
     */
    public void hide() {
        if (anchorView == null)
            return;

        try {
                hiddenControl.requestFocus();
                volumeSeekBar.setVisibility(GONE);
                brightnessSeekBar.setVisibility(GONE);
                topControls.setVisibility(GONE);
                bottomControls.setVisibility(GONE);
            handler.removeMessages(SHOW_PROGRESS);
            if (context instanceof AndroidMediaController.VisibilityListener) {
                ((AndroidMediaController.VisibilityListener) context).onHidden();
            }
        } catch (IllegalArgumentException ex) {
        }
        showing = false;
    }

    public final boolean isShowing() {
        return showing;
    }

    /**
     * Needs rootView, pauseButton and player. While playing, it shows the pause icon, hides the ad
     * holder and reschedules FADE_OUT at 3000 ms. While paused, it shows the play icon, and shows
     * the ad holder only if the delay flag, the load flag and the ad view all hold. It also
     * refreshes the favorite icon.
     */
    public final void updatePausePlay() {
        if (rootView == null || pauseButton == null || player == null)
            return;

        if (player.isPlaying()) {
            if (pauseButton != null) {
                pauseButton.setImageResource(R.drawable.mediacontroller_pause);
            }
            if (adHolder != null) adHolder.setVisibility(GONE);
        } else {
            if (pauseButton != null) {
                pauseButton.setImageResource(R.drawable.mediacontroller_play);
            }
            if (adDelayElapsed && adHolder != null && adLoaded && adView != null) {
                adHolder.setVisibility(VISIBLE);
            }
        }
        updateFavoriteIcon();
        if (player.isPlaying()) {
            Message msg = handler.obtainMessage(FADE_OUT);
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(msg, sDefaultTimeout);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (player == null)
            return true;

        int keyCode = event.getKeyCode();
        int sCode = event.getScanCode();
        new StringBuilder("KeyCode: ").append(keyCode).append(" ScanCode:").append(sCode).append(" Repeat Count: ")
                .append(event.getRepeatCount());
        // True only for the first ACTION_DOWN of a press, so auto-repeat and key-up events don't
        // toggle twice.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // While hidden, the first D-pad press only reveals the controls and is consumed. Later
            // presses re-show them and then go on to normal focus navigation.
            if (!showing) {
                show(sDefaultTimeout);
                return true;
            }
            show(sDefaultTimeout);
            return super.dispatchKeyEvent(event);
        }

        if (player != null) {
            int duration = player.getDuration();
            int currentPosition = player.getCurrentPosition();
            if (duration > 0) {
                // Configured keys must match both keyCode and scanCode. A missing or malformed
                // entry throws JSONException, which is caught so the fallback keys below still
                // work.
                if (keyConfig != null) {
                    try {
                        int fwKey = keyConfig.getJSONObject("fw").getInt("keyCode");
                        int fwCode = keyConfig.getJSONObject("fw").getInt("scanCode");
                        int bwKey = keyConfig.getJSONObject("bw").getInt("keyCode");
                        int bwCode = keyConfig.getJSONObject("bw").getInt("scanCode");
                        if (sCode == fwCode && keyCode == fwKey) {
                            // Each press moves the bar 10 of 1000 units, which is 1% of the
                            // duration. Example: progress 500 on a 600000 ms file goes to 510, a
                            // target of 306000 ms. A forward step that would reach 1000 is skipped
                            // but the key is still consumed.
                            int newPosition = progressBar.getProgress() + 10;
                            if (newPosition < 1000) {
                                // Calling the listener directly with fromUser true runs the same
                                // pause, deferred SEEK and ad delay as a drag. setProgress alone
                                // would report fromUser false and be ignored.
                                progressSeekListener.onProgressChanged(null, newPosition, true);
                                progressBar.setProgress(newPosition);
                            }
                            return true;
                        } else if (sCode == bwCode && keyCode == bwKey) {
                            // Backward steps are clamped, so a press at progress 5 seeks to 0
                            // instead of going negative.
                            int newPosition = progressBar.getProgress() - 10;
                            if (newPosition > 0) {
                                progressSeekListener.onProgressChanged(null, newPosition, true);
                                progressBar.setProgress(newPosition);
                            } else if (newPosition <= 0) {
                                progressSeekListener.onProgressChanged(null, 0, true);
                                progressBar.setProgress(0);
                            }
                            return true;
                        }
                    } catch (Exception e) {
                    }
                }
                // Fallback seek keys match on either the scan code or the shoulder-button key code
                // alone, unlike the configured keys, which need both.
                if (sCode == 407 || keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
                    int newPosition = progressBar.getProgress() + 10;
                    if (newPosition < 1000) {
                        progressSeekListener.onProgressChanged(null, newPosition, true);
                        progressBar.setProgress(newPosition);
                    }
                    return true;
                } else if (sCode == 412 || keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
                    int newPosition = progressBar.getProgress() - 10;
                    if (newPosition > 0) {
                        progressSeekListener.onProgressChanged(null, newPosition, true);
                        progressBar.setProgress(newPosition);
                    } else if (newPosition <= 0) {
                        progressSeekListener.onProgressChanged(null, 0, true);
                        progressBar.setProgress(0);
                    }
                    return true;
                }

            }
        }

        // Menu opens the playlist on the first down event only. Repeats and key-up events are
        // consumed silently.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                playlistClick.onClick(playlistButton);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                show(sDefaultTimeout);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !player.isPlaying()) {
                player.start();
                updatePausePlay();
                show(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePausePlay();
                show(sDefaultTimeout);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown && showing && player.isPlaying()) {
                hide();
                return true;
            }
            return super.dispatchKeyEvent(event);
        } else {
            // Any other key re-shows the controls and then continues through normal dispatch.
            show(sDefaultTimeout);
        }
        return super.dispatchKeyEvent(event);
    }

    public MediaController.OnFavoriteListener getOnFavoriteListener() {
        return favoriteListener;
    }

    /**
     * Notifies the listener but does not change favoriteOn. The icon changes only through
     * setFavorite.
     */
    private View.OnClickListener favoriteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (favoriteListener != null) {
                favoriteListener.onFavorite();
            }
            show(sDefaultTimeout);
        }
    };


    /**
     * Only load success and failure change state here: success sets adLoaded, and failure clears
     * it and hides adHolder at once.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            adLoaded = false;
            if (adHolder != null) adHolder.setVisibility(GONE);
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {

        }

        @Override
        public void onAdLoaded() {
            adLoaded = true;
        }

        @Override
        public void onAdClicked() {

        }
    };

    public void setOnFavoriteListener(MediaController.OnFavoriteListener onFavorite) {
        this.favoriteListener = onFavorite;
    }

    /**
     * show() runs before the toggle, so when this pauses, togglePlayPause removes the fade that
     * show() just queued and the controls stay up.
     */
    private View.OnClickListener pauseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
            togglePlayPause();
        }
    };

    /**
     * Only re-shows the controls. No host callback is made.
     */
    private View.OnClickListener fullscreenClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
        }
    };

    /**
     * Passes the clicked view to the host along with re-showing the controls.
     */
    private View.OnClickListener settingsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
            if (mediaListener != null) {
                mediaListener.onVideoControllerSettings(v);
            }
        }
    };

    private View.OnClickListener scaleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
            if (mediaListener != null) {
                mediaListener.onScaleClick();
            }
        }
    };

    private View.OnClickListener playlistClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
            if (mediaListener != null) {
                mediaListener.onPlaylistClick();
            }
        }
    };

    private View.OnClickListener subtitlesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
            if (mediaListener != null) {
                mediaListener.onSubtitlesClick();
            }
        }
    };

    private View.OnClickListener audioClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
            if (mediaListener != null) {
                mediaListener.onAudioTracksClick();
            }
        }
    };

    private View.OnClickListener videoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
            if (mediaListener != null) {
                mediaListener.onVideoTracksClick();
            }
        }
    };

    private View.OnClickListener castClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
            if (mediaListener != null) {
                mediaListener.onCastClick();
            }
        }
    };

    /**
     * Engages the lock first if it is off, so savedOrientation holds the request from before
     * rotating. It then requests the next step in the cycle portrait, reverse landscape, reverse
     * portrait, landscape, and back to portrait. The context must be an Activity and lockButton
     * must exist.
     */
    private View.OnClickListener rotateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
            int currentOrient = getScreenOrientation();
            if (!lockButton.isSelected()) {
                lockClick.onClick(null);
            }
            switch (currentOrient) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;

                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
            }
        }
    };

    /**
     * Uses lockButton's selected state as the lock flag. Locking saves the activity's requested
     * orientation and pins the current physical one from getScreenOrientation. Unlocking restores
     * the saved value and resets it to -10.
     */
    View.OnClickListener lockClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            show(sDefaultTimeout);
            if (lockButton.isSelected()) {
                lockButton.setSelected(false);
                ((Activity) context).setRequestedOrientation(savedOrientation);
                savedOrientation = -10;
            } else {
                lockButton.setSelected(true);
                savedOrientation = ((Activity) context).getRequestedOrientation();
                int currentOrient = getScreenOrientation();
                ((Activity) context).setRequestedOrientation(currentOrient);
            }
        }
    };

    /**
     * Maps display rotation to an ActivityInfo constant, after first judging the natural
     * orientation from the metrics. Example: rotation 90 with 1920x1080 metrics counts as
     * portrait-natural and gives LANDSCAPE. Rotation 90 with 1200x1920 falls into the other branch
     * and gives REVERSE_PORTRAIT.
     */
    int getScreenOrientation() {
        int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation = 0;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    try {
                        String.format("OR", "Unknown screen orientation. Defaulting to " +
                                "portrait.");
                    } catch (MissingFormatArgumentException ex) {
                    }
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                default:
                    try {
                        String.format("OR", "Unknown screen orientation. Defaulting to " +
                                "landscape.");

                    } catch (MissingFormatArgumentException ex) {
                    }
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Acts only on user drags. It turns the percentage into a volume index, sets the music stream,
     * records the level actually applied, then fills the gesture overlay and reports volumeOffset
     * plus that level to the gesture listener. show() keeps the controls up while dragging.
     */
    private SeekBar.OnSeekBarChangeListener volumeSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {

        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser) {
                GestureController gestureController = VideoControllerView.this.gestureController;
                try {
                    // Example: 50% with maxVolume 15 gives 7.5, truncated to index 7.
                    gestureController.currentVolume = (int) ((float) gestureController.maxVolume * progress / 100.0F);
                    if (gestureController.audioEffect != null) {
                        // Any audio effect held by the gesture controller is turned off before the
                        // volume is set directly.
                        gestureController.audioEffect.setEnabled(false);
                    }
                    gestureController.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, gestureController.currentVolume, 0);
                    // retry with the system volume UI when the silent change was not applied
                    if (gestureController.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != gestureController.currentVolume) {
                        gestureController.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, gestureController.currentVolume, AudioManager.FLAG_SHOW_UI);
                    }
                    // Re-reading stores the level the system applied, which the gesture listener
                    // then receives.
                    gestureController.currentVolume = gestureController.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    new StringBuilder().append(gestureController.volumeOffset).append(" gain ").append(gestureController.currentVolume);
                } catch (SecurityException e) {
                }
                // If setStreamVolume throws SecurityException, it is caught above and the overlay
                // still shows the requested percentage.
                gestureController.overlay.text = "  Volume  ";
                // The seek overlay is hidden so only the volume overlay shows.
                gestureController.seekOverlay.view.setVisibility(View.INVISIBLE);

                ProgressOverlay progressOverlay = gestureController.overlay;
                progressOverlay.view.setVisibility(View.VISIBLE);
                progressOverlay.messageView.setText(progressOverlay.text);

                gestureController.overlay.progressBar.setProgress(progress);
                gestureController.overlay.progressBar.setSecondaryProgress(0);
                gestureController.overlay.titleView.setText(progress + "%");
                if (gestureController.listener != null) {
                    gestureController.listener.onVolumeChanged(gestureController.volumeOffset + gestureController.currentVolume);
                }
                show();
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {

        }
    };

    /**
     * Acts only on user drags. The percentage becomes a window brightness, for example 35 gives
     * 0.35, clamped to 0..1 and written back to the window. The value is echoed on the overlay and
     * to the listener. Unlike the volume bar, this does not call show().
     */
    private SeekBar.OnSeekBarChangeListener brightnessSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {

        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser) {
                GestureController gestureController = VideoControllerView.this.gestureController;
                float progressFloat = (float) progress / 100;

                gestureController.overlay.text = gestureController.activity.getString(R.string.brightness);

                gestureController.overlay.progressBar.setSecondaryProgress(0);

                gestureController.seekOverlay.view.setVisibility(View.INVISIBLE);

                android.view.WindowManager.LayoutParams lp = ((android.support.v4.app.FragmentActivity) gestureController.activity).getWindow().getAttributes();


                ProgressOverlay progressOverlay = gestureController.overlay;
                progressOverlay.view.setVisibility(View.VISIBLE);
                progressOverlay.messageView.setText(progressOverlay.text);

                // The clamp keeps the value in the 0..1 range that a set window brightness uses.
                lp.screenBrightness = progressFloat;
                if (lp.screenBrightness >= 1) {
                    lp.screenBrightness = 1;
                } else if (lp.screenBrightness <= 0) {
                    lp.screenBrightness = 0;
                }

                ((android.support.v4.app.FragmentActivity) gestureController.activity).getWindow().setAttributes(lp);

                float br = (lp.screenBrightness / (float) 1) * 100;
                gestureController.overlay.progressBar.setProgress((int) br);
                // Shows the bare number, for example 35, without the percent sign the volume
                // overlay adds.
                gestureController.overlay.titleView.setText(String.valueOf((int) br));
                if (gestureController.listener != null) {
                    gestureController.listener.onBrightnessChanged(lp.screenBrightness);
                }
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {

        }
    };

    /**
     * Handles both drags and the key seeks. A playing player is paused at the first step and
     * dragging is set. Each step replaces the pending SEEK and ENABLE_ADS, so only the last
     * position is sought, 500 ms after movement stops, and ads wait 3000 ms. Example: progress 250
     * on a 120000 ms file gives 30000 ms, shown at once as 00:30.
     */
    private SeekBar.OnSeekBarChangeListener progressSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            if (player == null) {
            }
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (player == null) {
                return;
            }

            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            // A one-hour timeout keeps the controls up while scrubbing. SEEK later calls
            // show(3000) to restore the normal fade.
            show(3600000);
            if (player.isPlaying()) {
                // Clearing the ad flag here keeps the paused-state ad holder hidden until
                // ENABLE_ADS fires.
                adDelayElapsed = false;
                player.pause();
                dragging = true;
                handler.removeMessages(SHOW_PROGRESS);
            }

            handler.removeMessages(SEEK);
            handler.removeMessages(ENABLE_ADS);

            long duration = player.getDuration();
            // Long arithmetic is needed because 7200000 ms times 1000 is 7.2 billion, past the int
            // limit.
            long newPosition = (duration * progress) / 1000L;
            seekPosition = newPosition;
            if (currentTimeView != null)
                currentTimeView.setText(formatTime((int) seekPosition));
            handler.sendEmptyMessageDelayed(SEEK, 500);
            handler.sendEmptyMessageDelayed(ENABLE_ADS, 3000);

        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };
    /**
     * Target in ms, written by each drag step and read by the SEEK message.
     */
    long seekPosition;


    /**
     * Rewind steps back 5000 ms and forward jumps 15000 ms from the current position. The result
     * goes to seekTo without clamping, so a position of 3000 asks for -2000.
     */
    private View.OnClickListener rewClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (player == null) {
                return;
            }
            int pos = player.getCurrentPosition();
            pos -= 5000; // milliseconds
            player.seekTo(pos);
            // The bar and time labels are redrawn at once from whatever position the player now
            // reports.
            updateProgress();
            show(sDefaultTimeout);
        }
    };

    private View.OnClickListener ffwdClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (player == null) {
                return;
            }

            int pos = player.getCurrentPosition();
            pos += 15000; // milliseconds
            player.seekTo(pos);
            updateProgress();
            show(sDefaultTimeout);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Any touch on the controller's own area re-shows it and returns false, so the event is not
     * reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        show(sDefaultTimeout);
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show(sDefaultTimeout);
        return false;
    }

    /**
     * Next and previous stay disabled without listeners. updateControlStates then disables any
     * button the player can't support, so enabling never overrides those capabilities.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (ffwdButton != null) {
            ffwdButton.setEnabled(enabled);
        }
        if (rewButton != null) {
            rewButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            nextButton.setEnabled(enabled && nextListener != null);
        }
        if (prevButton != null) {
            prevButton.setEnabled(enabled && prevListener != null);
        }

        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }

        updateControlStates();

        super.setEnabled(enabled);
    }

    /**
     * Redraws the play/pause icon at once. The icon stays unchanged until setAnchorView has
     * inflated the layout.
     */
    public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    // Click listeners of the next and previous buttons
    private OnClickListener nextListener;

    private OnClickListener prevListener;

    View adHolder;


    /**
     * Must run before show() or hide() do anything. It drops the old children, inflates the
     * layout, and wires the controls, which also adds this view to the anchor. It then places
     * rootView to fill this frame.
     */
    public void setAnchorView(View view) {
        anchorView = (ViewGroup) view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        removeAllViews();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.media_controller_wf, null);

        initControls(rootView);
        addView(rootView, frameParams);
    }

    /**
     * Holds the controller through a weak reference so queued messages don't keep a discarded view
     * alive. Every message is ignored once the view is collected or has no player.
     */
    static final class ControllerHandler extends Handler {
        private final WeakReference<VideoControllerView> viewRef;

        ControllerHandler(VideoControllerView v) {
            viewRef = new WeakReference<VideoControllerView>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoControllerView videoController = viewRef.get();
            if (videoController == null || videoController.player == null)
                return;
            int pos;
            switch (msg.what) {
                // Also hides a visible gesture overlay when gestures are on, then hides the
                // controls.
                case FADE_OUT:
                    if (videoController.gestureEnabled) {
                        if (videoController.gestureController.overlay.view.getVisibility() == View.VISIBLE) {
                            videoController.gestureController.overlay.view.setVisibility(View.INVISIBLE);
                        }
                    }
                    videoController.hide();
                    break;
                case SHOW_PROGRESS:
                    pos = videoController.updateProgress();
                    if (!videoController.dragging && videoController.showing && videoController.player.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Lines up the next tick with the next whole second of playback: at 12345
                        // ms it waits 1000 - 345 = 655 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case SHOW_CONTROLS:
                    videoController.updatePausePlay();
                    break;
                // Lets updatePausePlay show the ad holder on the next pause.
                case ENABLE_ADS:
                    if (viewRef.get() != null) {
                        viewRef.get().adDelayElapsed = true;
                    }
                    break;
                case CLOSE:
                    // Detaches the controller from its anchor.
                    videoController.anchorView.removeView(videoController);
                    break;
                // Performs the deferred seek to seekPosition and notifies the host. It then always
                // starts playback, even if the player was paused before the drag. Finally it
                // clears dragging, redraws and restarts the progress loop.
                case SEEK:
                    if (viewRef.get() != null) {
                        if (viewRef.get().player != null) {
                            // Seek to the chosen position
                            viewRef.get().player.seekTo((int) viewRef.get().seekPosition);
                            // Tell the listener the seek is done
                            if (viewRef.get().mediaListener != null) {
                                viewRef.get().mediaListener.onSeekComplete();
                            }

                            // Start playing
                            viewRef.get().player.start();
                            // Set our flag to false
                            viewRef.get().dragging = false;
                            viewRef.get().updateProgress();
                            viewRef.get().updatePausePlay();
                            viewRef.get().show(sDefaultTimeout);

                            // Ensure we update the progress
                            viewRef.get().handler.sendEmptyMessage(VideoControllerView.SHOW_PROGRESS);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Stores the flag and swaps the icon immediately if the button exists.
     */
    public void setFavorite(boolean on) {
        this.favoriteOn = on;
        updateFavoriteIcon();
    }

    /**
     * Callbacks the hosting Context implements. Button handlers call the click methods after
     * re-showing the controls. onControlsUpdated fires each time updateControlStates runs with a
     * player, and onSeekComplete fires after the deferred seek is issued and before playback
     * restarts.
     */
    public interface VideoMediaController {
        void onScaleClick();

        void onPlaylistClick();

        void onSubtitlesClick();

        void onAudioTracksClick();

        void onVideoTracksClick();

        void onCastClick();

        void onControlsUpdated();

        void onSeekComplete();

        void onVideoControllerSettings(View v);
    }
}
