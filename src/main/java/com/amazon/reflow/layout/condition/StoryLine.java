package com.amazon.reflow.layout.condition;

import com.amazon.document.model.anchor.ContainerAnchor;

/**
 * A condition that compares against an anchor ({@link StoryLine#getOperand()})
 * using a {@link ComparisonOperator} such as '<', '==' or '<='.
 */
public interface StoryLine extends Condition {

	/**
	 * The anchor operand of the comparison.
	 */
	public ContainerAnchor getOperand();
	
	/**
	 * The comparison operator to use against the anchor.
	 */
	public ComparisonOperator getComparisonOperator();
}
