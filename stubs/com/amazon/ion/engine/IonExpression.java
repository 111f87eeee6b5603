/* Stand-in for the maker's Ion expression engine API (see IonEngine): a compiled expression. */
package com.amazon.ion.engine;

import com.amazon.ion.IonSexp;
import com.amazon.ion.IonValue;

public interface IonExpression {
    Object evaluate(IonValue value);

    IonContext getContext();

    IonSexp getSexp();

    String getName();
}
