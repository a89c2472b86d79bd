/*
 * Splits a parsed open-m3u8 Playlist into its two parts. The constructor never sets url, so it
 * stays null until a caller assigns it.
 */
package org.alradex.moad;

import com.iheartradio.m3u8.data.MasterPlaylist;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;

/**
 * An HLS playlist as open-m3u8 reads it: master is the master playlist, media the media playlist
 * (either may be null), and url the address the master playlist was read from, which its variants'
 * URIs are relative to (set by MediaLinkResolver).
 */
public final class HlsPlaylist {
    public MasterPlaylist master;
    public MediaPlaylist media;
    public String url;

    public HlsPlaylist(Playlist playlist) {
        // Each part is read only when the Playlist reports having it, so a playlist with only a
        // media part leaves master null.
        master = playlist.hasMasterPlaylist() ? playlist.getMasterPlaylist() : null;
        media = playlist.hasMediaPlaylist() ? playlist.getMediaPlaylist() : null;
    }
}
