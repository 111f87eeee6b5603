package com.amazon.ion.query;

import com.amazon.ion.IonException;
import com.amazon.ion.IonNull;
import com.amazon.ion.IonString;
import com.amazon.ion.IonText;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.engine.IonContext;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Context of an expression. It holds the values of the implicit names
 * (this, curr), other named variables, and a stack used for the evaluation
 * of expressions.
 *
 * A nested context shares the engine, the stack and the variables of the
 * context it was made from, keeps its 'this' value and sets its own 'curr'
 * value.
 */
public class EvalContext
    implements IonContext, PathContext
{
    private boolean nested;
    private PathEngine engine;
    private Stack<Object> stack;
    private IonValue thisValue, currValue;
    private HashMap<String, Object> variables;

    /**
     * Top-level context: it owns a new stack and variable map, and 'this' and 'curr' start as
     * null.
     */
    public EvalContext(PathEngine engine)
    {
        this.nested     = false;
        this.engine     = engine;
        this.stack      = new Stack<Object>();
        this.setThis((IonValue)null);
        this.setCurr((IonValue)null);
        this.variables = new HashMap<String, Object>();
    }

    public EvalContext(PathEngine engine, IonValue value)
    {
        this(engine);
        this.setThis(value);
    }

    /**
     * The nested context shares the stack and variable map by reference, so pushes, pops and
     * variable sets here are seen by the parent context.
     */
    public EvalContext(EvalContext context, IonValue curr) {
        this.nested = true;
        this.engine = context.engine;
        this.stack  = context.stack;
        this.setThis(context.thisValue);
        this.setCurr(curr);

        this.variables = context.variables;
    }

    /** Set {@code this} to the given value. */
    public void setThis(IonValue value)
    {
        this.thisValue = value;
    }

    /** Get the currently set {@code this} value. */
    public IonValue getThis()
    {
        return this.thisValue;
    }

    /** Set {@code curr} to the given value. */
    public void setCurr(IonValue value)
    { this.currValue = value; }

    /** Get the currently set {@code curr} value. */
    public IonValue getCurr()
    { return this.currValue; }

    /** Set a given variable to a given value. */
    public void set(String name,
                    Object value) {
        // 'this' and 'curr' never enter the variable map; they are kept in their own fields and
        // must be IonValue or null.
        if ("this".equals(name)) {
            if (value != null && !(value instanceof IonValue)) {
                throw new IonException("value for 'this' must be an IonValue or null");
            } else {
                this.setThis((IonValue)value);
            }
        } else if ("curr".equals(name)) {
            if (value != null && !(value instanceof IonValue)) {
                throw new IonException("value for 'curr' must be an IonValue or null");
            } else {
                this.setCurr((IonValue)value);
            }
        } else {
            // A null value is stored as a mapping, so get returns null both for a name set to null
            // and for a name never set.
            variables.put(name, value);
        }
    }

    /** Get the currently set value of a given variable. */
    public Object get(String name)
    {
        Object result;
        if ("this".equals(name)) {
            result = this.getThis();
        } else if ("curr".equals(name)) {
            result = this.getCurr();
        } else {
            result = variables.get(name);
        }
        return result;
    }

    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("{this:");
        appendValue(builder, this.getThis());
        builder.append(",curr:");
        appendValue(builder, this.getCurr());
        for (Map.Entry<String,Object> entry : this.variables.entrySet()) {
            builder.append(',');
            builder.append(entry.getKey());
            builder.append(':');
            appendValue(builder, entry.getValue());
        }
        builder.append('}');
        return builder.toString();
    }

    private void appendValue(StringBuilder builder, Object value) {
        String s;
        if (value == null) {
            s = "null";
        } else {
            s = value.toString();
        }
        builder.append(s);
    }

    //=========================================================================

    /**
     * Executes the given sexp, dropping the results on the stack.
     *
     * @param expr expr - a sexp tree, which the engine has built from Ion
     * @throws IonException              when the engine is strict and the function does not exist
     */
    @Override
    public void evaluate(IonSexp expr)
    {
        int actual = 0;
        boolean isFunction = true;
        Invokable function = null;
        // The first element names the operator; each later element is pushed unevaluated, so
        // argument sexps are evaluated lazily by the function itself.
        for (IonValue gen : expr)
        {
            if(isFunction) {
                function = findFunctionFor(gen);
                // In non-strict mode an unknown operator's arguments are not pushed, so only the
                // null result is.
                if(engine.isStrict() && function == null)
                    throw new IonException(String.format("The operator '%s' does not exist.", gen.toString()));
                isFunction = false;
            }
            else if (function != null) {
                push((Object) gen);
                actual++;
            }
        }

        if (function != null) {
            function.invoke(this, actual);
        }
        else {
            // An empty sexp also ends here, leaving exactly one null on the stack.
            push((Object)null);
        }
    }

    public void evaluate(Object o)
    {
        if (o instanceof IonSexp)
        {
            evaluate((IonSexp)o);
        }
        else
        {
            push(o);
        }
    }

    Invokable findFunction(String name) {
        return engine.getFunction(name);
    }

    Invokable findFunctionFor(IonValue gen)
    {
        String name = null;

        // A symbol or string names the operator; IonText is tested first, so the IonString branch
        // below is never taken.
        if (gen instanceof IonText)
        {
            name = ((IonText)gen).stringValue();
        }
        else if (gen instanceof IonString) {
            name = ((IonString) gen).stringValue();
        }
        else if (gen instanceof IonNull) {
            // A null element is looked up under the name "null"; any other kind of element looks
            // up a null name, which fails for the engine's ConcurrentHashMap.
            name = "null";
        }

        return engine.getFunction(name);
    }

    /**
     * Does nothing; nested contexts return at once.
     */
    @Override
    public void close()
    {
        if (this.nested) {
            return;
        }
    }

    //=========================================================================

    public void clearStack()
    {
        stack.clear();
    }

    public int size()
    {
        return stack.size();
    }

    /**
     * Push results onto the stack for the currently executing clause.
     */
    public void push(Object result)
    {
        stack.push(result);
    }

    /**
     * Peeks the top of the stack.
     *
     * @return the top of the stack; throws if the stack is empty.
     */
    public Object peek()
    {
        return stack.peek();
    }

    /**
     * Pop results from the evaluated sexp.
     */
    public Object pop()
    {
        return stack.pop();
    }

    /**
     * Pop a result from the stack; a sexp is evaluated first and its result
     * popped instead.
     *
     * @return the popped value
     */
    public Object popValue()
    {
        Object result = pop();
        if (result instanceof IonSexp)
        {
            // The sexp's result replaces it on the stack and is popped in turn; one level only, so
            // if that result is itself a sexp it is returned as is.
            evaluate((IonSexp)result);
            result = pop();
        }

        return result;
    }

    public Object popArgument(int code)
    {
        Object result = popValue();
        int actualType = IonValues.typeCodeOf(result);
        int expectedType = code;
        Object coercion = null;

        return IonValues.castScalar(result, actualType, expectedType);
    }

    /**
     * Evaluates the given object, returning its result, or simply the given
     * object if it wasn't a clause.
     *
     * @param object could be a sexp or anything else
     */
    public Object evaluateValue(Object object)
    {
        evaluate(object);
        // A non-sexp object is pushed and popped straight back, so it is returned unchanged.
        return pop();
    }

    /**
     * Get this context's IonSystem.
     */
    public IonSystem getSystem() { return engine.getIonSystem(); }

    //=========================================================================

    public PathEngine getEngine() { return engine; }
}
