/*
 * Builds code tables from a HUFF record and phrase tables from CDIC records in the constructor.
 * decode then reads the input as a bit stream, turns each code into a phrase index and writes that
 * phrase. A phrase whose unpacked flag is clear is decoded in turn the first time it is used, then
 * stored back already unpacked. So decode changes phrases and unpacked, which every later call
 * shares.
 */
package com.amazon.kindlegen.decoder.huffman;

import com.amazon.kindlegen.decoder.TextDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * HUFF/CDIC compression (compression type 0x4448): a Huffman code over a dictionary of phrases.
 * The HUFF record holds the code tables, the CDIC records the phrases, each of which may be
 * compressed the same way.
 */
public class HuffmanDecoder implements TextDecoder {

    private static final int HUFF_MAGIC = 0x48554646;
    private static final int CDIC_MAGIC = 0x43444943;

    /**
     * These three tables are indexed by the top 8 bits of the current 32-bit code window.
     */
    private final int[] codeLength = new int[256];
    private final boolean[] terminal = new boolean[256];
    private final long[] maxCode1 = new long[256];
    /**
     * These two are indexed by code length 1 to 32; index 0 is unused.
     */
    private final long[] minCode = new long[33];
    private final long[] maxCode = new long[33];
    private byte[][] phrases = new byte[0][];
    private boolean[] unpacked = new boolean[0];

    public HuffmanDecoder(byte[] dic, byte[][] cdic) throws IOException {
        if (dic == null || dic.length < 24 || readInt(dic, 0) != HUFF_MAGIC) {
            throw new IOException("File corrupted. No HUFF record");
        }
        int cacheOffset = readInt(dic, 8);
        int baseOffset = readInt(dic, 12);
        // The cache table holds 256 entries of 4 bytes (1024) and the base table 32 pairs of
        // 4-byte values (256).
        if (cacheOffset < 0 || baseOffset < 0 || cacheOffset + 1024 > dic.length || baseOffset + 256 > dic.length) {
            throw new IOException("File corrupted. HUFF record truncated");
        }
        for (int i = 0; i < 256; i++) {
            // Each entry packs the code length in its low 5 bits, a terminal flag in bit 0x80 and
            // a code value in its upper 24 bits. For example, length 3 with value 5 gives maxCode1
            // = (6 << 29) - 1 = 0xBFFFFFFF.
            long v = readInt(dic, cacheOffset + 4 * i) & 0xFFFFFFFFL;
            codeLength[i] = (int) (v & 0x1F);
            terminal[i] = (v & 0x80) != 0;
            maxCode1[i] = (((v >>> 8) + 1) << (32 - codeLength[i])) - 1;
        }
        for (int len = 1; len <= 32; len++) {
            // Each length has a (min, max) pair, shifted so the code sits at the top of 32 bits.
            minCode[len] = (readInt(dic, baseOffset + 8 * (len - 1)) & 0xFFFFFFFFL) << (32 - len);
            maxCode[len] = (((readInt(dic, baseOffset + 8 * (len - 1) + 4) & 0xFFFFFFFFL) + 1) << (32 - len)) - 1;
        }
        for (int i = 0; i < cdic.length; i++) {
            addPhrases(cdic[i]);
        }
    }

    private void addPhrases(byte[] cdic) throws IOException {
        if (cdic == null || cdic.length < 16 || readInt(cdic, 0) != CDIC_MAGIC) {
            throw new IOException("File corrupted. No CDIC record");
        }
        // This record's count is the smaller of 2 to the power of the field at 12 and the total at
        // 8 minus the phrases already read. With a total of 300 and 256 already read, a second
        // record adds 44.
        int count = Math.min(1 << readInt(cdic, 12), readInt(cdic, 8) - phrases.length);
        int first = phrases.length;
        // Math.max stops a negative count from shrinking the arrays when the total is already
        // reached.
        phrases = java.util.Arrays.copyOf(phrases, first + Math.max(count, 0));
        unpacked = java.util.Arrays.copyOf(unpacked, phrases.length);
        for (int i = 0; i < count; i++) {
            int offset = 16 + readShort(cdic, 16 + 2 * i);
            int header = readShort(cdic, offset);
            // The low 15 bits give the length, cut short at the record's end; the top bit marks a
            // phrase that is already plain.
            int length = Math.max(0, Math.min(header & 0x7FFF, cdic.length - offset - 2));
            phrases[first + i] = new byte[length];
            System.arraycopy(cdic, offset + 2, phrases[first + i], 0, length);
            unpacked[first + i] = (header & 0x8000) != 0;
        }
    }

    public boolean isFixedWidth() {
        return false;
    }

    public byte[] decode(byte[] data, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        unpack(data, length, out, 0);
        return out.toByteArray();
    }

    private void unpack(byte[] data, int length, ByteArrayOutputStream out, int depth) {
        long bitsLeft = (long) length * 8;
        int pos = 0;
        // x holds 64 bits from pos, and (x >>> n) is the 32-bit window not yet consumed. Once n
        // drops to 0 or below, the window moves 4 bytes on and n grows by 32.
        long x = read64(data, length, pos);
        int n = 32;
        while (true) {
            if (n <= 0) {
                pos += 4;
                x = read64(data, length, pos);
                n += 32;
            }
            long code = (x >>> n) & 0xFFFFFFFFL;
            int index = (int) (code >>> 24);
            int len = codeLength[index];
            long max = maxCode1[index];
            if (!terminal[index]) {
                // A non-terminal code is lengthened until it reaches the minimum code of its
                // length.
                while (len < 32 && code < minCode[len]) {
                    len++;
                }
                max = maxCode[len];
            }
            n -= len;
            bitsLeft -= len;
            // Running out of input bits, or a zero length, is how decoding normally ends.
            if (len == 0 || bitsLeft < 0) {
                return;
            }
            // For length 3 with max 0xBFFFFFFF, code 0xA0000000 gives index 0 and code 0x80000000
            // gives index 1.
            int r = (int) ((max - code) >>> (32 - len));
            // A bad index, or nesting deeper than 32 levels, quietly ends this level and keeps the
            // output so far.
            if (r < 0 || r >= phrases.length || depth > 32) {
                return;
            }
            if (!unpacked[r]) {
                ByteArrayOutputStream phrase = new ByteArrayOutputStream();
                unpack(phrases[r], phrases[r].length, phrase, depth + 1);
                phrases[r] = phrase.toByteArray();
                unpacked[r] = true;
            }
            out.write(phrases[r], 0, phrases[r].length);
        }
    }

    private static int readInt(byte[] b, int pos) {
        return pos + 4 <= b.length
                ? ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8) | (b[pos + 3] & 0xFF)
                : 0;
    }

    private static int readShort(byte[] b, int pos) {
        return pos + 2 <= b.length ? ((b[pos] & 0xFF) << 8) | (b[pos + 1] & 0xFF) : 0;
    }

    /**
     * Big-endian; bytes at or past length read as zero, so the window can run over the end.
     */
    private static long read64(byte[] b, int length, int pos) {
        long v = 0;
        for (int i = 0; i < 8; i++) {
            v = (v << 8) | (pos + i < length ? b[pos + i] & 0xFF : 0);
        }
        return v;
    }
}
