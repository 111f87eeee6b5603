/*
 * Declares a property collection keyed by KafRegistry with a boolean setProperty, getProperty and
 * the list of keys present; contains forwards to setProperty, so it goes through the same call as
 * a write.
 */
package com.amazon.kaf.kfx;

import java.util.List;

/**
 * StyleApi is a native collection of indexed property symbols.
 * 
 */
public interface StyleApi extends NativeObject {
	
	boolean setProperty(final KafRegistry prop, final PropertyValueApi val);

	default boolean contains(final KafRegistry prop, final PropertyValueApi val) { return setProperty(prop, val); }
	
	PropertyValueApi getProperty(final KafRegistry prop);

	default PropertyValueApi get(final KafRegistry prop) { return getProperty(prop); }
	
	List<KafRegistry> getPropertyNames();

	default List<KafRegistry> keys() { return getPropertyNames(); }

}
