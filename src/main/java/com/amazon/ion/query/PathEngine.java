package com.amazon.ion.query;

import com.amazon.ion.IonSexp;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;
import com.amazon.ion.engine.IonContext;
import com.amazon.ion.engine.IonEngine;
import com.amazon.ion.engine.IonExpression;
import com.amazon.ion.runtime.IonRuntime;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>Compiles and executes path expressions over Ion values, using the
 * functions registered with this engine.</p>
 */
public class PathEngine extends IonEngine implements PathEvaluator {
    /**
     * Shared by every engine that loads base registries; reflective failures in PathFunctions
     * surface when PathEngine is first initialised.
     */
    private static final InvokableSource BASE_REGISTRY = new AnnotatedRegistry(PathFunctions.class);

    private final IonSystem ionSystem;
    private final Map<String, Invokable> functions;
    /**
     * Defaults to false, so unknown operators give null unless setStrict(true) is called.
     */
    private boolean strict;

    /**
     * Create an engine with an {@link IonSystem} from the default
     * {@link IonRuntime}.
     *
     * @deprecated Use either {@link #PathEngine(IonSystem)} or
     * {@link #PathEngine(boolean)}.
     */
    @Deprecated
    public PathEngine() {
        this(null, true);
    }

    /**
     * Creates an engine with the given {@link IonSystem} and with all the base
     * registries loaded.
     *
     * @param ionSystem may be null, in which case the system from the default
     * {@link IonRuntime} will be used.
     */
    public PathEngine(IonSystem ionSystem) {
        this(ionSystem, true);
    }

    /**
     * Creates an engine with an {@link IonSystem} from the default
     * {@link IonRuntime}.
     *
     * @param useBaseRegistry when true, initializes this engine with the base
     * registries.
     */
    public PathEngine(boolean useBaseRegistry) {
        this(null, useBaseRegistry);
    }

    /**
     * Creates an engine with the given {@link IonSystem}.
     * @param ionSystem may be null, in which case the system from the default
     * {@link IonRuntime} will be used.
     * @param useBaseRegistry when true, initializes this engine with the base
     * registries.
     */
    public PathEngine(IonSystem ionSystem, boolean useBaseRegistry) {
        this.ionSystem = (ionSystem == null ? IonRuntime.getDefault().getSystem() : ionSystem);
        // A ConcurrentHashMap rejects null keys and values, so putFunction with null and lookups
        // of a null name both throw.
        this.functions = new ConcurrentHashMap<String, Invokable>();

        if (useBaseRegistry) {
            // Later registries overwrite same-named functions, so reflective invokables take
            // precedence over the annotated ones.
            addRegistry(BASE_REGISTRY);
            addRegistry(ReflectiveRegistry.getInstance());
        }
    }

    public PathEngine(IonSystem ionSystem, InvokableSource... registries) {
        this(ionSystem, Arrays.asList(registries));
    }

    public PathEngine(IonSystem ionSystem, List<InvokableSource> registries) {
        // This always loads the base registries first, so the given registries can override base
        // functions but never drop them.
        this(ionSystem, true);

        // The null check runs only after the delegated constructor has already filled in the
        // default system for null.
        if (ionSystem == null)
            throw new NullPointerException("ionSystem is null");

        for (InvokableSource registry : registries) {
            addRegistry(registry);
        }
    }

    public Invokable getFunction(String name)
    {
        return functions.get(name);
    }

    public void putFunction(String name,
                            Invokable function)
    {
        functions.put(name, function);
    }

    public void addRegistry(InvokableSource registry)
    {
        functions.putAll(registry.getInvokables());
    }

    /**
     * A {@link ReversedPathFunction} installer.
     */
    public void addReversedFunction(String name,
                                    PathInvokable invokable)
    {
        this.putFunction(name,
                         new ReversedPathFunction(invokable));
    }

    /**
     * A {@link PathFunction} installer.
     */
    public void addFunction(String name,
                            PathInvokable invokable)
    {
        this.putFunction(name,
                         new PathFunction(invokable));
    }

    public EvalContext newContext() {
        return new EvalContext(this);
    }

    public PathExpression newExpression(IonSexp sexp) {
        return new PathExpression(this, null, sexp);
    }

    /**
     * Executes the given sexp and pops its result.
     *
     * @param path a sexp tree, which the engine has built from Ion
     * @param pathValue the value bound to {@code this}
     */
    @Override
    public Object evaluate(IonSexp path, IonValue pathValue)
    {
        // A fresh context per call, so it does not touch the state of any PathExpression's
        // context.
        EvalContext context = newContext();
        context.setThis(pathValue);
        context.evaluate(path);

        // Plain pop: a sexp left on top is returned unevaluated, unlike PathExpression.evaluate,
        // which uses popValue.
        return context.pop();
    }

    public PathExpression newNamedExpression(String name)
    {
        throw new UnsupportedOperationException("To be implemented");
    }

    public IonSystem getIonSystem() { return ionSystem; }

    /**
     * Return the strictness of this engine's algorithms.
     *
     * @return In strict mode, evaluating an invalid path throws an exception.
     * In non-strict mode, invalid paths return {@code null}.
     */
    public boolean isStrict() { return strict; }

    /**
     * Set the strictness of this engine's algorithms.
     *
     * @param strict when true, evaluating an invalid path throws an exception.
     * When false, invalid paths return {@code null}.
     */
    public void setStrict(boolean strict) { this.strict = strict; }

    @Override
    public IonContext createContext() {
        return newContext();
    }

    @Override
    public IonExpression createExpression(String name) {
        return newNamedExpression(name);
    }

    @Override
    public IonExpression createExpression(IonSexp ionSexp) {
        return newExpression(ionSexp);
    }
}
