package io.vov.vitamio;

import android.util.SparseArray;

import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for a second native player library's player, which can't be had here: the members
 * VideoOptionsFragment calls, done on the platform player under the screen's IjkMediaPlayer, so
 * the options act on the stream that plays. Track indexes are positions in f().
 */
public class MediaPlayer {
    private final android.media.MediaPlayer player;
    private String timedTextPath = "";

    /** A track of the source. */
    public static final class n {
        final android.media.MediaPlayer.TrackInfo track;

        n(android.media.MediaPlayer.TrackInfo track) {
            this.track = track;
        }
    }

    public MediaPlayer(IjkMediaPlayer player) {
        this.player = player.getInternalMediaPlayer();
    }

    public n[] f() {
        android.media.MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        n[] result = new n[tracks.length];
        for (int i = 0; i < tracks.length; i++)
            result[i] = new n(tracks[i]);
        return result;
    }

    /** The tracks of a type (TrackInfo.MEDIA_TRACK_TYPE_*) by index, with their language and title. */
    public SparseArray<a_2> tracks(int type) {
        SparseArray<a_2> result = new SparseArray<a_2>();
        n[] tracks = f();
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].track.getTrackType() != type)
                continue;
            a_2 format = new a_2();
            format.a = new HashMap<String, Object>();
            format.a.put("language", tracks[i].track.getLanguage());
            format.a.put("title", "#" + (result.size() + 1));
            result.put(i, format);
        }
        return result;
    }

    public b_2 getMetadata() {
        return new b_2(player);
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
    public void a(int index) {
        player.selectTrack(index);
    }

    /** Adds a SubRip file as a subtitle track and selects it. */
    public void addTimedTextSource(String path) {
        try {
            player.addTimedTextSource(path, android.media.MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            timedTextPath = path;
            a(f().length - 1);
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
