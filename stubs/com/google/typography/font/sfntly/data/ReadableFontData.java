/* Stand-in for sfntly (not served here): a read-only slice of a font file. */
package com.google.typography.font.sfntly.data;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * A read-only window into the shared font file bytes.
 */
public final class ReadableFontData {

    private final byte[] data;
    private final int start;
    private final int length;

    public ReadableFontData(byte[] data, int start, int length) {
        this.data = data;
        this.start = start;
        this.length = length;
    }

    public int length() {
        return length;
    }

    public int readUShort(int offset) {
        return ByteBuffer.wrap(data, start, length).getShort(start + offset) & 0xFFFF;
    }

    /**
     * Values with the top bit set come back negative, where sfntly throws ArithmeticException.
     */
    public int readULongAsInt(int offset) {
        return ByteBuffer.wrap(data, start, length).getInt(start + offset);
    }

    public ReadableFontData slice(int offset, int sliceLength) {
        if (offset < 0 || sliceLength < 0 || offset + sliceLength > length) {
            throw new IndexOutOfBoundsException("Slice outside the table");
        }
        return new ReadableFontData(data, start + offset, sliceLength);
    }

    public int copyTo(OutputStream out) throws IOException {
        out.write(data, start, length);
        return length;
    }
}
