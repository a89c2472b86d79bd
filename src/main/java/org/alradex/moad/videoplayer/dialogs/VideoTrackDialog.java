/*
 * Builds a dialog listing the video choices and hands the picked one to the host. When
 * useTrackInfo is set, it lists the player's video tracks, each tagged with its index in the track
 * info and labelled, when it can be, with resolution and bitrate from the host activity's master
 * playlist. Otherwise it lists every variant of entries, tagged by list position. The check
 * listener passes the tag to a host that implements VideoTrackSelectListener and then dismisses,
 * so the host carries out the switch. onStart sizes the window from countTracks, and
 * onConfigurationChanged repeats that sizing.
 */
package org.alradex.moad.videoplayer.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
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

import com.iheartradio.m3u8.data.PlaylistData;

import org.alradex.moad.HlsPlaylist;

import java.util.List;
import java.util.Locale;

import org.alradex.moad.videoplayer.playback.VideoPlayerActivity;
import org.alradex.moad.videoplayer.widget.media.MediaPlayerHelper;
import org.alradex.player.FinishOnCreateFragment;
import org.alradex.language.LanguageCodes;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public final class VideoTrackDialog extends FinishOnCreateFragment {

    View           dialogView;
    RadioGroup     trackGroup;
    public Context hostContext;
    private int savedOrientation;

    private TextView statusView = null;
    private String   statusText = "";

    public IMediaPlayer mediaPlayer;
    /**
     * Selects the source: true reads mediaPlayer's track info, false reads the variants of
     * entries; countTracks takes the same flag, so the height matches the list.
     */
    public boolean      useTrackInfo;
    public HlsPlaylist entries;
    /**
     * Playlist position to pre-check when useTrackInfo is false; the default -2 matches no tag,
     * since tags start at 0, so nothing is checked unless the caller sets it.
     */
    public int selectedIndex = -2;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        if (hostContext == null){
            hostContext = getActivity();
        }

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

        this.dialogView = inflater.inflate(co.alradex.player.R.layout.fragment_audio_dialog, container, false);

        this.statusView = (TextView) this.dialogView.findViewById(co.alradex.player.R.id.textStatus);

        this.statusView.setText(getResources().getString(co.alradex.player.R.string.player_video_tracks));

        this.trackGroup = (RadioGroup) this.dialogView.findViewById(co.alradex.player.R.id.container);

        int index = -1;
        int viewId = 1;

        // With no player the list stays empty and no listener is attached, in both modes.
        if (this.mediaPlayer == null) return this.dialogView;

        if (this.useTrackInfo) {
            IjkMediaPlayer player = MediaPlayerHelper.toIjkMediaPlayer(mediaPlayer);
            int selectedTrack = player == null ? -1 : player.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);

            // Before the player is prepared it has no track info yet; the list stays empty, as in
            // countTracks.
            ITrackInfo[] trackInfos = this.mediaPlayer.getTrackInfo();
            if (trackInfos == null) trackInfos = new ITrackInfo[0];
            for (ITrackInfo trackInfo : trackInfos) {
                // index counts every track, so a video button's tag is its position in the full
                // array, and that is the value the host receives.
                index++;

                if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {

                    String info = "" + trackInfo.getInfoInline() + " " + trackInfo.getLanguage();

                    String description = "";

                    if (hostContext instanceof VideoPlayerActivity){
                        VideoPlayerActivity activity = (VideoPlayerActivity)hostContext;

                        try {
                            if (activity.mediaSession != null){
                                if (activity.mediaSession.master.getPlaylists() != null) {
                                    // viewId - 1 is the number of video buttons made so far, so
                                    // the n-th video track (from 0) takes the n-th playlist entry
                                    // with stream info; the second video track asks for trackId 1.
                                    // Any exception on this path leaves the description empty.
                                    int entryIndex = findEntryIndex(activity.mediaSession.master.getPlaylists(), viewId - 1);
                                    description = (activity.mediaSession.master.getPlaylists().get(entryIndex).getStreamInfo().getResolution().width + " x " + activity.mediaSession.master.getPlaylists().get(entryIndex).getStreamInfo().getResolution().height) + " - " + formatBitrate(activity.mediaSession.master.getPlaylists().get(entryIndex).getStreamInfo().getBandwidth());
                                }
                            }
                        }catch (Exception e){}
                    }

                    viewId++;

                    RadioButton option = new RadioButton(getActivity());
                    // An empty description falls back to the player's own label from
                    // getInfoInline3.
                    if (description.isEmpty()){
                        option.setText(trackInfo.getInfoInline3() + description);
                    } else {
                        option.setText(description);
                    }
                    option.setSingleLine();

                    int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

                    option.setMinHeight(minHeight);
                    option.setTag(index);
                    option.setId(viewId);

                    if (index == selectedTrack){
                        option.setChecked(true);
                    }

                    this.trackGroup.addView(option);
                }
            }
        } else {
            // This adds one option per entry in list order, so tag n is variant n of entries.
            for (PlaylistData entry : entries.master.getPlaylists()) {
                index++;

                RadioButton option = null;

                // Without a resolution only the bitrate is shown.
                if(entry.getStreamInfo().hasResolution()) {
                    // For example, a 1280 x 720 variant with bandwidth 2500000 reads "1280 x 720 -
                    // 2.50 mbps".
                    String description = (entry.getStreamInfo().getResolution().width + " x " + entry.getStreamInfo().getResolution().height) + " - " + formatBitrate(entry.getStreamInfo().getBandwidth());

                    option = new RadioButton(getActivity());
                    option.setText(description);
                    option.setSingleLine();

                    int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

                    option.setMinHeight(minHeight);
                    option.setTag(index);

                    if (index == this.selectedIndex) {
                        option.setChecked(true);
                    }

                } else if(!entry.getStreamInfo().hasResolution()) {
                    String description = formatBitrate(entry.getStreamInfo().getBandwidth());

                    option = new RadioButton(getActivity());
                    option.setText(description);
                    option.setSingleLine();

                    int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, getResources().getDisplayMetrics());

                    option.setMinHeight(minHeight);
                    option.setTag(index);

                    if (index == this.selectedIndex) {
                        option.setChecked(true);
                    }

                }

                // The two conditions above cover every entry, so option is set here.
                this.trackGroup.addView(option);
            }
        }

        // Attached after the initial checks, so pre-selecting a button does not fire the callback
        // or dismiss.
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
            // Same sizing as the subtitle dialog: width is the smaller of the screen width less
            // 24dp and 300dp.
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

            // For example, three rows give 35 * 3 + 45 = 150dp, cut to the screen height less 24dp
            // when that is smaller.
            int listHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (35 * countTracks(mediaPlayer, useTrackInfo, entries)) + 45, getResources().getDisplayMetrics());

            if ((screenHeight - desiredPadding) < listHeight) {
                desiredHeight = (screenHeight - desiredPadding);
            } else {
                desiredHeight = listHeight;
            }

            getDialog().getWindow().setLayout(desiredWidth, desiredHeight);
        }
    }

    @Override
    public void onDestroyView() {
        ((Activity)hostContext).setRequestedOrientation(this.savedOrientation);

        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        // Cleared after the orientation is restored; a later onCreateView takes getActivity()
        // again.
        hostContext = null;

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

    // ---- for callback towards activity ----

    public interface VideoTrackSelectListener {
        /**
         * Receives the chosen tag: a track-info index when useTrackInfo is set, otherwise a
         * position in the playlist.
         */
        public void onTrackSelected(Integer index);
    }

    // ---- listeners ----

    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The tag goes to the host unchanged; the dialog dismisses after every pick whether or
            // not the host listens.
            RadioButton checkedRB = (RadioButton) dialogView.findViewById(checkedId);
            int newIndex = (Integer) checkedRB.getTag();

            if (hostContext instanceof VideoTrackSelectListener) {
                ((VideoTrackSelectListener)hostContext).onTrackSelected(newIndex);
            }

            dismiss();
        }
    };

    /**
     * Returns the row count used by onStart() for the window height. A null player, failing or missing
     * track info, and null or empty entries all give 0, which leaves only the 45dp header.
     */
    public static int countTracks(IMediaPlayer mediaPlayer, boolean useTrackInfo, HlsPlaylist entries){
        if (useTrackInfo) {
            if (mediaPlayer == null) return 0;

            try{
                if(mediaPlayer.getTrackInfo() == null){
                    return 0;
                }
            }catch (Exception e){
                return 0;
            }
        } else {
            if (entries == null) return 0;

            if (entries.master.getPlaylists().isEmpty()){
                return 0;
            }
        }

        // Each video track, or each playlist entry, adds one row, matching the buttons
        // onCreateView builds for that mode.
        int trackCount = 0;

        if (useTrackInfo) {
            ITrackInfo[] trackInfos = mediaPlayer.getTrackInfo();

            for (ITrackInfo trackInfo : trackInfos) {

                String trackName = LanguageCodes.toEnglishName(trackInfo.getLanguage());
                String info = "" + trackInfo.getInfoInline() + " " + trackInfo.getLanguage();

                if (trackInfo.getTrackType() == ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                    trackCount++;
                }
            }

        } else {
            for (PlaylistData entry : entries.master.getPlaylists()) {
                trackCount++;
            }
        }

        return trackCount;
    }

    /**
     * Returns the list position of the trackId-th entry that has stream info. For entries
     * [without, with, with] and trackId 1, it returns 2. If there is no match it returns the last position, or -1 for an
     * empty list.
     */
    private static int findEntryIndex(List<PlaylistData> variantList, int trackId) {
        // Both counters start at -1, so the first entry with stream info becomes trackCount 0 at
        // its own list position.
        int index = -1;
        int trackCount = -1;

        for (PlaylistData entry : variantList) {
            index++;
            if (entry.hasStreamInfo()) {
                trackCount++;
                if (trackId == trackCount) {
                    return index;
                }
            }
        }
        // After the loop index is the last position, which an unmatched trackId gets; trackId 5
        // over three entries returns 2.
        return index;
    }

    private static String formatBitrate(int value) {
        // 2500000 gives "2.50 mbps", 640000 gives "640.0 kbps", 500 gives "500 bs", and 0 or less
        // gives "0 B/s"; Locale.US keeps the decimal point a '.' whatever the device locale.
        if (value <= 0) {
            return "0 B/s";
        } else if (value >= 1000000) {
            return String.format(Locale.US, "%.2f mbps", (float) value / 1000 / 1000);
        } else if (value >= 1000) {
            return String.format(Locale.US, "%.1f kbps", (float) value / 1000);
        } else {
            return String.format(Locale.US, "%d bs", value);
        }
    }
}
