/*
 * Wraps a non-blank CSS name as a CssValue of type NAME; the text output, equality and hashing all
 * use the raw string.
 */
package com.amazon.css.value.impl;

import com.amazon.l.css.ReferenceType;
import com.amazon.css.value.CssValue;

import org.apache.commons.lang3.Validate;

public class CssName implements CssValue {

	private final String value;

	public CssName(String value) {
		// Blank or whitespace-only input throws here, so value is never blank and later equals and
		// hashCode calls on it are not on null.
		Validate.notBlank(value, "Value of CSSName cannot be blank.");
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public ReferenceType getType() {
		return ReferenceType.NAME;
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (!(object instanceof CssName)) {
			return false;
		}

		// Case-sensitive, so "Serif" and "serif" are different names.
		if (!(((CssName) object).getValue().equals(this.getValue()))) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

}
