package com.amazon.validation4;

/**
 * The state of parsing one form; it compiles that form's arguments itself.
 */
final class ParseState implements FormNode, FormCompiler {

    /**
     * Returns this object, so a form's arguments are compiled by the compile method below.
     */
    FormCompiler getCompiler() {
        return this;
    }

    /**
     * Each argument was read into its expression already; compiling hands that expression on.
     */
    @Override
    public BaseExpression compile(ArgumentNode argument, FormArguments formArguments) {
        return argument.getExpression();
    }
}
