/*
 * Expression exposing its source text and accepting an ExpressionVisitor.
 */
package com.amazon.l.b.a.b;

public interface Expression {

    String getText();

    void accept(ExpressionVisitor visitor);

}
