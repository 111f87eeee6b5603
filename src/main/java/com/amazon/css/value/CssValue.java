package com.amazon.css.value;

import com.amazon.l.css.ReferenceType;

/**
 * This interface defines a CSS value
 * 
 * 
 */
public interface CssValue {

	/**
	 * Redeclared so that each value renders itself as CSS text.
	 */
	public abstract String toString();

	/**
	 * Gets the reference type
	 */
	public abstract ReferenceType getType();

	/**
	 * Redeclared so that values compare by content, not by identity.
	 */
	public abstract boolean equals(Object object);

}
