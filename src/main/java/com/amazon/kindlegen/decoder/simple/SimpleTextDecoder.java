package com.amazon.kindlegen.decoder.simple;

import com.amazon.kindlegen.decoder.TextDecoder;

import java.util.Arrays;

/**
 * PalmDoc compression (compression type 2): literal bytes, runs of 1 to 8 raw bytes, back
 * references of 3 to 10 bytes, and a space joined with a letter in one byte.
 */
public class SimpleTextDecoder implements TextDecoder {

    public boolean isFixedWidth() {
        return true;
    }

    public byte[] decode(byte[] data, int length) {
        // no code gives more than five bytes for each byte it takes
        byte[] out = new byte[length * 5];
        int pos = 0;
        int i = 0;
        while (i < length) {
            int c = data[i++] & 0xFF;
            if (c >= 1 && c <= 8) {
                // A run longer than the remaining input is cut to fit it.
                int count = Math.min(c, length - i);
                System.arraycopy(data, i, out, pos, count);
                pos += count;
                i += count;
            } else if (c < 0x80) {
                out[pos++] = (byte) c;
            } else if (c >= 0xC0) {
                out[pos++] = ' ';
                // Bytes 0xC0 to 0xFF give a space, then the byte with its top bit cleared, e.g.
                // 0xE5 gives ' ' and 'e'.
                out[pos++] = (byte) (c ^ 0x80);
            } else if (i < length) {
                int pair = (c << 8) | (data[i++] & 0xFF);
                // The pair holds eleven bits of distance and three bits of length minus 3. A
                // distance of zero or one reaching before the start ends the decode.
                int distance = (pair >> 3) & 0x7FF;
                if (distance == 0 || distance > pos) {
                    break;
                }
                // Copying byte by byte lets a reference overlap the bytes it is writing.
                for (int count = (pair & 7) + 3; count > 0; count--) {
                    out[pos] = out[pos - distance];
                    pos++;
                }
            }
        }
        return Arrays.copyOf(out, pos);
    }
}
