package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * A ImageContainerApi provides and interface for a page that wraps a container.
 * </p>
 */
public interface ImageContainerApi extends Page {
	
	/**
	 * Links the style node to the wrapped container, and may throw KafException.
	 */
	void setResource(final ResourceApi node) throws KafException;

	/**
	 * setStyleNode and getStyleNode only call setResource and getResource, so both name pairs
	 * reach one link.
	 */
	default void setStyleNode(final ResourceApi node) throws KafException { setResource(node); }
	
	ResourceApi getResource();

	default ResourceApi getStyleNode() { return getResource(); }

}
