package com.amazon.kaf.kfx;

/**
 * NativeObject is an interface that provides basic common methods for an api
 * object.
 * 
 *
 */
public interface NativeObject {
	
	/**
	 * Returns the native handle that this object wraps.
	 */
	long getHandle();

	StyleEnums.ElementType2 getElementType();
	
	void refresh();
	
	void lock();
	
	void unlock();
	
	void validate();
	
	/**
	 * Dispose of document related assets
	 */
	void dispose();

}
