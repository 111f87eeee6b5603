package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * A ChildListContainer is a container using list style children.
 * </p>
 */
public interface ChildListContainer extends Page {

	/**
	 * Adds a property list as a child, and may throw KafException.
	 */
	void add(PropertyListApi child) throws KafException;
	
	void remove(PropertyListApi child) throws KafException;
}
