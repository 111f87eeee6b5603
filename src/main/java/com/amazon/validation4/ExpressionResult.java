package com.amazon.validation4;

/**
 * What a ResultSink builds from the errors reported to it.
 */
public final class ExpressionResult {
}
