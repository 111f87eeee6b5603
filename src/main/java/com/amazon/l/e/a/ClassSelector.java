/*
 * Class selector holding the bare class name, which construction checks to be non-blank and free
 * of every reserved character and word in SelectorValidator. toString adds a leading dot and a
 * trailing space, so foo renders as ".foo ", and StyleRuleImpl places that directly before the
 * opening brace. Equality compares names exactly, so Foo and foo are different selectors.
 */
package com.amazon.l.e.a;

import com.amazon.l.css.SelectorType;
import com.amazon.css.spec.CssValueSpec;

import org.apache.commons.lang3.Validate;

public class ClassSelector implements CssValueSpec {

    private final String name;

    public ClassSelector(final String name) {
        super();
        Validate.notBlank(name, "Class name cannot be blank");
        // Matching is substring-based and ignores case, so names such as a:b or Hover-box are
        // refused and throw IllegalArgumentException.
        Validate.isTrue(SelectorValidator.isValid(name), "Invalid specifier.");
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(".");
        builder.append(this.name);
        builder.append(" ");
        return builder.toString();
    }

    @Override
    public SelectorType getType() {
        return SelectorType.CLASS;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof ClassSelector)) {
            return false;
        }

        if (!((ClassSelector) other).getName().equals(this.getName())) {
            return false;
        }

        return true;
    }

}
