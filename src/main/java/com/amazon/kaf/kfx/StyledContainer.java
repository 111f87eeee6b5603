package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

/** <p>
 * StyledContainer provides an interface for a container that has a linked style node. 
 * </p>
 */
public interface StyledContainer extends Page {
	
	/**
	 * Links this container to a style node, and may throw KafException.
	 */
	void setStyleNode(final ResourceApi node) throws KafException;
	
	ResourceApi getStyleNode();
	
	InteractiveElementApi getTarget();
	
	void setTarget(final InteractiveElementApi target) throws KafException;
	
	InteractiveTarget getInteractive();
	
	void setInteractive(final InteractiveTarget target) throws KafException;
	
	StyledContainer getParentContainer();
	
	/**
	 * Sets the enclosing styled container, and may throw KafException.
	 */
	void setParentContainer(final StyledContainer parent) throws KafException;
	
	void setName(String name) throws KafException;

	String getName();

}
