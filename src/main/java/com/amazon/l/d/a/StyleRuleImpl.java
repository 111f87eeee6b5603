/*
 * A style rule pairing a non-null selector with a DeclarationMap that starts empty and is filled
 * through getDeclarations().put. Both renderings put the selector's toString directly before the
 * declarations, so the gap between them comes from the trailing space that ClassSelector,
 * IdSelector and ElementSelector add. Equality requires equal selectors and equal declaration
 * entries, checked in that order.
 */
package com.amazon.l.d.a;

import com.amazon.l.css.CssRuleType;
import com.amazon.l.c.a.DeclarationMap;
import com.amazon.l.c.b.DeclarationBlock;
import com.amazon.l.d.b.StyleRule;
import com.amazon.css.spec.CssValueSpec;

import org.apache.commons.lang3.Validate;

public class StyleRuleImpl implements StyleRule {

    private final CssValueSpec selector;
    private final DeclarationBlock declarations;

    public StyleRuleImpl(final CssValueSpec selector) {
        super();
        // Validate.notNull throws NullPointerException, so no rule exists without a selector;
        // toString, equals and toCssText then use it without null checks.
        Validate.notNull(selector, "Selector cannot be null");
        this.selector = selector;
        this.declarations = new DeclarationMap();
    }

    @Override
    public CssValueSpec getSelector() {
        return this.selector;
    }

    @Override
    public DeclarationBlock getDeclarations() {
        return this.declarations;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // The debug form joins the selector to the block's multi-line layout, for example .a
        // {\ncolor : red ; \n}\n\n.
        builder.append(selector.toString());
        builder.append(declarations.toString());
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof StyleRuleImpl)) {
            return false;
        }

        final StyleRuleImpl styleRule = (StyleRuleImpl) other;
        // Selector equality is delegated to the selector class; for ClassSelector this means the
        // same class name, compared case-sensitively.
        if (!this.getSelector().equals(styleRule.getSelector())) {
            return false;
        }

        if (!this.getDeclarations().equals(styleRule.getDeclarations())) {
            return false;
        }

        return true;
    }

    @Override
    public CssRuleType getType() {
        return CssRuleType.STYLE_RULE;
    }

    @Override
    public String toCssText() {
        final StringBuilder builder = new StringBuilder();
        builder.append(selector.toString());
        // Declarations are wrapped in braces, so for ".a" and color red the output is ".a {color:red;}".
        builder.append(declarations.serialize(false));
        return builder.toString();
    }
}
