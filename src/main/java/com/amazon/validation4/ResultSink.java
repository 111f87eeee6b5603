/*
 * Declares report for error strings and build, which yields an ExpressionResult or throws.
 */
package com.amazon.validation4;

public interface ResultSink
{
    void report(String error);

    ExpressionResult build() throws IllegalStateException, EvaluationException;
}
