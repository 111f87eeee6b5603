/*
 * Stand-in for the maker's Ion expression engine API, which no registry serves: the base of an
 * engine that evaluates sexps over Ion values. The project's PathEngine is the engine itself.
 */
package com.amazon.ion.engine;

import com.amazon.ion.IonSexp;
import com.amazon.ion.IonValue;

public abstract class IonEngine {
    public abstract Object evaluate(IonSexp expr, IonValue value);

    public abstract IonContext createContext();

    public abstract IonExpression createExpression(String name);

    public abstract IonExpression createExpression(IonSexp sexp);
}
