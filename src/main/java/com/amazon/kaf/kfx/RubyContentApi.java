/*
 * Declares an indexed set of pages: appendRubyContainer returns an int index for a page,
 * getRubyContainerById maps an int index back to a Page, and getRubyName returns a long that the
 * size and getNextId defaults both return.
 */
package com.amazon.kaf.kfx;

/**
 * RubyContentApi is class that keeps track of the index of a page relative to it's
 * parent container.
 * 
 */
public interface RubyContentApi extends NativeObject {

	long getRubyName();

	default long size() { return getRubyName(); }

	default long getNextId() { return getRubyName(); }
	
	int appendRubyContainer(final Page page);

	default int indexOf(final Page page) { return appendRubyContainer(page); }
	
	/**
	 * The create flag is passed through unchanged by both indexOf and addPage.
	 */
	int appendRubyContainer(final Page parent, final boolean create);

	default int indexOf(final Page parent, final boolean create) { return appendRubyContainer(parent, create); }

	default int addPage(final Page parent, final boolean create) { return appendRubyContainer(parent, create); }
	
	Page getRubyContainerById(final int index);

	default Page pageAt(final int index) { return getRubyContainerById(index); }

	default Page getRubyEntry(final int index) { return getRubyContainerById(index); }

}
