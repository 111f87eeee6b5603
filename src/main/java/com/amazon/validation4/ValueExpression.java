/*
 * Lets a plain ExpressionNode stand where a BaseExpression is expected, tagged with an
 * ExpressionType and an argument array. Evaluation hands back the wrapped node object itself
 * rather than a computed value, while serialization and text appending pass straight through to
 * it. Visitors reach their ValueExpression overload through accept.
 */
package com.amazon.validation4;

import com.amazon.ion.IonWriter;
import com.amazon.ion.IonException;
import java.io.IOException;

/**
 * Wraps an ExpressionNode that is not itself a BaseExpression. Evaluating this expression yields
 * the wrapped node; writing and appending delegate to it.
 */
class ValueExpression extends BaseExpression
{
    ValueExpression(ExpressionType type, Object[] args, ExpressionNode delegate)
    {
        super(type, args);
        // This is checked only when JVM assertions are enabled; otherwise a BaseExpression
        // delegate is accepted without complaint.
        assert !(delegate instanceof BaseExpression);
        this.delegate = delegate;
    }

    ValueExpression(ExpressionType type, ExpressionNode delegate)
    {
        this(type, ExpressionArgs.EMPTY, delegate);
    }

    /**
     * Both factories ignore ctx and differ only in passing DEFAULT_ARGS rather than
     * ExpressionArgs.EMPTY.
     */
    static BaseExpression createWithDefaults(ExpressionContext ctx, ExpressionType type,
            ExpressionNode delegate)
    {
        return new ValueExpression(type, DEFAULT_ARGS, delegate);
    }

    static BaseExpression create(ExpressionContext ctx, ExpressionType type,
            ExpressionNode delegate)
    {
        return new ValueExpression(type, delegate);
    }

    @Override
    Object accept(BaseExpression.Visitor visitor) throws EvaluationException
    {
        return visitor.visit(this);
    }

    @Override
    BaseExpression withArgs(Object[] args)
    {
        // Keeps the type and the delegate, so replacing the arguments never changes what evaluate
        // returns.
        return new ValueExpression(getExpressionType(), args, this.delegate);
    }

    @Override
    Object evaluate(ExpressionContext ctx) throws EvaluationException
    {
        return this.delegate;
    }

    @Override
    void writeTo(ExpressionContext ctx, IonWriter writer) throws IOException, IonException, EvaluationException, SerializationException
    {
        this.delegate.writeTo(ctx, writer);
    }

    @Override
    final void appendTo(ExpressionContext ctx, Appendable sb) throws IOException, EvaluationException
    {
        this.delegate.appendTo(ctx, sb);
    }

    final ExpressionNode delegate;
}
