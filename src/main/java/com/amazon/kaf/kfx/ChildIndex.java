package com.amazon.kaf.kfx;

/**
 * ChildIndex is class that keeps track of the index of a page relative to it's
 * parent container.
 * 
 */
public interface ChildIndex extends NativeObject {

	long size();
	
	int indexOf(final Page page);
	
	/**
	 * With create set to true, an index may be made for a parent that is not yet indexed.
	 */
	int indexOf(final Page parent, final boolean create);
	
	Page pageAt(final int index);

}
