package com.amazon.reflow.layout.condition;

import com.amazon.document.model.value.PropertyValue2;

import java.util.List;

/**
 * A condition holding an expression and a list of child conditions.
 */
public interface ExpressionCondition extends Condition {

	public void addChild(PropertyValue2 aExpression);
	
	/**
	 * Creates an empty child section, appends it and returns it so callers can fill it in.
	 */
	public ExpressionCondition createChildSection();
	
	public PropertyValue2 getExpression();
	
	/**
	 * May return null when no child has been added yet.
	 */
	public List<ExpressionCondition> getChildren();
}
