package com.amazon.B.d.e.elements;

import com.amazon.reflow.layout.ContentNode;

import lombok.NonNull;

/**
 * Object to just hold the reference of the {@link ContentNode}
 */
@SuppressWarnings("WeakerAccess")
class StoryLineHolder {

	/**
	 * Null until set, and again after clear().
	 */
	private ContentNode storyLine;

	/**
	 * Create object with reference pointed to null
	 */
	public StoryLineHolder() {
		storyLine = null;
	}

	/**
	 * Get the reference of the {@link ContentNode} if already set otherwise null
	 * @return reference of the {@link ContentNode} if already set otherwise null
	 */
	public ContentNode getStoryLine(){
		return this.storyLine;
	}

	/**
	 * Point the reference of the {@link ContentNode}
	 *
	 * @param aStoryLine reference of the {@link ContentNode}
	 */
	public void setStoryLine(@NonNull final ContentNode aStoryLine){
		// Holds one reference at a time; a later set replaces the earlier one.
		this.storyLine = aStoryLine;
	}

	/**
	 * Unassign the stored reference of the {@link ContentNode}
	 */
	public void clear(){
		this.storyLine = null;
	}
}
