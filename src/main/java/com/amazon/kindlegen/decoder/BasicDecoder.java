package com.amazon.kindlegen.decoder;

/**
 * Text stored without compression (compression type 1): the record is the text, and the reader
 * drops what follows it (Book cuts the multibyte entry of a UTF-8 record itself).
 */
public class BasicDecoder implements TextDecoder {

    public boolean isFixedWidth() {
        return true;
    }

    public byte[] decode(byte[] data, int length) {
        // Returns data itself whatever length is; the reader cuts off the trailing bytes.
        return data;
    }
}
