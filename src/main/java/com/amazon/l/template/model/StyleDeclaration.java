/*
 * Accumulates one property name and its value tokens, then renders them as a single property:value
 * text.
 */
package com.amazon.l.template.model;

import static com.amazon.l.css.CssSymbols.COLON;
import static com.amazon.l.css.CssSymbols.SPACE;

import java.util.ArrayList;
import java.util.List;

import com.amazon.l.b.a.b.ExpressionVisitor;

public class StyleDeclaration implements ExpressionVisitor {
    private String property = null;
    private final List<String> values; 
    
    public StyleDeclaration() {
        values = new ArrayList<String>();
    }
    
    @Override
    public void visitKeyword(final String keyword) {
        property = keyword;
    }

    @Override
    public void visitLiteral(final String ref) {
        values.add(ref);
    }

    @Override
    public String getResult() {
        StringBuilder builder = new StringBuilder();
        builder.append(property);
        builder.append(COLON); // property -> value separator
        
        for (String value : values) {
           builder.append(value);
           builder.append(SPACE);
        }
        
        // Each value is followed by a space and trim drops the last one: keyword color with
        // literals red and bold gives color:red bold, and with no literals the result is color:
        // alone.
        return builder.toString().trim();
    }
}
