package com.amazon.kaf.kfx;

/** <p>
 * An element that can own a ListItemContainerApi
 * </p>
 */
public interface ListContainerApi extends Page {

	/**
	 * Gives the style container owned by this page.
	 */
	ListItemContainerApi createListItem();

	/**
	 * getStyleContainer only calls createListItem and returns its result unchanged.
	 */
	default ListItemContainerApi getStyleContainer() { return createListItem(); }
}
