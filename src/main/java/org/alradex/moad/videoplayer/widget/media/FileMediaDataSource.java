/*
 * Serves bytes of a local file to the player through positioned reads on a read-only
 * RandomAccessFile, with the size taken once when it is opened.
 */
package org.alradex.moad.videoplayer.widget.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * A simple {@link tv.danmaku.ijk.media.player.misc.IMediaDataSource} which read data from a file.
 */
public final class FileMediaDataSource implements IMediaDataSource {
    private RandomAccessFile  mFile;
    /**
     * Fixed at construction, so later growth of the file is not seen; set to 0 by close.
     */
    private long              mFileSize;

    public FileMediaDataSource(File file) throws IOException {
        mFile = new RandomAccessFile(file, "r");
        mFileSize = mFile.length();
    }

    @Override
    public final void close() throws IOException {
        mFileSize = 0;
        mFile.close();
        // After this the source cannot be read again.
        mFile = null;
    }

    @Override
    public final long getSize() throws IOException {
        return mFileSize;
    }

    @Override
    public final int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Seeks only when the pointer has moved elsewhere, so back-to-back sequential reads need
        // no seek.
        if (mFile.getFilePointer() != position)
            mFile.seek(position);

        if (size == 0)
            return 0;

        // May return fewer bytes than asked for, and -1 at end of file.
        return mFile.read(buffer, offset, size);
    }
}
