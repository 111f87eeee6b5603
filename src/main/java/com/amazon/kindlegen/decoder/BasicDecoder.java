package com.amazon.kindlegen.decoder;

import java.util.Arrays;

/**
 * Text stored without compression (compression type 1).
 */
public class BasicDecoder implements TextDecoder {

    public boolean isFixedWidth() {
        return true;
    }

    public byte[] decode(byte[] data, int length) {
        return Arrays.copyOf(data, length);
    }
}
