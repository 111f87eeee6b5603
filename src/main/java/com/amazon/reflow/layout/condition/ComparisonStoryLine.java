/*
 * Holds an anchor comparison condition: an operator and a ContainerAnchor operand fixed at
 * construction. It reports CONDITION_ANCHOR so callers can tell it apart from expression
 * conditions.
 */
package com.amazon.reflow.layout.condition;

import com.amazon.book.model.ContentItemBase;
import com.amazon.document.model.anchor.ContainerAnchor;

public class ComparisonStoryLine extends ContentItemBase implements StoryLine {

	private final ComparisonOperator comparisonOperator;
	private final ContainerAnchor operand;
	
	/**
	 * Neither argument is checked, so a null operator or operand is stored and later returned as
	 * is.
	 */
	public ComparisonStoryLine(ComparisonOperator aComparisonOperator, ContainerAnchor aOperand) {
		comparisonOperator = aComparisonOperator;
		operand = aOperand;
	}
	
	@Override
	public ContainerAnchor getOperand() {
		return operand;
	}

	@Override
	public ComparisonOperator getComparisonOperator() {
		return comparisonOperator;
	}

	@Override
	public ConditionKind getConditionType() {
		return ConditionKind.CONDITION_ANCHOR;
	}
}
