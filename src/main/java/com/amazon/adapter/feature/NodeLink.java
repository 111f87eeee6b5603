/*
 * Holds a link from a source styled node to a target node, with an index and a reversed flag. Its
 * fields are final and only code in the same package can construct one.
 */
package com.amazon.adapter.feature;

import com.amazon.adapter.html.style.StyledNode;

public class NodeLink {
	private final boolean reversed;
	private final StyledNode source;
	private final StyledNode target;

	private final int index;

	public StyledNode getTarget() {
		return target;
	}

	public int getIndex() {
		return index;
	}

	public boolean isReversed() {
		return reversed;
	}

	public StyledNode getSource() {
		return source;
	}

	/**
	 * Create link of nodes
	 */
	NodeLink(StyledNode source, boolean reversed, int index, StyledNode target) {
		this.source = source;
		this.reversed = reversed;
		this.index = index;
		this.target = target;
	}
}
