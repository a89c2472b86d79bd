package c.a.a.a;

/** Stand-in for the obfuscated HLS parser's rendition type (open-m3u8 MediaType). */
public enum i {
    SUBTITLES
}
