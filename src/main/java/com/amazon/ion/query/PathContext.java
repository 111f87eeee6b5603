package com.amazon.ion.query;

import com.amazon.ion.IonSexp;
import com.amazon.ion.IonValue;

/**
 * A path context as the schema transforms use it: variables and {@code this} are bound, then a
 * path is evaluated to its value.
 */
public interface PathContext {
    void set(String name, Object value);

    void setThis(IonValue value);

    void evaluate(IonSexp expr);

    Object popValue();

    /**
     * Pops right after evaluating, so the result is the value this evaluation left on the context.
     */
    default Object resultOf(IonSexp expr) {
        evaluate(expr);
        return popValue();
    }
}
