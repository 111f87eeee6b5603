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

	long getId();

	StyleEnums.ElementType2 getElementType();

	void register();

	void markAsDirty();

	void markAsDeleted();

	void markAsClean();
	
	default void refresh() { register(); }
	
	default void lock() { markAsDirty(); }
	
	default void unlock() { markAsDeleted(); }
	
	default void validate() { markAsClean(); }
	
	/**
	 * Dispose of document related assets
	 */
	void dispose();

}
