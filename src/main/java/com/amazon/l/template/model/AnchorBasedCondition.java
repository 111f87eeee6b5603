/*
 * Page template condition keyed to an anchor element id; TemplateBuilder creates it from an
 * at-rule node and sets it as the template root.
 */
package com.amazon.l.template.model;

import com.amazon.l.css.PageTemplateConditionType;
import com.amazon.l.b.a.b.NamedRule;

public class AnchorBasedCondition implements NamedRule {
    
    private final String anchorId;
    
    public AnchorBasedCondition(final String anchorId) {
        this.anchorId = anchorId;
    }
    
    @Override
    public PageTemplateConditionType getType() {
        return PageTemplateConditionType.CONDITION_ANCHOR_BASED_PAGE_TEMPLATE; 
    }

    @Override
    public String getName() {
        return anchorId;
    }
}
