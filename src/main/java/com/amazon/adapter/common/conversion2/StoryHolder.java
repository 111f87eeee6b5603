/*
 * Pairs a story's root content node with the StoryContext that created it; both are fixed at
 * construction.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.reflow.layout.ContentNode;

public class StoryHolder {
	private final ContentNode root;
	private final StoryContext owner;

	public StoryHolder(StoryContext owner, ContentNode root) {
		this.root = root;
		this.owner = owner;
	}
	
	public ContentNode getRoot() {
		return this.root;
	}
	
	public StoryContext getOwner() {
		return this.owner;
	}
}
