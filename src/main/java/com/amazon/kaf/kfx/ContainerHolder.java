package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * A ContainerHolder provides and interface for a page that wraps a container.
 * </p>
 */
public interface ContainerHolder extends Page {
	
	/**
	 * Links the style node to the wrapped container, and may throw KafException.
	 */
	void setStyleNode(final StyleNode node) throws KafException;
	
	StyleNode getStyleNode();

}
