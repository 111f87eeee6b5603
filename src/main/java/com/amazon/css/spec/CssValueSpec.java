package com.amazon.css.spec;

import com.amazon.l.css.SelectorType;

/**
 * This interface defines a selector value
 * 
 * 
 */
public interface CssValueSpec {

	/**
	 * Redeclared so that every value spec gives its own string form.
	 */
	public abstract String toString();

	/**
	 * Gets the selector type
	 */
	public abstract SelectorType getType();

	/**
	 * Redeclared so that specs are compared by content; hashCode is not redeclared alongside.
	 */
	public abstract boolean equals(Object object);

}
