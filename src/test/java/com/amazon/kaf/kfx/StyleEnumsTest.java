/*
 * Checks that a ConditionOperator constant is found again by getValueOf, both from its code and
 * from its string.
 */
package com.amazon.kaf.kfx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StyleEnumsTest {

    @Test
    void aFirstPageConditionIsReadBackByItsCodeAsFirstPage() {
        StyleEnums.ConditionOperator firstPage = StyleEnums.ConditionOperator.IsFirstPage;
        assertEquals("isFirstPage", firstPage.getValueStr());
        // getValueOf is given getValue for IsFirstPage and getValueStr for IsLandscape, so both
        // lookup forms are covered.
        assertEquals(firstPage, StyleEnums.ConditionOperator.getValueOf(firstPage.getValue()));
        assertEquals(StyleEnums.ConditionOperator.IsLandscape,
                StyleEnums.ConditionOperator.getValueOf(StyleEnums.ConditionOperator.IsLandscape.getValueStr()));
    }
}
