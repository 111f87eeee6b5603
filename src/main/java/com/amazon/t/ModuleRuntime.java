package com.amazon.t;

/**
 * Builder and runtime of the module loader: standard() gives the standard builder, whose modules and
 * classes come from this program's class path; build() builds the runtime; getDefaultTopLevel() gives the runtime's
 * default top level, where modules are loaded and their names bound.
 */
public final class ModuleRuntime {

    private final ClassLoader loader;
    private TopLevel topLevel;

    private ModuleRuntime(ClassLoader loader) {
        this.loader = loader;
    }

    public static ModuleRuntime standard() {
        return new ModuleRuntime(ModuleRuntime.class.getClassLoader());
    }

    /**
     * Each build gives a new runtime on the same loader, with its own top level.
     */
    public ModuleRuntime build() {
        return new ModuleRuntime(loader);
    }

    public synchronized TopLevel getDefaultTopLevel() {
        // The top level is created on first use and then kept. The method is synchronized so
        // concurrent callers share one instance.
        if (topLevel == null) {
            topLevel = new TopLevel(loader);
        }
        return topLevel;
    }
}
