package com.amazon.kaf.kfx;

/** <p>
 * A SyncActionApi represents data within a binary container.
 * </p>
 */
public interface SyncActionApi {

	/**
	 * dispose is the only member this interface declares.
	 */
	void dispose();
	
}
