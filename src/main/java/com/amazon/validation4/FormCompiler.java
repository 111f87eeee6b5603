package com.amazon.validation4;

/**
 * Compiles one argument of a form into an expression.
 */
interface FormCompiler {

    /**
     * Throws ExpressionException when the argument cannot be turned into an expression.
     */
    BaseExpression compile(ArgumentNode argument, FormArguments formArguments) throws ExpressionException;
}
