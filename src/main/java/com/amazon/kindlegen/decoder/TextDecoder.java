package com.amazon.kindlegen.decoder;

/**
 * Uncompresses the text of one MOBI text record.
 */
public interface TextDecoder {

    /**
     * True when every record holds the same amount of text, so the page of an offset can be
     * computed; false when a table must be read.
     */
    boolean isFixedWidth();

    /**
     * Uncompresses the first length bytes of data.
     */
    byte[] decode(byte[] data, int length);
}
