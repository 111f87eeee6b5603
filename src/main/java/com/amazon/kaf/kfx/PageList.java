/*
 * Ordered pages addressed by long index; placePage, removeChild and getChildren forward to
 * insertPage, removePageAt and getPages.
 */
package com.amazon.kaf.kfx;

import java.util.List;

public interface PageList {

	void insertPage(Page i, long index);

	default void placePage(Page i, long index) { insertPage(i, index); }

	void addPage(Page buffer);

	void removePageAt(long pageNum);

	default void removeChild(long pageNum) { removePageAt(pageNum); }

	List<Page> getPages();

	default List<Page> getChildren() { return getPages(); }

}
