/* Stand-in for sfntly (not served here): reads the fonts of an SFNT file (TrueType, OpenType, or
 * a TrueType collection) into their tables. */
package com.google.typography.font.sfntly;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class FontFactory {

    private static final int TTC = Tag.intValue("ttcf");

    private FontFactory() {
    }

    public static FontFactory getInstance() {
        return new FontFactory();
    }

    public Font[] loadFonts(byte[] data) throws IOException {
        try {
            ByteBuffer in = ByteBuffer.wrap(data);
            if (in.getInt(0) != TTC) {
                return new Font[] {new Font(data, 0)};
            }
            Font[] fonts = new Font[in.getInt(8)];
            for (int i = 0; i < fonts.length; i++) {
                fonts[i] = new Font(data, in.getInt(12 + 4 * i));
            }
            return fonts;
        } catch (IndexOutOfBoundsException | BufferUnderflowException e) {
            throw new IOException("Not a valid font file", e);
        }
    }
}
