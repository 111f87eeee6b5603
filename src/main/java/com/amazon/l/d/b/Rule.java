/*
 * Common rule contract: a CssRuleType tag, debug text and CSS text output.
 */
package com.amazon.l.d.b;

import com.amazon.l.css.CssRuleType;

public interface Rule {

    CssRuleType getType();

    String toString();

    String toCssText();

    boolean equals(Object other);
}
