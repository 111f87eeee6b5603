package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/** 
 *
 * EmbeddedFontApi wraps up access to a property container.   
 * 
 */
public interface EmbeddedFontApi extends Entity {
	
	/**
	 * Set a property on this container
	 * @param property
	 * @param val
	 * @throws KafException
	 */
	void setProperty(KafRegistry property, PropertyValueApi val) throws KafException;

	/**
	 * putProperty is setProperty under another name and throws the same KafException.
	 */
	default void putProperty(KafRegistry property, PropertyValueApi val) throws KafException { setProperty(property, val); }
	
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
	String getAbsolutePath();

	/**
	 * getTag returns the same string as getAbsolutePath, so the tag and the container's symbol are
	 * one value.
	 */
	default String getTag() { return getAbsolutePath(); }

	/**
	 * Registers a newly made font with its book.
	 */
	default void initializeFont() { register(); }
	
}
