package com.amazon.yj.validator;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;

import java.util.Map;

/**
 * Set of property rules, to be validated against when testing a set of properties
 */
public class PropertyRuleSet {

    private Map<PropertyKey, StyleFilter> rules;

    /**
     * @param rules the rules
     */
    public PropertyRuleSet(Map<PropertyKey, StyleFilter> rules) {
        this.rules = rules;
    }

    public boolean isAllowed(PropertyKey propertyKey, PropertyValue2 propertyValue) {
        StyleFilter filter = rules.get(propertyKey);
        return filter == null ? true :  filter.isIncluded(propertyValue);
    }
}
