package com.amazon.validation4;

/**
 * A form that is parsed, emitted and compiled by its own rules rather than evaluated as a call.
 */
abstract class SpecialForm {

    abstract BaseExpression parse(FormContext formContext, ParseState parseState, FormArguments formArguments)
            throws ExpressionException;

    abstract void emit(ContentStyleSerializer serializer, FormNode node, FormArguments formArguments)
            throws ExpressionException;

    /**
     * Gives the node that the serializer keeps for this form; failure throws ExpressionException.
     */
    abstract EvaluationNode compileForm(ContentStyleSerializer serializer, ParseState parseState,
            FormArguments formArguments) throws ExpressionException;

    /**
     * Each call makes a new reader over the given arguments; subclasses may override to read them
     * differently.
     */
    ArgumentReader readArguments(ExpressionContext scope, FormArguments formArguments) {
        return new ArgumentReader(scope, formArguments);
    }
}
