/*
 * Lists the three comparison operators a condition may use, each paired with the symbol text that
 * getOperator returns, such as "<=".
 */
package com.amazon.reflow.layout.condition;

public enum ComparisonOperator {
	
	LESS_THAN("<"), 
	EQUAL("=="), 
	LESS_THAN_EQUAL("<=");
	
	private final String m_operatorName;
	
	private ComparisonOperator(String aOperatorName) {
		m_operatorName = aOperatorName;
	}
	
	public String getOperator() {
		return m_operatorName;
	}
}
