package com.amazon.kaf.kfx;

/** <p>
 * SyncOperationApi represents data within a binary container.
 * </p>
 *
 */
public interface SyncOperationApi {

    /**
     * Returns the data as a byte array.
     */
	byte[] getPayload();

	/**
	 * getBytes returns getPayload(), the same array.
	 */
	default byte[] getBytes() { return getPayload(); }

	void dispose();

}
