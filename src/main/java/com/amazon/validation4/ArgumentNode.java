package com.amazon.validation4;

/**
 * One subform of a form, as read, with the expression it was read into.
 */
final class ArgumentNode {

    /**
     * Set once when the subform is read and never replaced.
     */
    private final BaseExpression expression;

    ArgumentNode(BaseExpression expression) {
        this.expression = expression;
    }

    BaseExpression getExpression() {
        return expression;
    }
}
