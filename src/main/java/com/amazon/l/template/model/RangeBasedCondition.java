/*
 * Page template condition keyed to a range element id; TemplateBuilder builds it from a property
 * node and sets it as the template root.
 */
package com.amazon.l.template.model;

import com.amazon.l.css.PageTemplateConditionType;
import com.amazon.l.b.a.b.NamedElement;

public class RangeBasedCondition implements NamedElement {
    private final String rangeId;
    
    public RangeBasedCondition(final String rangeId) {
        this.rangeId = rangeId;
    }
    
    @Override
    public PageTemplateConditionType getType() {
        return PageTemplateConditionType.CONDITION_RANGE_BASED_PAGE_TEMPLATE;
    }

    @Override
    public String getName() {
        return rangeId;
    }
}
