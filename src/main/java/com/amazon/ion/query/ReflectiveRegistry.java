package com.amazon.ion.query;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link InvokableSource} that provides all {@link Invokable} implementations
 * that are inner classes of {@link Invokable}.
 *
 * @see Invokable
 */
public class ReflectiveRegistry
    implements InvokableSource
{
    private static final InvokableSource INSTANCE;
    private final Map<String, Invokable> functions;

    /**
     * Build up the reflective operator mapping.
     */
    static
    {
        // Built once at class initialisation; a reflective failure here surfaces as an
        // ExceptionInInitializerError on first use.
        INSTANCE = new ReflectiveRegistry();

    }

    /**
     * Build up functions registry from reflective invokables declared in
     * {@link Invokable}.
     */
    private ReflectiveRegistry()
    {
        Map<String, Invokable> functions = new HashMap<String, Invokable>();
        // Every nested class of Invokable is visited; each must have an accessible no-argument
        // constructor, or construction of the registry fails.
        for (Class<?> clazz : Invokable.class.getDeclaredClasses()) {
            // filter inner classes
            if (!Invokable.class.isAssignableFrom(clazz)) continue;

            Invokable function = null;
            try {
                // Class.newInstance rethrows any exception the constructor throws, including
                // checked ones, without wrapping it.
                function = (Invokable) clazz.newInstance();
            }
            catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
            catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            assert function != null;

            // Keyed by the instance's own name, so two nested classes reporting the same name
            // leave only the later one, in reflection order.
            functions.put(function.getName(), function);
        }

        // The map is wrapped read-only once built, so callers of getInvokables cannot alter the
        // shared singleton's functions.
        this.functions = Collections.unmodifiableMap(functions);
    }

    @Override
    public Map<String, Invokable> getInvokables()
    {
        return functions;
    }

    public static InvokableSource getInstance()
    {
        return INSTANCE;
    }
}
