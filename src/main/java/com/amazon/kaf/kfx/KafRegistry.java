package com.amazon.kaf.kfx;

import com.amazon.kaf.jni.adapters.PropertyNameExt;

/**
 * Registry the defines the binding between a property and the corresponding
 * property name.
 * 
 * 
 */
public interface KafRegistry {

	String getName();
	
	KfxProperty getProperty();
	
	/**
	 * A numeric id, kept apart from the position given by getIndex.
	 */
	long getId();

	PropertyNameExt getNameExt();
	
	String getSymbolName();
	
	String getDisplayName();
	
	/**
	 * The value that is used when the property is not set.
	 */
	PropertyValueApi getDefaultValue();
	
	long getIndex();
}
