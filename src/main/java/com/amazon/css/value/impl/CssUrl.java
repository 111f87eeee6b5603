/*
 * Holds a non-blank resource reference as a CssValue of type URL, printed in url("...") form but
 * compared and hashed on the bare string.
 */
package com.amazon.css.value.impl;

import com.amazon.l.css.ReferenceType;
import com.amazon.css.value.CssValue;

import org.apache.commons.lang3.Validate;

/**
 * A URL-based value is a single reference to a resource.
 * 
 * Written as {@code url("value")}.
 * 
 * 
 */
public class CssUrl implements CssValue {

	private final String value;

	public CssUrl(String value) {
		// Blank input throws here, so value is never blank.
		Validate.notBlank(value, "Value of CSSUrl cannot be blank.");

		this.value = value;
	}

	@Override
	public ReferenceType getType() {
		return ReferenceType.URL;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// The value is inserted unchanged between quotes, for example img/a.png gives
		// url("img/a.png").
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("url");
		stringBuilder.append("(");
		stringBuilder.append("\"");
		stringBuilder.append(this.value);
		stringBuilder.append("\"");
		stringBuilder.append(")");
		return stringBuilder.toString();
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		// A CssName with the same string is not equal, because of this type check.
		if (!(object instanceof CssUrl)) {
			return false;
		}

		// Matches on the bare string, as hashCode does, so equal objects share a hash.
		if (!(((CssUrl) object).getValue().equals(this.getValue()))) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return this.value.hashCode();
	}

}
