/*
 * Id selector keeping the id without its # prefix; construction refuses blank ids and any id
 * containing a reserved character or pseudo-class word. toString adds the # and a trailing space,
 * so main renders as "#main ". Equality is an exact string comparison of ids, and the reported
 * type is SelectorType.ID.
 */
package com.amazon.l.e.a;

import com.amazon.l.css.SelectorType;
import com.amazon.css.spec.CssValueSpec;

import org.apache.commons.lang3.Validate;

public class IdSelector implements CssValueSpec {

    private final String name;

    public IdSelector(final String name) {
        super();
        Validate.notBlank(name, "Id cannot be blank");
        // Because the check looks for substrings, an id like links is refused, since it contains
        // link.
        Validate.isTrue(SelectorValidator.isValid(name), "Invalid specifier.");
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("#");
        builder.append(this.name);
        builder.append(" ");
        return builder.toString();
    }

    @Override
    public SelectorType getType() {
        return SelectorType.ID;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof IdSelector)) {
            return false;
        }

        if (!((IdSelector) other).getName().equals(this.getName())) {
            return false;
        }

        return true;
    }

}
