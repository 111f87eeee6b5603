package com.amazon.yj.merge.callbacks;

/**
 * Callback that resolves a string from a string and an integer.
 */
public interface StringResolver {
    /**
     * Called with a namespace-like string and an integer id; the result may be used as the
     * resolved text.
     */
    public String resolve(String ns, int id);
}
