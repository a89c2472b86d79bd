package c.a.a.a;

import java.util.ArrayList;
import java.util.List;

import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;

/**
 * Stand-in for the obfuscated HLS parser's playlist: a is the master playlist, b the media
 * playlist (either may be null). Filled from the served open-m3u8 0.2.6 Playlist.
 */
public final class j {
    public f a;
    public Media b;

    public j(Playlist playlist) {
        a = playlist.hasMasterPlaylist() ? new f(playlist.getMasterPlaylist()) : null;
        b = playlist.hasMediaPlaylist() ? new Media(playlist.getMediaPlaylist()) : null;
    }

    /** A media playlist: a lists its tracks. */
    public static final class Media {
        public List<Track> a = new ArrayList<Track>();

        Media(MediaPlaylist playlist) {
            for (TrackData track : playlist.getTracks()) {
                a.add(new Track(track.getUri()));
            }
        }
    }

    /** One media segment: a is its URI. */
    public static final class Track {
        public String a;

        Track(String uri) {
            a = uri;
        }
    }
}
