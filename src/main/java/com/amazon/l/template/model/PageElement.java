/*
 * One element of a page template: an id plus at most one style block, which TemplateBuilder
 * attaches after the element is created.
 */
package com.amazon.l.template.model;

import com.amazon.l.b.a.b.Declaration;
import com.amazon.l.b.a.b.Expression;
import org.apache.commons.lang3.Validate;

public class PageElement implements Declaration {

    private final String id;
    private Expression styleBlock;
    
    public PageElement(final String id) {
       this.id = id;
       styleBlock = null;
    }
    
    @Override
    public String getName() {
        return id;
    }

    @Override
    public Expression getValue() {
        return styleBlock;
    }

    @Override
    public void setValue(Expression expression) {
        // A second block is refused with an IllegalArgumentException, so each element keeps the
        // first block it was given.
        Validate.isTrue(styleBlock == null, "Current page element already has a style declaration block already defined");
        styleBlock = expression;
    }

}
