package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * PropertyContainer wraps up access to a property container.   
 * 
 */
public interface PropertyContainer extends NativeObject {
	
	/**
	 * Set a property on this container
	 * @param property
	 * @param val
	 * @throws KafException
	 */
	void putProperty(KafRegistry property, PropertyValueApi val) throws KafException;
	
	/**
	 * Get the property value if set.
	 * @param property
	 * @return
	 */
	PropertyValueApi getProperty(KafRegistry property);
	
	/**
	 * Remove the property
	 * @param property
	 */
	void removeProperty(KafRegistry property);
	
	/**
	 * List of property names set
	 * @return
	 */
	List<KafRegistry> getPropertyNames();
	
	/**
	 * Get the symbol associated with this container
	 * @return
	 */
	String getTag();
	
}
