package c.a.a;

import com.iheartradio.m3u8.Format;

/** Stand-in for the obfuscated HLS parser's playlist format (served open-m3u8 0.2.6 Format). */
public final class h {
    public static final Format EXT_M3U = Format.EXT_M3U;
}
