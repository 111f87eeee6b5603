package com.amazon.ion.query;

import java.util.Map;

/**
 * A collection of engine functions, provided as an {@link Invokable} mapping.
 *
 * @see Invokable
 */
public interface InvokableSource
{
    /**
     * Get an unmodifiable mapping from function name to implementation
     * singleton.
     *
     * @return
     *      An immutable name to {@link Invokable} instance mapping.
     */
    Map<String, Invokable> getInvokables();
}
