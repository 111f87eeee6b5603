/*
 * Holds the declarations of one style block and renders them joined by semicolons.
 */
package com.amazon.l.template.model;

import static com.amazon.l.css.CssSymbols.SEMICOLON;

import java.util.ArrayList;
import java.util.List;

import com.amazon.l.b.a.b.Expression;
import com.amazon.l.b.a.b.ExpressionVisitor;

public class StyleDeclarationBlock implements Expression {

    private final List<ExpressionVisitor> declarations;
    private final String separator = SEMICOLON;
    
    public StyleDeclarationBlock() {
        this.declarations = new ArrayList<ExpressionVisitor>();
    }
    
    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();
        
        for (ExpressionVisitor property : declarations) {
            // Results are read here, not when a declaration is added, so values visited after
            // accept still appear; two declarations give a:1;b:2; and an empty block gives an
            // empty string.
            builder.append(property.getResult());
            builder.append(separator);
        }
        
        return builder.toString();
    }

    @Override
    public void accept(ExpressionVisitor visitor) {
        declarations.add(visitor);
    }

}
