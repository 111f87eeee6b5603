/*
 * Keeps a stack of whitespace modes together with a separate current mode and an enabled flag. The
 * stack and the current mode do not affect each other, and both fall back to
 * WHITESPACE_COLLAPSE_ALL.
 */
package com.amazon.adapter.common.transform2;

import java.util.Stack;

import com.amazon.h.constants.WhitespaceMode;

public class StyleStack {
	private final Stack<WhitespaceMode> stack;
	private WhitespaceMode currentStyle;
	private boolean enabled;

	public StyleStack() {
		stack = new Stack<WhitespaceMode>();
		currentStyle = WhitespaceMode.WHITESPACE_COLLAPSE_ALL;
		enabled = false;
	}
	
	public WhitespaceMode peekStyle() {
		if (stack.size() == 0) {
			return WhitespaceMode.WHITESPACE_COLLAPSE_ALL;
		}
		
		return stack.get(stack.size() - 1);
	}
		
	public void pushStyle(WhitespaceMode style) {
		stack.add(style);
	}
	
	public void popStyle() {
		// Popping an empty stack throws ArrayIndexOutOfBoundsException, so each pop needs a prior
		// push.
		stack.remove(stack.size() - 1);
	}
	
	public void setCurrentStyle(WhitespaceMode style) {
		currentStyle = style;
	}
	
	public WhitespaceMode getCurrentStyle() {
		return currentStyle;
	}
	
	public void resetCurrentStyle() {
		currentStyle = WhitespaceMode.WHITESPACE_COLLAPSE_ALL;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
};
