package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

/**
 * Stand-in for the native player library's random-access media source (see IMediaPlayer).
 */
public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
