/*
 * Visitor with callbacks for keyword text and literal values, plus a string result.
 */
package com.amazon.l.b.a.b;

public interface ExpressionVisitor {

    void visitKeyword(String text);

    void visitLiteral(String value);

    String getResult();

}
