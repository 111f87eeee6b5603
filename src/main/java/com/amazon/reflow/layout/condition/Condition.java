package com.amazon.reflow.layout.condition;

import com.amazon.book.model.ContentItem;

/**
 * Base interface for conditional statements.
 */
public interface Condition extends ContentItem {

	/**
	 * Callers switch on this value to pick the concrete condition interface to cast to.
	 */
	public ConditionKind getConditionType();
}
