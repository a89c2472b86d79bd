/*
 * Extracts a font's full name from the name table of a TrueType-style file, returning null when
 * the file is not recognised, holds no Macintosh-platform full name, or cannot be read. It walks
 * the table directory to the name table, loads that table whole and scans its records.
 */
package org.alradex.font;

import java.io.IOException;
import java.io.RandomAccessFile;

final class FontNameReader {

    /**
     * Handle for the file read by the current readFontName() call; reopened on each call and
     * closed in the finally block.
     */
    private RandomAccessFile file = null;

    /**
     * Reads four bytes as a big-endian value; the result is an int, so values with the top bit set
     * come back negative.
     */
    private int readUInt32() throws IOException {
        return ((file.read() & 0xFF) << 24 | (file.read() & 0xFF) << 16 | (file.read() & 0xFF) << 8 | (file
                .read() & 0xFF));
    }

    public final String readFontName(String path) {
        try {
            file = new RandomAccessFile(path, "r");
            final int SIGN_TRUE = 0x74727565; // "true"
            final int SIGN_10 = 0x00010000; // version 1.0

            int tag = readUInt32();
            if (tag != SIGN_TRUE && tag != SIGN_10)
                return null;

            int numTables = ((file.read() & 0xFF)<< 8 | (file.read() & 0xFF));
           // skip searchRange, entrySelector and rangeShift
           file.read();
           file.read();
           file.read();
           file.read();
           file.read();
           file.read();

            final int TAG_NAME = 0x6e616d65; // name
            // Each 16-byte directory entry holds tag, checksum, offset and length, read in that
            // order.
            for (int i = 0; i < numTables; i++) {
                tag = readUInt32();

                readUInt32(); // checksum
                final int offset32 = readUInt32();

                final int lenght = readUInt32();
                if (tag == TAG_NAME) {
                    final byte[] data = new byte[lenght];
                    file.seek(offset32);
                    if (file.read(data) != data.length)
                        throw new IOException();

                    // The name table starts with three 16-bit fields (format, record count, string
                    // offset), so record j begins at byte 6 + 12j.
                    int numberOfRecords = (data[2] & 0xff) << 8 | (data[3] & 0xff);
                    int offsetToStrings = (data[4] & 0xff) << 8 | (data[5] & 0xff);
                    // each name record: platform, encoding, language, name id, length, offset
                    for (int j = 0; j < numberOfRecords; j++) {
                        // For j = 0 the platform is data[6..7], the name id data[12..13], the
                        // length data[14..15] and the string offset data[16..17].
                        int platform = ((data[2 + j * 12 + 4]& 0xff) << 8 | (data[2 + j * 12 + 5] & 0xff));
                        int nameId = ((data[2 + j * 12 + 4 + 2 * 3]& 0xff) << 8 | (data[2 + j * 12 + 5 + 2 * 3] & 0xff));
                        // full font name on the Macintosh platform
                        if (nameId == 4 && platform == 1) {
                            int len = ((data[2 + j * 12 + 4 + 2 * 4] & 0xff) << 8 | (data[2 + j * 12 + 5 + 2 * 4] & 0xff));
                            int offset = ((data[2 + j * 12 + 4 + 2 * 5] & 0xff)<< 8 | (data[2 + j * 12 + 5 + 2 * 5] & 0xff));
                            int baseOffset = offsetToStrings + offset;
                            if (baseOffset >= 0 && baseOffset + len <= data.length) {
                                // The bytes are decoded with the platform default charset.
                                return new String(data, baseOffset, len);
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // unreadable or malformed font file
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return null;
    }

}
