package tv.danmaku.ijk.media.player.misc;

/**
 * Stand-in for the native player library's track description (see IMediaPlayer). The type
 * constants have the values of android.media.MediaPlayer.TrackInfo.
 */
public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_UNKNOWN = 0;
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
    int MEDIA_TRACK_TYPE_SUBTITLE = 4;
    int MEDIA_TRACK_TYPE_METADATA = 5;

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
