package com.amazon.reflow.layout.condition;

/**
 * Tells the two condition shapes apart without instanceof checks.
 */
public enum ConditionKind {

	/**
	 * A condition compared against an anchor.
	 */
	CONDITION_ANCHOR,
	
	/**
	 * A condition holding an expression, with child conditions beneath it.
	 */
	CONDITION_EXPRESSION
}
