package com.amazon.gif;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Validates the block-level structure of GIF87a/GIF89a images and simulates
 * the LZW decode of every image frame, tracking the virtual stack pointer of
 * CxImage's LZW decoder. A frame whose prefix chain has not terminated when
 * the pointer reaches its bound is reported as malicious; truncated or
 * structurally broken input is reported as safe.
 */
public final class GifValidator {

    private static final byte[] SIGNATURE = {'G', 'I', 'F', '8'};
    private static final int SIGNATURE_LENGTH = SIGNATURE.length;

    private static final int HEADER_LENGTH = 6;        // "GIF8" + "7a"/"9a"
    private static final int LOGICAL_SCREEN_LENGTH = 7; // dimensions, flags, bg color, aspect
    private static final int IMAGE_DESCRIPTOR_LENGTH = 9; // position, dimensions, flags
    private static final int RGB_BYTES_PER_COLOR = 3;

    private static final int EXTENSION_INTRODUCER = 0x21; // '!'
    private static final int IMAGE_SEPARATOR = 0x2C;      // ','
    private static final int TRAILER = 0x3B;              // ';'

    private static final int GLOBAL_COLOR_TABLE_FLAG = 0x80;
    private static final int COLOR_TABLE_SIZE_MASK = 0x07;

    private static final int MAX_CODE_TABLE_SIZE = 4095;
    private static final int MAX_CODE_BITS = 12;
    private static final int MIN_CODE_BITS = 2;
    private static final int LZW_BASE_BITS = 9;
    // Bound on the virtual stack pointer of the simulated decode.
    private static final int MAX_STACK_DEPTH = MAX_CODE_TABLE_SIZE - 1;

    /**
     * Identity of this instance is a signal: validateImageFrame returns it only on truncation, and
     * validateBlocks compares by reference to stop parsing.
     */
    private static final GifValidationResult SAFE_RESULT = GifValidationResult.safe();

    private GifValidator() {
        // Static utility class; no instances.
    }

