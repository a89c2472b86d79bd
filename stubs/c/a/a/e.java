package c.a.a;

import com.iheartradio.m3u8.Encoding;

/** Stand-in for the obfuscated HLS parser's text encoding (served open-m3u8 0.2.6 Encoding). */
public final class e {
    public static final Encoding UTF_8 = Encoding.UTF_8;
}
