package com.amazon.kaf.kfx;

/**
 * A NativeResource is a wrapper for a native handle.
 * 
 */
public interface NativeResource {
	
	long getHandle();
	
	/**
	 * Dispose of document assets
	 */
	void dispose();
	
}
