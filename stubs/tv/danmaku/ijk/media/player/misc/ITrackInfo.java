package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for the native player library's track description (see IMediaPlayer). The type
 * constants have the values of android.media.MediaPlayer.TrackInfo.
 */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    int getTrackType();

    /** ISO 639 code; "und" when unknown. */
    String getLanguage();

    /** Type and format in one line. */
    String getInfoInline();

    /** Text shown after a subtitle track's language name: its format. */
    String getInfoInline2();

    /** Text of a video track option: its size and format. */
    String getInfoInline3();
}
