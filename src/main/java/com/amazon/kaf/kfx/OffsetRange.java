package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * OffsetRange is a start and end offset with a property list.
 * </p>
 *
 */
public interface OffsetRange {

	OffsetType getStart();

	OffsetType getEnd();
	
	/**
	 * Sets a property on the list that is attached to this range.
	 */
	void set(final KafRegistry prop, final PropertyValueApi val) throws KafException;
	
	PropertyListApi getList();
	
}
