package com.amazon.kaf.kfx;

/** <p>
 * BinaryData represents data within a binary container.
 * </p>
 *
 */
public interface BinaryData {

    /**
     * Returns the data as a byte array.
     */
    byte[] getBytes();

}
