package com.amazon.kaf.values;

import com.amazon.kaf.impl.ContentElementImpl;
import com.amazon.kaf.kfx.Page;

/**
 * One item of a container's content at an index: either a character code or an embedded
 * container (the content element of impl, under the name the object factory uses).
 */
public class IndexedValue extends ContentElementImpl {

	/**
	 * Both constructors take the offset first. The second argument chooses between a character
	 * code and a Page.
	 */
	public IndexedValue(int offset, int code) {
		super(offset, code);
	}

	public IndexedValue(int offset, Page page) {
		super(offset, page);
	}
}
