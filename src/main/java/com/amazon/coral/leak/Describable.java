package com.amazon.coral.leak;

/**
 * Objects that implement {@link #describe()} can be tracked to
 * include custom tracing descriptions of access records.
 */
public interface Describable {

    /**
     * Used in place of toString when the record has no separate detail.
     */
    String describe();
}
