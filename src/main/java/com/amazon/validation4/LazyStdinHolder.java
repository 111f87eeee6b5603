/*
 * Supplies standard input as the lazy value when the parent holds none, parsing System.in through
 * the context's Ion system at most once under the instance lock.
 */
package com.amazon.validation4;

final class LazyStdinHolder extends LazyValue {

    private Object input;

    LazyStdinHolder() {
        super(null);
    }

    @Override
    <T> T getInput(ExpressionContext context) {
        Object result = super.getInput(context);

        if (result == null) {
            synchronized (this) {
                if (input == null) {
                    input = context.getIonSystem().a(System.in);
                }
                result = input;
            }
        }

        return (T) result;
    }

}
