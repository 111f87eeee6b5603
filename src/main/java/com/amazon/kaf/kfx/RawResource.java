package com.amazon.kaf.kfx;

/** <p>
 * A RawResource represents data within a binary container.
 * </p>
 */
public interface RawResource {
	
}
