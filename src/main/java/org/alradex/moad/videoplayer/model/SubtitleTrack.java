package org.alradex.moad.videoplayer.model;

import org.alradex.moad.videoplayer.subtitles.PlaylistItem;

/**
 * One HLS subtitle rendition downloaded to a local file: the file and its title, as the subtitle
 * dialog lists it, with the rendition's language code and the URL it came from.
 */
public class SubtitleTrack extends PlaylistItem {
    public String languageCode;
    public String sourceUrl;

    public SubtitleTrack(String localPath, String title, String languageCode, String sourceUrl) {
        super(localPath, title);
        this.languageCode = languageCode;
        this.sourceUrl = sourceUrl;
    }
}
