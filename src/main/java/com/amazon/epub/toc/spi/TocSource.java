/*
 * Contract for parsers that load a navigation file by name and expose the resulting tree.
 */
package com.amazon.epub.toc.spi;

import com.amazon.converter.epub.guide.tree.api.NavNodeList;
import com.amazon.error.CheckedLoggingException;

public interface TocSource {
	
	public NavNodeList getToc();
	
	public void load(String filename) throws CheckedLoggingException;
}
