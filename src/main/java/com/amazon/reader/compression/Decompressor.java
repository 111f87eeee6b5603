package com.amazon.reader.compression;

import java.io.IOException;

/**
 * Readies a text record of a MOBI book for its text decoder: the trailing entries that the
 * header's flags announce are cut off, except the multibyte overlap of a UTF-8 book, which the
 * caller reads itself. The decoder undoes the compression. A record of a protected book is
 * refused: the DRM cipher is not here.
 */
public class Decompressor {

    private final boolean utf8;
    private final int trailingByteTypes;
    private final int encryption;

    public Decompressor(boolean huffman, boolean utf8, int trailingByteTypes, int encryption, byte[] key) {
        this.utf8 = utf8;
        this.trailingByteTypes = trailingByteTypes;
        this.encryption = encryption;
    }

    public byte[] decompress(byte[] record) throws IOException {
        if (encryption != 0) {
            throw new IOException("Protected record");
        }
        int end = record.length;
        // Each entry ends in its size, written backwards in 7-bit groups; the highest flag's entry
        // comes last.
        for (int flags = trailingByteTypes & ~1; flags != 0; flags >>>= 1) {
            if ((flags & 1) != 0) {
                int size = 0;
                // The size is read backwards from the end. The byte with the high bit set is its
                // first byte, and at most four bytes are read. For example, a last byte of 0x83
                // gives a size of 3.
                for (int pos = end - 1, shift = 0; pos >= 0 && shift < 28; pos--, shift += 7) {
                    size |= (record[pos] & 0x7F) << shift;
                    if ((record[pos] & 0x80) != 0) {
                        break;
                    }
                }
                end -= size;
            }
        }
        if ((trailingByteTypes & 1) != 0 && !utf8 && end > 0) {
            // The low two bits give the number of overlap bytes, and the one extra removes the
            // count byte itself. For example, a last byte of 0x02 removes 3 bytes.
            end -= (record[end - 1] & 3) + 1;
        }
        // Oversized entry sizes can push end below zero. Clamping gives an empty array instead of
        // a negative length.
        byte[] text = new byte[Math.max(end, 0)];
        System.arraycopy(record, 0, text, 0, text.length);
        return text;
    }
}
