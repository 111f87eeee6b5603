/*
 * Stores a Condition as a property value of type condition.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.ValueType;
import com.amazon.reflow.layout.condition.Condition;

/**
 * Wraps a condition, returned through getAttributes; null is accepted.
 */
public class ConditionValue extends AbstractPropertyValue {
	private final Condition condition;
	
	public ConditionValue(final Condition aCondition) {
		condition = aCondition;
	}
	
	/**
	 * The reported type stays VALUE_TYPE_CONDITION even when the held condition is null.
	 */
	@Override
    public ValueType getType() {
        return ValueType.VALUE_TYPE_CONDITION;
    }
	
	@Override
	public Condition getAttributes() {
		return condition;
	}
}
