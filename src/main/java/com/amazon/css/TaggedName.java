/*
 * Value object holding a name with an optional type and value. It compares and hashes on all three
 * fields and prints as <name:type:value>, with the value escaped.
 */
package com.amazon.css;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * An immutable name with an optional type and an optional value.
 */
public final class TaggedName {

	private final String name;
	private final String type;
	private final String value;
	/**
	 * Lazily computed hash, where 0 means not yet computed; a hash that really is 0 is recomputed
	 * on each call. The fields are final, so a stored hash cannot go stale.
	 */
	private int cachedHash;

	public TaggedName(final String name, final String type) {
		this(name, type, null);
	}

	public TaggedName(final String name, final String type, final String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o == this) {
			return true;
		}
		if (o.getClass() != getClass()) {
			return false;
		}

		final TaggedName rhs = (TaggedName) o;
		// EqualsBuilder compares each pair with null handling, so two names with both types null
		// are equal.
		return new EqualsBuilder()
		           .append(name, rhs.name)
		           .append(type, rhs.type)
		           .append(value, rhs.value)
		           .isEquals();
	}

	@Override
	public int hashCode() {
		if (0 == cachedHash) {
			cachedHash = new HashCodeBuilder(17, 37)
			                   .append(name)
			                   .append(type)
			                   .append(value)
			                   .toHashCode();
		}
		return cachedHash;
	}

	@Override
	public String toString() {
		// A null type or value is omitted. For example, name a, no type and value 1<2 prints
		// <a:1&lt;2>, and value x:y prints <a:x\.y>.
		final StringBuilder b = new StringBuilder();

		b.append("<").append(name);
		if (type != null) {
			b.append(":").append(type);
		}
		if (value != null) {
			b.append(":").append(escape(value));
		}
		b.append(">");

		return b.toString();
	}

	/**
	 * Escape the following characters:
	 * <ul>
	 *   <li>'&lt;' as "&amp;lt;"</li>
	 *   <li>'&gt;' as "&amp;gt;"</li>
	 *   <li>':' as '\.'</li>
	 * </ul>.
	 * 
	 */
	private String escape(final String value) {
		// replaceEach replaces in a single pass, so the & it adds is not escaped again.
		return StringUtils.replaceEach(value,
				new String[]{"<", ">", ":"}, new String[]{"&lt;", "&gt;", "\\."});
	}
}
