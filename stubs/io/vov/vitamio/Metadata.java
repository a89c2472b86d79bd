package io.vov.vitamio;

import android.media.MediaFormat;
import android.util.SparseArray;

/**
 * Stand-in for a second native player library's metadata (see MediaPlayer): what the platform
 * player tells of its source, under that library's keys (10 duration, 23/24 audio/video codec,
 * 20 sample rate, 25/26 height/width, 27 tracks, 46 channels); -1 or null where it tells nothing.
 */
public class Metadata {
    private final SparseArray<Object> values = new SparseArray<Object>();
    private float frameRate = -1;

    Metadata(android.media.MediaPlayer player) {
        values.put(10, (long) player.getDuration());
        values.put(25, player.getVideoHeight());
        values.put(26, player.getVideoWidth());
        android.media.MediaPlayer.TrackInfo[] tracks = player.getTrackInfo();
        values.put(27, tracks.length);
        for (android.media.MediaPlayer.TrackInfo track : tracks) {
            MediaFormat format = track.getFormat();
            if (format == null || !format.containsKey(MediaFormat.KEY_MIME))
                continue;
            if (track.getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                values.put(23, format.getString(MediaFormat.KEY_MIME));
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE))
                    values.put(20, format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
                if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT))
                    values.put(46, String.valueOf(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)));
            } else if (track.getTrackType() == android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                values.put(24, format.getString(MediaFormat.KEY_MIME));
                if (format.containsKey(MediaFormat.KEY_FRAME_RATE))
                    frameRate = format.getNumber(MediaFormat.KEY_FRAME_RATE).floatValue();
            }
        }
    }

    public String getString(int key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(int key) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : -1;
    }

    public long getLong(int key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : -1;
    }

    /** Frames per second. */
    public float getFrameRate() {
        return frameRate;
    }
}
