/* Stand-in for the maker's Ion expression API (see com.amazon.ion.engine.IonEngine): an operator. */
package com.amazon.ion.expr;

public interface Expression {
    void evaluate(ExpressionContext context, int argc);

    int arity();

    String name();

    boolean isVariadic();
}
