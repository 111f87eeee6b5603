package com.amazon.validation4;

/**
 * Reads the subforms of one form for a special form.
 */
final class ArgumentReader {

    private final ExpressionContext scope;
    private final FormArguments arguments;

    ArgumentReader(ExpressionContext scope, FormArguments arguments) {
        this.scope = scope;
        this.arguments = arguments;
    }

    /**
     * Returned rather than thrown, so callers write throw error(...).
     */
    ExpressionException error(String message) {
        return new ExpressionException(message);
    }

    /**
     * The number of subforms, which must be at least the given count.
     */
    int arity(int min) throws ExpressionException {
        // Only a minimum is checked; any count above it is returned as is.
        int count = arguments.size();
        if (count < min) {
            throw error("Too few subforms");
        }
        return count;
    }

    ArgumentNode getArgument(int index) {
        return arguments.getSubform(scope, index);
    }
}
