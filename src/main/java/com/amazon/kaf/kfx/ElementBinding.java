package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/**
 *
 * ElementBinding wraps up access to a document element and it's page sequence. 
 * 
 */
public interface ElementBinding {
	
	/**
	 * Set the page sequence
	 * @param seq
	 * @throws KafException
	 */
	void setSequence(final PageSequence seq) throws KafException;
	
	/**
	 * Get the page sequence
	 * @return
	 */
	PageSequence getSequence();
	
	/**
	 * Set the value associated with this element
	 * @param val
	 * @throws KafException
	 */
	void setValue(final PropertyValueApi val) throws KafException;
	
	/**
	 * Check if the values matche against this bindings values
	 * @param property
	 * @param val
	 * @return
	 */
	boolean matches(final KafRegistry property, final PropertyValueApi val);
	
	/**
	 * Unbind from a property.
	 * @param property
	 */
	void unbind(final KafRegistry property);
	
	/**
	 * Get the first value we are bound to for a property
	 * @param property
	 * @return
	 */
	PropertyValueApi getBound(final KafRegistry property);
	
	/**
	 * Get the page assoicated with this element
	 * @return
	 */
	Page getPage();
	
	/**
	 * Dispose
	 */
	void dispose();
}
