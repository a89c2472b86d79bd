package io.vov.vitamio;

import android.util.SparseArray;

import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for a second native player library's player, which can't be had here: the members
 * VideoOptionsFragment calls, done on the platform player under the screen's IjkMediaPlayer, so
 * the options act on the stream that plays. Track indexes are positions in getTrackInfo().
 */
public class MediaPlayer {
    private final android.media.MediaPlayer player;
    private String timedTextPath = "";

    /** A track of the source. */
    public static final class TrackInfo {
        final android.media.MediaPlayer.TrackInfo track;

        TrackInfo(android.media.MediaPlayer.TrackInfo track) {
            this.track = track;
        }
    }

    /**
     * Takes the screen's IjkMediaPlayer and drives its platform player, whereas the library's
     * player is built from a Context and opens its own native decoder.
     */
    public MediaPlayer(IjkMediaPlayer player) {
        this.player = player.getInternalMediaPlayer();
    }

    public TrackInfo[] getTrackInfo() {
        android.media.MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        TrackInfo[] result = new TrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++)
            result[i] = new TrackInfo(tracks[i]);
        return result;
    }

    /** The tracks of a type (TrackInfo.MEDIA_TRACK_TYPE_*) by index, with their language and title. */
    public SparseArray<MediaFormat> tracks(int type) {
        SparseArray<MediaFormat> result = new SparseArray<MediaFormat>();
        TrackInfo[] tracks = getTrackInfo();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].track.getTrackType() != type)
                continue;
            MediaFormat format = new MediaFormat();
            format.values = new HashMap<String, Object>();
            format.values.put("language", tracks[i].track.getLanguage());
            format.values.put("title", "#" + (result.size() + 1));
            result.put(i, format);
        }
        return result;
    }

    public Metadata getMetadata() {
        return new Metadata(player);
    }

    public int getAudioTrack() {
        return player.getSelectedTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
    }

    public int getTimedTextTrack() {
        return player.getSelectedTrack(android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
    }

    /** The subtitle file last added, or "". */
    public String getTimedTextPath() {
        return timedTextPath;
    }

    /** Selects a track by index. */
    public void selectTrack(int index) {
        player.selectTrack(index);
    }

    /** Adds a SubRip file as a subtitle track and selects it. */
    public void addTimedTextSource(String path) {
        try {
            player.addTimedTextSource(path, android.media.MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            timedTextPath = path;
            selectTrack(getTrackInfo().length - 1);
        } catch (IOException e) {
        }
    }

    /** Hiding deselects the subtitle track; showing is selecting one. */
    public void setTimedTextShown(boolean shown) {
        int track = getTimedTextTrack();
        if (!shown && track >= 0)
            player.deselectTrack(track);
    }

    /** The platform player sizes its own buffer. */
    public void setBufferSize(long size) {
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }
}
