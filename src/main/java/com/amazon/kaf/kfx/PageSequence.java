/*
 * Native ordered list of pages, addressed by long index for insert, get and remove, and viewable
 * as a List or a PageList.
 */
package com.amazon.kaf.kfx;

import com.amazon.kaf.error.KafException;

import java.util.List;

/**
 * A PageSequence is a native list of pages.
 * 
 */
public interface PageSequence extends NativeObject {
	
	void add(final Page page) throws KafException;
	
	void insert(final Page page, final long index) throws KafException;
	
	Page get(final long index);
	
	List<Page> getPages();

	PageList getPageList();
	
	void remove(final long index);
	
}
