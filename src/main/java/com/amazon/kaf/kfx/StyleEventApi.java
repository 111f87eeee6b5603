package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * StyleEventApi is a start and end offset with a property list.
 * </p>
 *
 */
public interface StyleEventApi {

	OffsetType getOffset();

	/**
	 * getStart returns getOffset().
	 */
	default OffsetType getStart() { return getOffset(); }

	OffsetType getLength();

	/**
	 * getEnd returns getLength(), so both give the same OffsetType.
	 */
	default OffsetType getEnd() { return getLength(); }
	
	/**
	 * Sets a property on the list that is attached to this range.
	 */
	void setProperty(final KafRegistry prop, final PropertyValueApi val) throws KafException;

	/**
	 * set forwards to setProperty and can throw KafException.
	 */
	default void set(final KafRegistry prop, final PropertyValueApi val) throws KafException { setProperty(prop, val); }
	
	PropertyListApi getProperties();

	default PropertyListApi getList() { return getProperties(); }

	void dispose();
	
}
