package com.amazon.coral.monitoring;

import com.amazon.coral.metrics.MetricRecorder;

/** Emit metrics for client/service defined routines on a given interval */
@Deprecated
public interface PeriodicMetrics
{
    /** Log metrics */
    void emit(MetricRecorder recorder);

    /**
     * Stop emiting metrics for this client.
     *
     * It is up to the user to figure out how to call this from whatever lifecycle events your
     * framework exposes.
     *
     */
    default void stop()
    {
        // Works after register and after registerWeakly, because deregistration matches by the
        // metrics' equals.
        Emitter.deregister(this);
    }

    /**
     * Register the given instance to have periodic emissions
     *
     * @param metrics The metrics implementation that will emit data on a timeful basis
     */
    @Deprecated
    static void register(PeriodicMetrics metrics)
    {
        // Holds a strong reference, so the instance stays registered and reachable until stop is
        // called.
        Emitter.register(metrics, false);
    }

    /**
     * Register the given instance to have periodic emissions
     *
     * The instance is held only by a weak reference.
     *
     * It is up to the user to figure out how to call stop() from whatever lifecycle events your
     * framework exposes.
     *
     * @param metrics The metrics implementation that will emit data on a timeful basis
     */
    @Deprecated
    static void registerWeakly(PeriodicMetrics metrics)
    {
        // If nothing else holds the instance it may be collected. Its emissions then stop, and its
        // holder is removed at the next emit.
        Emitter.register(metrics, true);
    }
}
