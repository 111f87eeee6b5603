/*
 * Caches copies of TagStack objects in a fixed-size ring so that findTag can return a stack
 * covering a given position. push stores a copy only when the current top entry does not already
 * cover the position, and wraps to slot 0 when the array is full. depth counts filled slots up to
 * the capacity. findTag searches newest to oldest: from topIndex down to 0, then, once the ring is
 * full, from the array end down to just above topIndex.
 */
package com.g.a.layout;

import com.app.core.log.Logger2;
import com.norronex.parser.TagStack;

public class TagStackCache {
	private TagStack tags[];
	private int topIndex;
	private int depth;		// size of the stack 0..MAX
	
	public TagStackCache(int size) {
		tags = new TagStack[size];
		clear();
	}

	public int size() {
		return depth;
	}
	
	public void clear() {
		depth = 0;
		topIndex = -1;
	}

	/**
	 * Asserts that info is non-null and covers position.
	 */
	public void push(TagStack info, int position) {
		Logger2.assertTrue((info != null && info.isInSavedRange(position)),
				"Caching wrong tag stack for this position");

		boolean added = false;
		
		if (depth == 0) {
			topIndex = 0;
			tags[topIndex] = new TagStack(info, true);
			added = true;
		} else if (topIndex >= (tags.length - 1)) {
			// the buffer is full: wrap around to the first slot
			if (!hasTagAt(position, topIndex)) {
				topIndex = 0;
				tags[topIndex] = new TagStack(info, true);
				added = true;
			}
		} else {
			if (!hasTagAt(position, topIndex)) {
				++topIndex;
				tags[topIndex] = new TagStack(info, true);
				added = true;
			}
		}
		
		if (added) {
			// depth stops at capacity, so after a wrap it equals tags.length and findTag also
			// scans the older slots above topIndex.
			depth = Math.min(depth + 1, tags.length);
		}
	}

	public TagStack findTag(int position) {
		Logger2.assertTrue(depth <= tags.length,
				"tag and attribute stack is corrupted");
		TagStack tag = null;

		if ((depth > 0) && (position >= 0)) {
			// search downwards from the top of the stack
			boolean found = false;
			for (int i = topIndex; i >= 0; --i) {
				tag = getTagAt(position, i);
				if (tag != null) {
					found = true;
					break;
				}
			}

			if (!found && (depth == tags.length)) {
				for (int i = tags.length - 1; i > topIndex; --i) {
					tag = getTagAt(position, i);
					if (tag != null)
						break;
				}
			}
		}
		return tag;
	}

	private TagStack getTagAt(int pos, int index) {
		TagStack tag = null;

		// get tag data
		if ((index < depth) && (tags[index] != null)) {
			TagStack t = tags[index].snapshotAt(pos);
			if (t != null) {
				tag = new TagStack(t, true);
			}
		}
		return tag;
	}
	
	private boolean hasTagAt(int pos, int index) {
		boolean found = false;

		// get tag data
		if ((index < depth) && (tags[index] != null)) {
			found = tags[index].isInSavedRange(pos);
		}
		return found;
	}
}
