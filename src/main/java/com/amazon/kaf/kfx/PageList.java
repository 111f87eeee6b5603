package com.amazon.kaf.kfx;

import java.util.List;

/**
 * Ordered list of pages that can be placed, added or removed by index.
 */
public interface PageList {

	/**
	 * Places a page at the given index.
	 */
	void placePage(Page i, long index);

	void addPage(Page buffer);

	void removePageAt(long pageNum);

	List<Page> getPages();

}
