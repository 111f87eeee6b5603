/*
 * Lists the two kinds of condition a page template root can carry.
 */
package com.amazon.l.css;

public enum PageTemplateConditionType {
    CONDITION_RANGE_BASED_PAGE_TEMPLATE,
    CONDITION_ANCHOR_BASED_PAGE_TEMPLATE; 

}
