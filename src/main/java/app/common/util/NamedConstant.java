package app.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of typed named constants: each subclass defines its instances by name and looks them up
 * by name. A constant's text is its name.
 */
public abstract class NamedConstant {
    /**
     * Each subclass has its own name table, so two subclasses may define the same name. The table
     * is only touched in the synchronized static methods.
     */
    private static final Map<Class<?>, Map<String, NamedConstant>> CONSTANTS = new HashMap<>();

    private String name;

    /** Makes and registers the constant {@code name} of the given class, which needs a no-argument constructor. */
    protected static synchronized NamedConstant define(Class<? extends NamedConstant> type, String name) {
        Map<String, NamedConstant> byName = CONSTANTS.computeIfAbsent(type, t -> new HashMap<>());
        // A duplicate name in the same class is rejected before any instance is made.
        if (byName.containsKey(name)) {
            throw new IllegalArgumentException(type.getName() + " already defines " + name);
        }
        try {
            // If the no-argument constructor can't be found or run, the error surfaces as
            // IllegalArgumentException and nothing is registered.
            NamedConstant constant = type.getDeclaredConstructor().newInstance();
            // The name is set after construction, so the constructor still sees it as null.
            constant.name = name;
            byName.put(name, constant);
            return constant;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make " + type.getName(), e);
        }
    }

    /** Returns the constant of the given class with that name, or null. */
    protected static synchronized NamedConstant lookup(Class<? extends NamedConstant> type, String name) {
        Map<String, NamedConstant> byName = CONSTANTS.get(type);
        return byName == null ? null : byName.get(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
