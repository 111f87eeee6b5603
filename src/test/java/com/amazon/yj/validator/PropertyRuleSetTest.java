/*
 * Checks that PropertyRuleSet, built from a map of property keys to PropertyValues filters, allows
 * only the listed string values of a restricted key. It also checks that a key with no filter, or
 * with an empty value list, is not restricted.
 */
package com.amazon.yj.validator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.StringPropertyValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PropertyRuleSetTest
{
    @Test
    void onlyTheListedValuesOfARestrictedPropertyAreAllowed()
    {
        Map<PropertyKey, StyleFilter> filters = new HashMap<PropertyKey, StyleFilter>();
        // FLOAT is limited to left and right, so middle must be refused below.
        filters.put(PropertyKey.FLOAT, new PropertyValues(PropertyKey.FLOAT, Arrays.asList("left", "right")));
        // RENDER gets a filter with an empty value list, the case that the last assertion covers.
        filters.put(PropertyKey.RENDER, new PropertyValues(PropertyKey.RENDER, Collections.<String>emptyList()));
        // CLEAR has no entry in this map.
        PropertyRuleSet rules = new PropertyRuleSet(filters);

        assertTrue(rules.isAllowed(PropertyKey.FLOAT, new StringPropertyValue("left")));
        assertFalse(rules.isAllowed(PropertyKey.FLOAT, new StringPropertyValue("middle")));
        // A property with no rule, or with an empty list of values, takes any value.
        assertTrue(rules.isAllowed(PropertyKey.CLEAR, new StringPropertyValue("anything")));
        assertTrue(rules.isAllowed(PropertyKey.RENDER, new StringPropertyValue("inline")));
    }
}
