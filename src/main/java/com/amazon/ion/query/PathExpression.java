package com.amazon.ion.query;

import com.amazon.ion.IonException;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonValue;
import com.amazon.ion.engine.IonContext;
import com.amazon.ion.engine.IonExpression;

/**
 * Parsed Path that can be evaluated multiple times on different inputs.
 */
public class PathExpression implements IonExpression {
    PathEngine engine;
    IonSexp args;
    String name;
    EvalContext context;

    public PathExpression(PathEngine engine, String name, IonSexp args) {
        this.engine = engine;
        this.name = name;
        this.args = args;
        this.context = engine.newContext();
    }

    public void resetWith(IonValue pathValue) {
        // The context is reused across calls, so the stack and 'curr' are cleared first; variables
        // set earlier are kept.
        context.clearStack();
        context.setCurr((IonValue)null);
        context.setThis(pathValue);
    }

    /**
     * Execute a Path Expression against a given value.
     *
     * @param pathValue the value bound to {@code this}
     * @return the result of the expression
     */
    @Override
    public Object evaluate(IonValue pathValue)
    {
        Object result = null;

        resetWith(pathValue);
        context.evaluate(args);
        // popValue runs any sexp left on top, so a result that is itself a clause is evaluated
        // once more.
        result = context.popValue();

        return result;
    }

    @Override
    public IonContext getContext() {
        if (this.context == null) {
            this.context = this.engine.newContext();
        }
        return this.context;

    }

    @Override
    public IonSexp getSexp() {
        return this.args;
    }

    @Override
    public String getName() {
        // Expressions made by PathEngine.newExpression have no name, so this throws for them.
        if (name == null) {
            throw new IonException("I don't know how to make infix expressions yet.");
        } else {
            return name;
        }
    }
}
