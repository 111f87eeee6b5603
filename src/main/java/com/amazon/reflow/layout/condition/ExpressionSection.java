/*
 * Builds a tree of expression conditions. A node made with an expression starts with no child
 * list, while the no-argument form starts with an empty list and no expression. addChild appends a
 * leaf holding an expression, and createChildSection appends and returns an empty nested section
 * for the caller to fill. Both create the list on first use.
 */
package com.amazon.reflow.layout.condition;

import com.amazon.book.model.ContentItemBase;
import com.amazon.document.model.value.PropertyValue2;

import java.util.ArrayList;
import java.util.List;

public class ExpressionSection extends ContentItemBase implements ExpressionCondition {

	private final PropertyValue2 expression;
	/**
	 * Stays null for a node built with an expression until a child is added, so getChildren can
	 * return null.
	 */
	private List<ExpressionCondition> children;
	
	public ExpressionSection(PropertyValue2 aExpression) {
		expression = aExpression;
		children = null;
	}
	
	public ExpressionSection() {
		expression = null;
		children = new ArrayList<ExpressionCondition>();
	}
	
	@Override
	public ConditionKind getConditionType() {
		return ConditionKind.CONDITION_EXPRESSION;
	}

	@Override
	public void addChild(PropertyValue2 aExpression) {
		if (children == null) {
			children = new ArrayList<ExpressionCondition>();
		}
		
		ExpressionCondition s = new ExpressionSection(aExpression);
		children.add(s);
	}

	@Override
	public ExpressionCondition createChildSection() {
		if (children == null) {
			children = new ArrayList<ExpressionCondition>();
		}
		// The new child is added before it is returned, so anything the caller adds to it later is
		// already part of this tree.
		ExpressionCondition r = new ExpressionSection();
		children.add(r);
		return r;
	}

	@Override
	public List<ExpressionCondition> getChildren() {
		return children;
	}

	@Override
	public PropertyValue2 getExpression() {
		return expression;
	}
}
