package com.amazon.archive.meta;

/**
 * Compares two byte arrays.
 */
public interface ByteComparator {

	public int compare(byte[] aKey, byte[] aHeader);
}
