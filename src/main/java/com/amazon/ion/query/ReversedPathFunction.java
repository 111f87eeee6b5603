package com.amazon.ion.query;

import java.util.List;
import java.util.ListIterator;

/**
 * Implementation class for path wrappers that require reversed order of
 * evaluation of their arguments.
 */
public class ReversedPathFunction
    extends PathFunction
{
    public ReversedPathFunction(PathInvokable function)
    {
        super(function);
    }

    @Override
    protected void prepareArgs(EvalContext context, List<Object> args)
    {
        // Evaluate arguments in reverse order
        ListIterator<Object> iterator = args.listIterator(args.size());
        // Starts at the end, so the last argument's side effects on the shared stack and variables
        // happen first, and each list slot is replaced by its result in place.
        while(iterator.hasPrevious()) {
            Object previous = iterator.previous();
            Object value = context.evaluateValue(previous);
            iterator.set(value);
        }
    }
}
