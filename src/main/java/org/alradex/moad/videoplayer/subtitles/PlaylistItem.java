/*
 * Pairs a file path with the title shown for it; both fields are public and can be changed after
 * construction.
 */
package org.alradex.moad.videoplayer.subtitles;

/**
 * One playable file: the item playing, or an external subtitle file. An empty title means the
 * file name is shown.
 */
public class PlaylistItem {
    public String path;
    public String title;

    public PlaylistItem(String path, String title) {
        this.path = path;
        this.title = title;
    }
}