    /**
     * Checks whether the given raw bytes start with the GIF signature.
     *
     * @param data GIF file contents
     * @return true if the data starts with "GIF8"
     */
    public static boolean hasSignature(byte[] data) {
        if (data == null || data.length < SIGNATURE_LENGTH) {
            return false;
        }
        for (int i = 0; i < SIGNATURE_LENGTH; i++) {
            if (data[i] != SIGNATURE[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a whole file and validates it. A file without the GIF signature
     * is reported as SAFE.
     *
     * @param file GIF file to examine
     * @return MALICIOUS when the simulated LZW stack exceeds its bound,
     *         SAFE otherwise
     * @throws IOException if the file cannot be read
     */
    public static GifValidationResult validateFile(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        return validate(data);
    }

    /**
     * Validates the block-level structure of a GIF byte stream.
     *
     * @param data GIF file contents
     * @return MALICIOUS when the simulated LZW stack exceeds its bound,
     *         SAFE otherwise
     */
    public static GifValidationResult validate(byte[] data) {
        if (!hasSignature(data)) {
            // Not a GIF at all: not this format's concern, report safe.
            return GifValidationResult.safe();
        }
        return validateBlocks(data);
    }

    private static GifValidationResult validateBlocks(byte[] data) {
        ByteReader reader = new ByteReader(data);

        if (!reader.skipBytes(HEADER_LENGTH)) {
            return GifValidationResult.safe();
        }

        // Logical Screen Descriptor: 7 bytes, then an optional global color table.
        int lsdStart = reader.getPosition();
        if (!reader.skipBytes(LOGICAL_SCREEN_LENGTH)) {
            return GifValidationResult.safe();
        }
        // Packed fields follow the 2-byte width and height.
        int packedFields = data[lsdStart + 4] & 0xFF;
        if ((packedFields & GLOBAL_COLOR_TABLE_FLAG) != 0) {
            if (!reader.skipBytes(colorTableSize(packedFields))) {
                return GifValidationResult.safe();
            }
        }

        int imageCount = 0;
        while (reader.hasRemaining()) {
            int introducer = reader.readUnsignedByte();
            // -1 from readUnsignedByte means end of data; a missing trailer is treated like a
            // normal end.
            if (introducer == TRAILER || introducer < 0) {
                break;
            }
            if (introducer == EXTENSION_INTRODUCER) {
                int label = reader.readUnsignedByte();
                if (label < 0 || !skipSubBlocks(reader)) {
                    return GifValidationResult.safe();
                }
            } else if (introducer == IMAGE_SEPARATOR) {
                GifValidationResult imageResult = validateImageFrame(reader, imageCount);
                if (imageResult.isMalicious()) {
                    return imageResult;
                }
                // Reference comparison, not equals: only a truncated frame returns this shared
                // instance, and parsing stops there.
                if (imageResult == SAFE_RESULT) {
                    return GifValidationResult.safe();
                }
                imageCount++;
            } else {
                // Unknown introducer: structure is off, stop structural parsing.
                return GifValidationResult.safe();
            }
        }
        return GifValidationResult.safe();
    }

    /**
     * Validates one image descriptor: skips a local color table, reads the
     * sub-block chain and simulates the LZW decode of its concatenated data.
     *
     * @return the shared SAFE_RESULT when the frame is truncated, which stops
     *         structural parsing; a fresh SAFE result when the decode ended
     *         without overflow; MALICIOUS when the simulated stack exceeds
     *         its bound
     */
    private static GifValidationResult validateImageFrame(ByteReader reader, int imageIndex) {
        int descriptorStart = reader.getPosition();
        if (!reader.skipBytes(IMAGE_DESCRIPTOR_LENGTH)) {
            return SAFE_RESULT;
        }
        // The packed byte is the last of the 9 descriptor bytes; bit 0x80 flags a local color
        // table with the same size encoding as the global one.
        int packedFields = reader.peekUnsignedByte(descriptorStart + IMAGE_DESCRIPTOR_LENGTH - 1);
        if ((packedFields & GLOBAL_COLOR_TABLE_FLAG) != 0) {
            if (!reader.skipBytes(colorTableSize(packedFields))) {
                return SAFE_RESULT;
            }
        }

        // LZW Minimum Code Size, then the sub-block chain.
        int minCodeSize = reader.readUnsignedByte();
        if (minCodeSize < 0) {
            return SAFE_RESULT;
        }
        byte[] compressed = readSubBlocks(reader);
        if (compressed == null) {
            return SAFE_RESULT;
        }

        return decodeLzw(minCodeSize, compressed, imageIndex);
    }

    /**
     * Reads sub-blocks until the block terminator; returns their concatenated
     * payload or null on truncation.
     */
    private static byte[] readSubBlocks(ByteReader reader) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        while (true) {
            int blockSize = reader.readUnsignedByte();
            if (blockSize < 0) {
                return null;
            }
            if (blockSize == 0x00) {
                return payload.toByteArray();
            }
            byte[] block = reader.readBytes(blockSize);
            if (block == null) {
                return null;
            }
            payload.write(block, 0, block.length);
        }
    }

    /**
     * Skips sub-blocks until the block terminator; returns false on truncation.
     */
    private static boolean skipSubBlocks(ByteReader reader) {
        while (true) {
            int blockSize = reader.readUnsignedByte();
            if (blockSize < 0) {
                return false;
            }
            if (blockSize == 0x00) {
                return true;
            }
            if (!reader.skipBytes(blockSize)) {
                return false;
            }
        }
    }

    private static int colorTableSize(int packedFields) {
        // A color table of size 2^(N+1) entries with 3 bytes per entry.
        int entries = 1 << ((packedFields & COLOR_TABLE_SIZE_MASK) + 1);
        return entries * RGB_BYTES_PER_COLOR;
    }

    /**
     * Simulates the LZW decode of one frame, counting the virtual stack
     * pointer while a code is expanded through its prefix chain.
     *
     * @return MALICIOUS when the virtual stack pointer reaches its bound
     *         before the prefix chain terminates or the chain leaves the
     *         code table, SAFE otherwise
     */
    private static GifValidationResult decodeLzw(int minCodeSize, byte[] compressed,
                                                 int imageIndex) {
        // Code sizes outside 2..9 are not simulated and count as safe.
        if (minCodeSize < MIN_CODE_BITS || minCodeSize > LZW_BASE_BITS) {
            return GifValidationResult.safe();
        }

        // For minCodeSize 8: codes start 9 bits wide, clear is 256, end is 257, the first new code
        // is 258, and the width grows at 512.
        int bitsNeeded = minCodeSize + 1;
        int codeLimit = 1 << bitsNeeded;
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        int firstFreeCode = endCode + 1;
        int nextCode = endCode + 1;
        int oldCode = 0;

        // Indexed by code up to 4095; entries never written stay 0, which ends a chain at a root
        // code.
        int[] prefix = new int[MAX_CODE_TABLE_SIZE + 1];

        BitReader bits = new BitReader(compressed);
        int code = bits.readBits(bitsNeeded);

        while (code != endCode && code >= 0) {
            if (code == clearCode) {
                // Reset the table, then skip repeated clear codes.
                bitsNeeded = minCodeSize + 1;
                nextCode = endCode + 1;
                codeLimit = 1 << bitsNeeded;
                do {
                    code = bits.readBits(bitsNeeded);
                } while (code == clearCode);
                if (code == endCode || code < 0) {
                    break;
                }
                // The first code after a clear has no predecessor; a code that is not yet defined
                // falls back to 0.
                oldCode = (code >= nextCode) ? 0 : code;
            } else {
                int codeChainLength = 0;
                int current = code;
                // A code equal to or beyond nextCode is expanded through oldCode, costing one
                // extra stack slot as the decoder writes the repeated first character.
                if (current >= nextCode) {
                    // Code not yet in the table (kwKwK): expand the old code.
                    current = oldCode;
                    if (codeChainLength >= MAX_STACK_DEPTH) {
                        return lzwOverflow(GifValidationResult.ReasonCode.HEAP_OVERFLOW_KWKWK,
                                imageIndex, codeChainLength);
                    }
                    codeChainLength++;
                }
                // Prefix-chain unwind down to a root code.
                while (current >= firstFreeCode) {
                    // The bound is checked before each step, so a chain reaching 4094 links fails
                    // even if it would terminate at the next one.
                    if (codeChainLength >= MAX_STACK_DEPTH) {
                        return lzwOverflow(GifValidationResult.ReasonCode.HEAP_OVERFLOW_PREFIX_CHAIN,
                                imageIndex, codeChainLength);
                    }
                    codeChainLength++;
                    current = prefix[current];
                    // A prefix beyond the table would read outside the decoder's tables and is
                    // reported as an overflow.
                    if (current < 0 || current > MAX_CODE_TABLE_SIZE) {
                        return lzwOverflow(GifValidationResult.ReasonCode.HEAP_OVERFLOW_PREFIX_CHAIN,
                                imageIndex, codeChainLength);
                    }
                }
                // One more slot for the root character itself.
                codeChainLength++;

                // Register the new phrase when the table is not yet full.
                if (nextCode < codeLimit) {
                    prefix[nextCode] = oldCode;
                    nextCode++;
                    oldCode = code;
                }
                // Widen the codes once the current width is used up.
                if (nextCode >= codeLimit && bitsNeeded < MAX_CODE_BITS) {
                    codeLimit <<= 1;
                    bitsNeeded++;
                }
            }
            code = bits.readBits(bitsNeeded);
        }
        return GifValidationResult.safe();
    }

    private static GifValidationResult lzwOverflow(GifValidationResult.ReasonCode reason,
                                                   int imageIndex, int streamPointer) {
        return GifValidationResult.malicious(
                reason,
                "CxImage LZW stack overflow in image frame " + imageIndex
                        + ": virtual stack pointer reached " + streamPointer
                        + " (bound " + MAX_STACK_DEPTH + ") while the prefix chain had not terminated");
    }

    /** Minimal byte cursor over a buffer with EOF-safe reads. */
    private static final class ByteReader {
        private final byte[] data;
        private int position;

        ByteReader(byte[] data) {
            this.data = data;
        }

        int getPosition() {
            return position;
        }

        boolean hasRemaining() {
            return position < data.length;
        }

        /** @return next byte as 0..255, or -1 at end of data. */
        int readUnsignedByte() {
            if (position >= data.length) {
                return -1;
            }
            return data[position++] & 0xFF;
        }

        int peekUnsignedByte(int index) {
            // No bounds check; callers pass only offsets already covered by a successful
            // skipBytes.
            return data[index] & 0xFF;
        }

        /** @return the next length bytes, or null if the data is truncated. */
        byte[] readBytes(int length) {
            // Sum compared in int; lengths here come from single bytes or small tables, so it
            // cannot overflow.
            if (length < 0 || position + length > data.length) {
                return null;
            }
            byte[] result = new byte[length];
            System.arraycopy(data, position, result, 0, length);
            position += length;
            return result;
        }

        boolean skipBytes(int length) {
            if (length < 0 || position + length > data.length) {
                return false;
            }
            position += length;
            return true;
        }
    }

    /** LSB-first bit reader, matching the GIF LZW code packing. */
    private static final class BitReader {
        private final byte[] data;
        private final long bitLength;
        private long bitPosition;

        BitReader(byte[] data) {
            this.data = data;
            this.bitLength = data.length * 8L;
        }

        /** @return the next count bits, or -1 once the data is exhausted. */
        int readBits(int count) {
            // A partial final code is discarded and ends decoding as if the data ran out.
            if (bitPosition + count > bitLength) {
                return -1;
            }
            int value = 0;
            for (int i = 0; i < count; i++) {
                long position = bitPosition + i;
                int currentByte = data[(int) (position >>> 3)] & 0xFF;
                int bit = (currentByte >>> (int) (position & 7)) & 1;
                // Bit i of the code comes from the next stream bit, low bit first within each
                // byte.
                value |= bit << i;
            }
            bitPosition += count;
            return value;
        }
    }
}
