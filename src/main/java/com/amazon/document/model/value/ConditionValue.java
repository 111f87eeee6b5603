package com.amazon.document.model.value;

import com.amazon.document.model.enums.ValueType;
import com.amazon.reflow.layout.condition.Section;

/**
 * Wraps a condition Section, returned through getAttributes; null is accepted.
 */
public class ConditionValue extends AbstractPropertyValue {
	private final Section condition;
	
	public ConditionValue(final Section aCondition) {
		condition = aCondition;
	}
	
	@Override
    public ValueType getType() {
        return ValueType.VALUE_TYPE_CONDITION;
    }
	
	@Override
	public Section getAttributes() {
		return condition;
	}
}
