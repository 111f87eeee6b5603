package com.amazon.kaf.kfx;

/**
 * A NativeHandle is a wrapper for a native handle.
 * 
 */
public interface NativeHandle {
	
	/**
	 * The handle is a raw long, with no type of its own.
	 */
	long getHandle();
	
	/**
	 * Dispose of document assets
	 */
	void dispose();
	
}
