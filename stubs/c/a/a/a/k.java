package c.a.a.a;

import com.iheartradio.m3u8.data.PlaylistData;
import com.iheartradio.m3u8.data.StreamInfo;

/**
 * Stand-in for the obfuscated HLS parser's variant: a is its URI, b its stream info (null when
 * the playlist gives none). Filled from the served open-m3u8 0.2.6 PlaylistData.
 */
public final class k {
    public String a;
    public Info b;

    k(PlaylistData variant) {
        a = variant.getUri();
        b = variant.hasStreamInfo() ? new Info(variant.getStreamInfo()) : null;
    }

    /** Stream info: a is the bandwidth in bits per second, c the resolution (null when not given). */
    public static final class Info {
        public int a;
        public Size c;

        Info(StreamInfo info) {
            a = info.getBandwidth();
            c = info.hasResolution() ? new Size(info.getResolution().width, info.getResolution().height) : null;
        }
    }

    /** A resolution: a is the width, b the height. */
    public static final class Size {
        public int a;
        public int b;

        Size(int width, int height) {
            a = width;
            b = height;
        }
    }
}
