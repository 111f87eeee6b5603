/*
 * Declares an image's size, transparency and decode state, and a validity check.
 */
package com.amazon.image.decode;

/*
 * Represents an image
 */
public interface Frame {
	public int getWidth();

	public int getHeight();

	public boolean isTransparent();

	public boolean isDecoded();

	public boolean isValid() throws OutOfMemoryError;
}
