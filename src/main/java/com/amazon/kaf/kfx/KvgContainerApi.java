package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * A KvgContainerApi is a container using list style children.
 * </p>
 */
public interface KvgContainerApi extends Page {

	/**
	 * Adds a property list as a child, and may throw KafException.
	 */
	void addShape(PropertyListApi child) throws KafException;

	/**
	 * add is overloaded: a PropertyListApi goes to addShape and a Page to setParent. A bare null
	 * argument needs a cast to pick one.
	 */
	default void add(PropertyListApi child) throws KafException { addShape(child); }
	
	void removeShape(PropertyListApi child) throws KafException;

	/**
	 * remove takes only a PropertyListApi and calls removeShape.
	 */
	default void remove(PropertyListApi child) throws KafException { removeShape(child); }

	/** Appends a nested container (Page.setParent adds the page given as a child). */
	default void add(Page child) throws KafException { setParent(child); }
}
