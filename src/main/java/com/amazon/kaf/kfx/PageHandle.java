/*
 * Handle to a Page that reports whether it is closed, active or loaded and is released with
 * dispose.
 */
package com.amazon.kaf.kfx;

public interface PageHandle {
	boolean isClosed();

	void dispose();

	Page getPage();

	boolean isActive();

	boolean isLoaded();
}
