package com.amazon.ion.query;

import java.util.List;

/**
 * Path function invoked with the arguments popped from the evaluation stack
 * of an {@link EvalContext}.
 */
public interface PathInvokable
{
    /**
     * Invoke this instance.
     *
     * @param context
     *      The caller's execution context.
     * @param args
     *      The arguments; See implementation for casting,
     *      arity, and conversion functionality.
     *
     * @return
     *      A Java object mapping to an Ion type as per {@code IonValues}.
     *
     * @see IonValues
     */
    Object invoke(EvalContext context, List<Object> args);

    /**
     * Get the arity of this instance.
     * @return
     *      The arity of this instance.
     */
    int getArity();

    /**
     * Introspect whether this function can be called with various numbers of
     * arguments. If this is true, then getArity returns the minimum arity for
     * this {@code PathInvokable}.
     * @return
     *      True if more arguments than the arity are accepted, false otherwise.
     */
    boolean isVariadic();

    /**
     * The name of this instance, for documentation, debugging, and errors.
     *
     * @return
     *      The name of this function.
     */
    String getName();
}
