package c.a.a;

import java.io.IOException;
import java.io.InputStream;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParseException;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistException;
import com.iheartradio.m3u8.PlaylistParser;

/**
 * Stand-in for the obfuscated HLS playlist parser (c.a.a.*): hands on to the served open-m3u8 0.2.6
 * PlaylistParser and gives its result as the data classes in c.a.a.a.
 */
public final class ab extends PlaylistParser {
    public ab(InputStream in, Format format, Encoding encoding, ParsingMode mode) {
        super(in, format, encoding, mode);
    }

    public c.a.a.a.j b() throws IOException, ParseException, PlaylistException {
        return new c.a.a.a.j(parse());
    }
}
