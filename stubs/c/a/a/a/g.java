package c.a.a.a;

import com.iheartradio.m3u8.data.MediaData;
import com.iheartradio.m3u8.data.MediaType;

/**
 * Stand-in for the obfuscated HLS parser's rendition (EXT-X-MEDIA): a is its type (only
 * SUBTITLES is told apart), b its URI, d its language, e its associated language. Filled from the
 * served open-m3u8 0.2.6 MediaData.
 */
public final class g {
    public i a;
    public String b;
    public String d;
    public String e;

    g(MediaData media) {
        a = media.getType() == MediaType.SUBTITLES ? i.SUBTITLES : null;
        b = media.getUri();
        d = media.getLanguage();
        e = media.getAssociatedLanguage();
    }
}
