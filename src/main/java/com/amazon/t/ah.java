package com.amazon.t;

/**
 * Builder and runtime of the module loader: a() gives the standard builder, whose modules and
 * classes come from this program's class path; p() builds the runtime; d() gives the runtime's
 * default top level, where modules are loaded and their names bound.
 */
public final class ah {

    private final ClassLoader loader;
    private bT topLevel;

    private ah(ClassLoader loader) {
        this.loader = loader;
    }

    public static ah a() {
        return new ah(ah.class.getClassLoader());
    }

    public ah p() {
        return new ah(loader);
    }

    public synchronized bT d() {
        if (topLevel == null) {
            topLevel = new bT(loader);
        }
        return topLevel;
    }
}
