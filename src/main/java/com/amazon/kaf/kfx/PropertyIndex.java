package com.amazon.kaf.kfx;

import java.util.List;

/**
 * PropertyIndex is a native collection of indexed property symbols.
 * 
 */
public interface PropertyIndex extends NativeObject {
	
	/**
	 * True only when the property is there and holds this value.
	 */
	boolean contains(final KafRegistry prop, final PropertyValueApi val);
	
	PropertyValueApi get(final KafRegistry prop);
	
	List<KafRegistry> keys();

}
