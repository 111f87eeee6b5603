/*
 * Named declaration whose expression value can be read and replaced in place.
 */
package com.amazon.l.b.a.b;

public interface Declaration {

    String getName();

    Expression getValue();

    void setValue(Expression expr);

}
