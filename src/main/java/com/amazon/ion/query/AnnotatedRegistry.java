package com.amazon.ion.query;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An {@link InvokableSource} that provides the Path implementation of a given
 * collection of {@link PathInvokable} classes.
 *
 * Uses {@link Standard @Standard} and {@link Experimental @Experimental}
 * annotations to determine if the path function should be evaluated in
 * traditional order or reversed order of arguments.
 */
public class AnnotatedRegistry
    implements InvokableSource
{
    private final Map<String, Invokable> functions;

    /**
     * Create a path registry from the declarations of {@link PathInvokable}
     * that are declared inner classes in the given implementation classes.
     *
     * @param implementations
     *      A collection of classes that might name {@link PathInvokable}
     *      inner classes.
     *
     * @throws RuntimeException
     *      for any {@link PathInvokable} found at any inner class that is
     *      not annotated with exactly one of the {@link Standard @Standard}
     *      and {@link Experimental @Experimental} annotations.
     */
    public AnnotatedRegistry(Class<?> ... implementations)
    {
        Map<String, Invokable> functions = new HashMap<String, Invokable>();
        for (Class<?> clazz : implementations) {
            Class<?>[] declaredClasses = clazz.getDeclaredClasses();
            for (Class<?> possPathInvokable : declaredClasses) {
                // Only nested classes implementing PathInvokable are registered; other nested
                // classes are skipped silently.
                if (!PathInvokable.class.isAssignableFrom(possPathInvokable)) continue;

                boolean isStandard = possPathInvokable.isAnnotationPresent(Standard.class);
                boolean isNonstandard = possPathInvokable.isAnnotationPresent(Experimental.class);

                PathInvokable pathInvokable = null;
                try {
                    // The instance is created before the annotation check, so a class with bad
                    // annotations may still run its constructor before the exception below.
                    pathInvokable = (PathInvokable) possPathInvokable.newInstance();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
                assert pathInvokable != null;

                Invokable function = null;

                // Exactly one annotation is required: @Standard alone gives normal argument order,
                // @Experimental alone gives reversed order, and neither or both is rejected.
                if (isStandard && !isNonstandard) {
                    function = new PathFunction(pathInvokable);
                }
                else if (isNonstandard && !isStandard) {
                    function = new ReversedPathFunction(pathInvokable);
                }
                else {
                    throw new RuntimeException("PathInvokable definition, " +
                                               possPathInvokable.getName() +
                                               ", is not properly annotated.");
                }
                assert function != null;

                // The key comes from the PathInvokable's name, not the class name; a duplicate
                // name in a later class or later nested class replaces the earlier entry.
                functions.put(pathInvokable.getName(), function);
            }
        }

        this.functions = Collections.unmodifiableMap(functions);
    }

    @Override
    public Map<String, Invokable> getInvokables()
    {
        return functions;
    }
}
