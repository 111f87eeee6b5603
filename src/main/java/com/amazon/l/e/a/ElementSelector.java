/*
 * Element selector storing a bare tag name that must be non-blank and pass SelectorValidator.
 * Unlike the class and id selectors, it renders the name with no prefix and only a trailing space,
 * so div becomes "div ". It reports SelectorType.DEFAULT, and two instances are equal only when
 * their names match exactly.
 */
package com.amazon.l.e.a;

import com.amazon.l.css.SelectorType;
import com.amazon.css.spec.CssValueSpec;

import org.apache.commons.lang3.Validate;

public class ElementSelector implements CssValueSpec {

    private final String name;

    public ElementSelector(final String name) {
        super();
        Validate.notBlank(name, "Id cannot be blank");
        // A name such as a>b fails here because > is reserved, and construction then throws
        // IllegalArgumentException.
        Validate.isTrue(SelectorValidator.isValid(name), "Invalid specifier.");
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(this.name);
        builder.append(" ");
        return builder.toString();
    }

    @Override
    public SelectorType getType() {
        return SelectorType.DEFAULT;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof ElementSelector)) {
            return false;
        }

        if (!((ElementSelector) other).getName().equals(this.getName())) {
            return false;
        }

        return true;
    }

}
