package com.amazon.ion.query;

import com.amazon.ion.IonBool;
import com.amazon.ion.IonException;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonValue;

/**
 * Evaluator of path expressions, as the schema transforms and validators call it: a new
 * context, a path's result, or a path's result as a test.
 */
public interface PathEvaluator {
    /** A new context, whose variables and {@code this} are set before it evaluates. */
    EvalContext newContext();

    Object evaluate(IonSexp path, IonValue pathValue);

    /** The path's result as a test: null when the path gives nothing. */
    default Boolean test(IonSexp path, IonValue pathValue) {
        Object result = evaluate(path, pathValue);
        // A Java Boolean or a null result is passed through unchanged.
        if (result == null || result instanceof Boolean) return (Boolean) result;
        // An Ion null.bool counts like a missing result and gives null. Any other result type
        // raises IonException.
        if (result instanceof IonBool) return ((IonBool) result).isNullValue() ? null : ((IonBool) result).booleanValue();
        throw new IonException("path result is not a boolean: " + result);
    }
}
