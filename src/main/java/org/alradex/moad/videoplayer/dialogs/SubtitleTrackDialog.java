/*
 * Builds a dialog of radio buttons for choosing subtitles and applies the pick. The list holds an
 * 'off' option, then one option per external subtitle file in tracks, then one per embedded
 * timed-text track of mediaPlayer. Each button's tag records its source: -1 for off, -10000 plus
 * the list position for a file, and the track-info index for an embedded track. The check listener
 * reads that tag to deselect or select a player track, or to start a file load through selector.
 * The caller sets tracks, selector and mediaPlayer before the view is created, and onStart sizes
 * the window from countSubtitleTracks.
 */
package org.alradex.moad.videoplayer.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.alradex.moad.videoplayer.subtitles.PlaylistItem;
import org.alradex.moad.videoplayer.subtitles.SubtitleController;
import org.alradex.moad.videoplayer.widget.media.MediaPlayerHelper;
import org.alradex.player.FinishOnCreateFragment;
import org.alradex.language.LanguageCodes;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public final class SubtitleTrackDialog extends FinishOnCreateFragment {

    View           dialogView;
    RadioGroup     trackGroup;
    /**
     * Used to save and restore the requested orientation and to deliver the change callback; when
     * left null, onCreateView fills it with the fragment's activity, and it must be an Activity
     * because it is cast to one.
     */
    public Context hostContext;
    private int savedOrientation;

    private TextView statusView = null;
    private String   statusText = "";

    /**
     * The dialog reads and writes its selectionTag, resets its loadCounter, stops its executor and
     * starts its SubtitleLoadTask.
     */
    public SubtitleController selector;
    public IMediaPlayer mediaPlayer;

    public ArrayList<PlaylistItem> tracks; // external subtitle files, their options are tagged from -10000 upward

    /**
     * Gives the number of rows the dialog shows, which onStart() uses to size the window. A null player
     * gives 0; missing or failing track info gives the external files plus 'off'.
     */
    public static int countSubtitleTracks(IMediaPlayer mediaPlayer, ArrayList<PlaylistItem> list){
        if (mediaPlayer == null) return 0;

        try{
            if(mediaPlayer.getTrackInfo() == null){
                return list.size()+1; //no tracks in media file so just + default off
            }
        }catch (Exception e){
            return list.size()+1; //no tracks in media file so just + default off
        }
        ITrackInfo[] trackInfos = mediaPlayer.getTrackInfo();

        int index = 0;

        for (ITrackInfo trackInfo : trackInfos) {
            String trackName = LanguageCodes.toEnglishName(trackInfo.getLanguage());
            String info = "" + trackInfo.getInfoInline() + " " + trackInfo.getLanguage();

            if (trackName != trackInfo.getLanguage()){
                if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    index++;
                }
            }
        }

        // For example, three embedded timed-text tracks that pass the language test, two external
        // files and 'off' give 3 + 1 + 2 = 6 rows.
        return index + 1 + list.size(); // extra +1 for the 'off' option
    }

    /**
     * Implemented by the host to hear about every pick; the listener calls it after applying the
     * change and just before dismissing.
     */
    public interface SubtitleChangeListener {
        void onTrackChanged();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (hostContext == null){
            hostContext = getActivity();
        }

        // Saved here so onDestroyView() can put the activity's requested orientation back when the view goes
        // away.
        this.savedOrientation = ((Activity)hostContext).getRequestedOrientation();

        getResources().getConfiguration();
        Display display = ((Activity)hostContext).getWindowManager().getDefaultDisplay();

        int rotation = display.getRotation();

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)hostContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidthPx = metrics.widthPixels;
        int screenHeightPx = metrics.heightPixels;

        if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        this.dialogView = inflater.inflate(co.alradex.player.R.layout.fragment_subtitle_dialog, container, false);

        this.statusView = (TextView) this.dialogView.findViewById(co.alradex.player.R.id.textStatus);

        this.statusView.setText(getResources().getString(co.alradex.player.R.string.player_subtitles_tracks));

        this.trackGroup = (RadioGroup) this.dialogView.findViewById(co.alradex.player.R.id.container);

        int tagIndex = 0;
        int viewId = 1;

        RadioButton defaultOption = new RadioButton(getActivity());
        defaultOption.setText(getResources().getString(co.alradex.player.R.string.player_audio_off));
        defaultOption.setTag(-1);
        // 'Off' gets the fixed id 1000 while the other buttons count up from 2, so the ids stay
        // distinct as long as fewer than 999 buttons follow it.
        defaultOption.setId(1000);
        this.trackGroup.addView(defaultOption);

        // Files are tagged -10000, -9999, ... in list order, so the listener gets the list
        // position back as tag + 10000.
        tagIndex = -10000;
        for (PlaylistItem file : this.tracks) {

            viewId++;

            RadioButton option = new RadioButton(getActivity());
            option.setSingleLine();

            int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

            // The label falls back to the text after the last '/'; a path without '/' gives
            // lastIndexOf -1 and so the whole path.
            String filename =  file.path.substring(file.path.lastIndexOf("/") + 1);

            option.setMovementMethod(new ScrollingMovementMethod());

            option.setMinHeight(minHeight);
            if (file.title!= null && !file.title.isEmpty()) {
                option.setText(file.title);
            } else {
                option.setText(filename);
            }

            option.setTag(tagIndex);
            option.setId(viewId);
            this.trackGroup.addView(option);

            tagIndex++;
        }

        IjkMediaPlayer player = MediaPlayerHelper.toIjkMediaPlayer(mediaPlayer);
        // This is the position of the embedded timed-text track the player has selected, or -1
        // when the helper returns no IjkMediaPlayer.
        int selectedTrack = player == null ? -1 : player.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);

        // index counts every track in the track info, not just timed text, so each embedded
        // button's tag is its position in the full array, the form selectTrack and deselectTrack
        // take.
        int index = -1;

        boolean readyToSelect = true; //stays true while no embedded track is checked
        // mediaPlayer must be non-null here, since getTrackInfo is called on it directly.
        if (mediaPlayer.getTrackInfo() != null) {
            ITrackInfo[] trackInfos = mediaPlayer.getTrackInfo();

            for (ITrackInfo trackInfo : trackInfos) {
                index++;

                if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                    String trackName = LanguageCodes.toEnglishName(trackInfo.getLanguage());
                    String info = "" + trackInfo.getInfoInline() + " " + trackInfo.getLanguage();

                    // Only tracks that pass this language test get a button, and
                    // countSubtitleTracks applies the same test, so the row count matches the
                    // buttons built.
                    if (trackName != trackInfo.getLanguage()) {
                        viewId++;

                        RadioButton option = new RadioButton(getActivity());
                        option.setSingleLine();

                        int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

                        option.setMovementMethod(new ScrollingMovementMethod());

                        option.setMinHeight(minHeight);
                        option.setText(trackName + " " + trackInfo.getInfoInline2());
                        option.setTag(index);
                        option.setId(viewId);

                        if (index == selectedTrack){
                            option.setChecked(true);
                            readyToSelect = false;
                        }

                        this.trackGroup.addView(option);
                    }
                }
            }
        }

        // With no embedded track active, the choice stored in selector is restored: a selectionTag
        // of -10000 or more checks the button carrying that tag (-1 checks 'off'), while -11000,
        // stored when a file choice is dropped, falls to 'off'.
        if (readyToSelect){
            if (this.selector.selectionTag >= -10000){
                for (index = 0; index < this.trackGroup.getChildCount(); index++) {
                    RadioButton view = (RadioButton) this.trackGroup.getChildAt(index);
                    if ((Integer) view.getTag() == this.selector.selectionTag){
                        view.setChecked(true);
                    }
                }
            } else {
                defaultOption.setChecked(readyToSelect); // defaults to the 'off' option
            }
        }

        // The listener is attached only after the initial checks, so restoring the current choice
        // does not apply it again or dismiss the dialog.
        this.trackGroup.setOnCheckedChangeListener(this.checkListener);

        return this.dialogView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setCancelable(true);

        if (getDialog() != null) {
            getDialog().setCancelable(true);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {

            int height = getDialog().getWindow().getAttributes().width;
            int width = getDialog().getWindow().getAttributes().width;

            int desiredWidth, desiredHeight;
            // Width is the screen width less 24dp, capped at 300dp; a 1080px screen at density 3
            // gives 1080 - 72 = 1008px, above the 900px cap, so 900px.
            int desiredPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

            int desiredMax = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());

            Point size = new Point();
            int screenWidth;
            int screenHeight;

            //code to determine layout and size based on screen, minimum Android verions etc...
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                screenWidth = size.x;
                screenHeight = size.y;
            } else {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }

            if ((screenWidth - desiredPadding) > desiredMax) {
                desiredWidth = desiredMax;
            } else {
                desiredWidth = (screenWidth - desiredPadding);
            }

            // 35dp per row plus 45dp for the header: 'off', two files and one embedded track give
            // 35 * 4 + 45 = 185dp, cut to the screen height less 24dp when that is smaller.
            int listHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (35 * countSubtitleTracks(mediaPlayer, tracks)) + 45, getResources().getDisplayMetrics());

            if ((screenHeight - desiredPadding) < listHeight) {
                desiredHeight = (screenHeight - desiredPadding);
            } else {
                desiredHeight = listHeight;
            }

            getDialog().getWindow().setLayout(desiredWidth, desiredHeight);
        }
    }

    /**
     * Puts back the requested orientation saved in onCreateView before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        ((Activity)hostContext).setRequestedOrientation(this.savedOrientation);

        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    /**
     * Runs the onStart sizing again so the window fits the new screen dimensions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //reset size of dialog
        onStart();
    }

    /**
     * Reads the checked button's tag, applies that choice, tells the host and dismisses, so each
     * pick closes the dialog.
     */
    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            IjkMediaPlayer player;
            RadioButton rb = (RadioButton) dialogView.findViewById(checkedId);

            int trackId = (Integer) rb.getTag();

            // Tag -1 is 'off': any active embedded track is deselected and the stored file choice
            // is dropped, so neither source stays selected.
            if (trackId == -1) {

                player = MediaPlayerHelper.toIjkMediaPlayer(mediaPlayer);
                int selectedTrack = player == null ? -1 : player.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
                if (selectedTrack >= 0) {
                    player = MediaPlayerHelper.toIjkMediaPlayer(mediaPlayer);
                    if (player != null) player.deselectTrack(selectedTrack);
                }

                selector.selectionTag = -11000; //drop the external file selection and stop any pending load
                if (selector.executor != null) selector.executor.shutdownNow();

            } else if (trackId < 0) {
                //tags below -1 belong to external subtitle files

                if (trackId < -1) {

                    // A file replaces any embedded track, so the active one is deselected before
                    // the file is loaded.
                    player = MediaPlayerHelper.toIjkMediaPlayer(mediaPlayer);
                    int selectedTrack = player == null ? -1 : player.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
                    if (selectedTrack >= 0) {
                        player = MediaPlayerHelper.toIjkMediaPlayer(mediaPlayer);
                        if (player != null) player.deselectTrack(selectedTrack);
                    }

                    // For example, tag -9998 gives list position 2, the third file; storing
                    // selectionTag makes a reopened dialog check this file.
                    String path = tracks.get(trackId + 10000).path;
                    selector.loadCounter = 0;
                    selector.selectionTag = trackId;
                    selector.new SubtitleLoadTask().execute(path);
                }

            } else {
                // A non-negative tag is a track-info index that the player selects directly; any
                // stored file choice is then dropped, as for 'off'.
                player = MediaPlayerHelper.toIjkMediaPlayer(mediaPlayer);

                if (player != null) player.selectTrack(trackId);

                selector.selectionTag = -11000; //drop the external file selection and stop any pending load
                if (selector.executor != null) selector.executor.shutdownNow();
            }

            if (hostContext instanceof SubtitleChangeListener) {
                ((SubtitleChangeListener)hostContext).onTrackChanged();
            }

            dismiss();
        }
    };
}
