package c.a.a.a;

import java.util.ArrayList;
import java.util.List;

import com.iheartradio.m3u8.data.MasterPlaylist;
import com.iheartradio.m3u8.data.MediaData;
import com.iheartradio.m3u8.data.PlaylistData;

/**
 * Stand-in for the obfuscated HLS parser's master playlist: a lists the variants, c the
 * renditions, and d is the URL it was read from (written by MediaLinkResolver). Filled from the
 * served open-m3u8 0.2.6 MasterPlaylist.
 */
public final class f {
    public List<k> a = new ArrayList<k>();
    public List<g> c = new ArrayList<g>();
    public String d;

    f(MasterPlaylist playlist) {
        for (PlaylistData variant : playlist.getPlaylists()) {
            a.add(new k(variant));
        }
        for (MediaData media : playlist.getMediaData()) {
            c.add(new g(media));
        }
    }
}
