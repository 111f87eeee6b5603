package com.amazon.kaf.kfx;

/** <p>
 * Represents an extent within a containing SyncOperationApi object
 * </p>
 */
public interface SyncOperationContextApi {

	/**
	 * dispose is the only member this interface declares.
	 */
	void dispose();

}
