package com.amazon.epub.toc.spi;

import com.amazon.reader.book.navigation.shape.api.ShapeList;
import com.amazon.error.CheckedLoggingException;

/**
 * A PageListSource loads a page list from a file into a ShapeList object.
 */
public interface PageListSource {
	
	/**
	 * Loads a page list from the given filename.
	 */
	public void load(String filename) throws CheckedLoggingException;
	
	/**
	 * Returns the parsed page list.
	 */
    public ShapeList getPageList();
}
