package com.amazon.validation4;

/**
 * A compiled expression, ready to be evaluated.
 */
interface EvaluationNode {

    /**
     * The scope is the one to run in, which may differ from the compile context.
     */
    Object evaluate(ExpressionContext scope, ExecutionState executionState) throws ExpressionException;
}
