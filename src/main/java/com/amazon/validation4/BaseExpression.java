package com.amazon.validation4;

/**
 * An expression of a given type with its arguments; the expression is immutable, so new
 * arguments give a new expression.
 */
abstract class BaseExpression extends ExpressionNode {

    /**
     * One shared empty array for expressions without arguments.
     */
    static final Object[] DEFAULT_ARGS = new Object[0];

    private final ExpressionType type;
    /**
     * Stored without copying, so the array must not change after construction.
     */
    final Object[] args;

    BaseExpression(ExpressionType type, Object[] args) {
        this.type = type;
        this.args = args;
    }

    ExpressionType getExpressionType() {
        return type;
    }

    /**
     * The value of this expression in the given context.
     */
    Object getValue(ExpressionContext ctx) throws EvaluationException {
        // Delegates to evaluate with the same context.
        return evaluate(ctx);
    }

    abstract Object accept(Visitor visitor) throws EvaluationException;

    abstract BaseExpression withArgs(Object[] args);

    abstract Object evaluate(ExpressionContext ctx) throws EvaluationException;

    interface Visitor {
        Object visit(ValueExpression expression) throws EvaluationException;
    }
}
