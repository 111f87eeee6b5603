package com.amazon.kaf.kfx;

/** <p>
 * An element that can own a StyleContainer
 * </p>
 */
public interface OwnerContainer extends Page {

	/**
	 * Gives the style container owned by this page.
	 */
	ListItemContainerApi getStyleContainer();
}
