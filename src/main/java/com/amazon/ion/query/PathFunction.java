package com.amazon.ion.query;

import java.util.LinkedList;
import java.util.List;

/**
 * Thunk-like {@link Invokable} wrapper for a {@link PathInvokable}.
 *
 * @see PathInvokable
 */
public class PathFunction
    extends Invokable
{
    private final PathInvokable function;

    public PathFunction(PathInvokable function)
    {
        this.function = function;
    }

    /**
     * Subclass and override to modify the argument list immediately prior to
     * passing it to the wrapped {@link PathInvokable}. By default, does no
     * modification.
     *
     * @param context
     * @param args
     *      Mutable list of arguments, much like would be passed to
     *      {@link PathInvokable#invoke}.
     */
    protected void prepareArgs(EvalContext context, List<Object> args) { }

    public PathInvokable getFunction()
    {
        return function;
    }

    @Override
    public void invoke(EvalContext context, int argCount)
    {
        assert (argCount >= 0);

        // Fixed arity needs an exact count; variadic needs at least the arity. For example, arity
        // 2 accepts 3 arguments only if variadic.
        if (argCount != getArity() && !isVariadic() ||
            argCount < getArity() && isVariadic()) {
            throw new IllegalArgumentException(
                "Argument count does not match for " +
                getName() + ", expected " + getArity() +
                ", found " +
                argCount);
        }

        List<Object> args = new LinkedList<>();
        for (int i = 0; i < argCount; i++) {
            // The stack holds the arguments last-on-top, so popping and inserting at the front
            // restores the source order, e.g. pushed a,b,c gives [a,b,c].
            final Object value = context.pop();
            args.add(0, value);
        }

        // Arguments are still raw stack objects here; the default leaves unevaluated sexps for the
        // wrapped function to handle.
        prepareArgs(context, args);

        Object result = function.invoke(context, args);
        // Exactly one result is pushed per call, even when it is null.
        context.push(result);
    }

    @Override
    public int getArity()
    {
        return function.getArity();
    }

    @Override
    public String getName()
    {
        return function.getName();
    }

    @Override
    public boolean isVariadic() { return function.isVariadic(); }
}
