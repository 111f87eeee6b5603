/*
 * Tree node whose only exposed property is its PageTemplateConditionType.
 */
package com.amazon.l.b.a.b;

import com.amazon.l.css.PageTemplateConditionType;

public interface Node {

    PageTemplateConditionType getType();

}
