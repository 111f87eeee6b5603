package com.amazon.kaf.kfx;

/** <p>
 * Represents an extent within a containing BinaryData object
 * </p>
 */
public interface DataPart {

}
