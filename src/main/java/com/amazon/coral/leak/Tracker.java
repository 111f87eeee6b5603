package com.amazon.coral.leak;

/**
 * A Tracker tracks a resource, helping log leaks when the tracked resource is no longer reachable
 * from GC roots and the Tracker was not released. This Tracker may also record access records for
 * additional context for staleness.
 *
 * @param <T> the type of resource tracked by this {@link Tracker}
 */
public interface Tracker<T> {

    /**
     * Closes this Tracker, preventing the leak detector from reporting the tracked resource as leaked.
     *
     * @param t the resource being tracked, which must be the same as the resource from which this
     * Tracker was initially created, for equivalent system identity hash codes
     */
    void close(T t);

    /**
     * Records a release of the resource as an access record without details.
     */
    default void recordRelease() { }

    /**
     * Adds an access record with the caller's stack trace.
     *
     * @param details optional data about the resource, or the access depending on level.
     */
    default void recordAccess(final Object details) { }

    /**
     * Adds an event to the resource's data, without a stack trace.
     *
     * @param event an optional parameter describing the activity occurring.
     * @param details additional data to differentiate 2 events of the same type.
     */
    default void recordEvent(final String event, final Object details) { }

}
