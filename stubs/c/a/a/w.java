package c.a.a;

import com.iheartradio.m3u8.ParsingMode;

/** Stand-in for the obfuscated HLS parser's parsing mode: b is lenient (served open-m3u8 0.2.6 ParsingMode). */
public final class w {
    public static final ParsingMode b = ParsingMode.LENIENT;
}
