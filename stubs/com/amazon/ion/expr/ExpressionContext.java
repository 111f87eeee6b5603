/* Stand-in for the maker's Ion expression API (see Expression): where an operator runs. */
package com.amazon.ion.expr;

public interface ExpressionContext {
}
