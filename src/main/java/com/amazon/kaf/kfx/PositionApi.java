package com.amazon.kaf.kfx;

/**
 * `PositionApi` is a location made of an id and an offset.
 * 
 */
public interface PositionApi {

	/**
	 * The id together with the offset makes the whole position.
	 */
	long getPositionId();

	default long getId() { return getPositionId(); }

	default long getPosition() { return getPositionId(); }
	
	OffsetType getOffset();

	void dispose();
}
