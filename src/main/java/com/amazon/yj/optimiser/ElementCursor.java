package com.amazon.yj.optimiser;

import com.amazon.yj.view.element.PositionedStyle;

import java.util.List;

/**
 * Provides a cursor based iteration across a list of positioned styles.
 *
 */
public class ElementCursor
{
	/**
	 * -1 marks an exhausted or empty cursor; otherwise it is the position of the last item
	 * returned.
	 */
	private int index;
	private PositionedStyle current;
	private final List<PositionedStyle> items;

	/**
	 * ElementCursor constructor.
	 * @param items list of PositionedStyle items
	 */
	public ElementCursor(final List<PositionedStyle> items) {
		this.items = items;

		// A null list and an empty list are treated alike, so next() returns null at once and
		// never touches the list.
		if (this.items == null || this.items.size() <= 0) {
			this.index = -1;
			this.current = null;
		} else {
			this.index = 0;
			this.current = this.items.get(this.index);
		}
	}

	/**
	 * Returns the item the cursor started at.
	 * @return the first item, or null if there are no items
	 */
	public PositionedStyle getCurrent() {
		// This always returns the first item, even after next() has advanced; it does not follow
		// the cursor.
		return this.current;
	}

	/**
	 * Advances to the "next" item in the provided list.
	 * @return the next item in the provided list, or null at the end
	 */
	public PositionedStyle next() {
		if (this.index == -1) {
			return null;
		}
		// Reaching the last item parks the cursor at -1, so every later call returns null without
		// another bounds check.
		if (this.index == this.items.size() - 1) {
			this.index = -1;
			return null;
		}

		this.index++;
		return this.items.get(this.index);
	}
}
