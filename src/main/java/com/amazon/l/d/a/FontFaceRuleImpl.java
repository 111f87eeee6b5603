/*
 * An @font-face rule whose body is a DeclarationMap that starts empty at construction and is
 * filled through getDeclarations().put. toString prints the at-keyword and a space followed by the
 * map's multi-line debug layout. toCssText uses the compact braced serialization instead, for
 * example @font-face {font-family:x;src:y;}. Two rules are equal when their declaration maps hold
 * the same entries.
 */
package com.amazon.l.d.a;

import com.amazon.l.css.CssRuleType;
import com.amazon.l.c.a.DeclarationMap;
import com.amazon.l.c.b.DeclarationBlock;
import com.amazon.l.d.b.FontFaceRule;

public class FontFaceRuleImpl implements FontFaceRule {

    private final DeclarationBlock declarations;

    public FontFaceRuleImpl() {
        super();
        this.declarations = new DeclarationMap();
    }

    @Override
    public DeclarationBlock getDeclarations() {
        return this.declarations;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("@");
        builder.append("font-face");
        builder.append(" ");
        builder.append(declarations.toString());
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (!(other instanceof FontFaceRuleImpl)) {
            return false;
        }

        final FontFaceRuleImpl fontFaceRule = (FontFaceRuleImpl) other;
        // Equality depends on the declarations alone, because the rule has no other state.
        if (!this.getDeclarations().equals(fontFaceRule.getDeclarations())) {
            return false;
        }

        return true;
    }

    @Override
    public CssRuleType getType() {
        return CssRuleType.FONT_FACE_RULE;
    }

    @Override
    public String toCssText() {
        final StringBuilder builder = new StringBuilder();
        builder.append("@");
        builder.append("font-face");
        builder.append(" ");
        // serialize(false) keeps the braces, so a rule with no declarations still prints
        // @font-face {}.
        builder.append(declarations.serialize(false));

        return builder.toString();
    }

}
