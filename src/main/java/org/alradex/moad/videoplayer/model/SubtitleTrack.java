/*
 * Passes only localPath and title to PlaylistItem's constructor and adds no fields or methods, so
 * an instance behaves as a plain PlaylistItem wherever one is used.
 */
package org.alradex.moad.videoplayer.model;

import org.alradex.moad.videoplayer.subtitles.PlaylistItem;

/**
 * One HLS subtitle rendition downloaded to a local file: the file and its title, as the subtitle
 * dialog lists it. The rendition's language code and URL, which its maker passes, are not kept.
 */
public class SubtitleTrack extends PlaylistItem {
    public SubtitleTrack(String localPath, String title, String languageCode, String sourceUrl) {
        super(localPath, title);
    }
}
