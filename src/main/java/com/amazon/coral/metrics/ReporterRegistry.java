package com.amazon.coral.metrics;

import com.amazon.coral.metrics.wrapper.ReporterLookup;

import java.lang.ref.WeakReference;
import java.util.function.Supplier;

/**
 * The lookup that measures not tied to a request, such as the periodic ones, are recorded
 * through: the one registered last and still reachable, else one that reports nowhere.
 */
public final class ReporterRegistry {
    /**
     * Volatile, so a lookup registered on one thread is seen by newRecorder on others. Until then
     * there is no lookup.
     */
    private static volatile Supplier<ReporterLookup> current = () -> null;

    private ReporterRegistry() {
    }

    /** Registers a lookup; a weakly held one is dropped once nothing else refers to it. */
    public static void register(ReporterLookup lookup, boolean weak) {
        if (weak) {
            WeakReference<ReporterLookup> ref = new WeakReference<>(lookup);
            // Holds the lookup only weakly: once it is collected, get() yields null.
            current = ref::get;
        } else {
            current = () -> lookup;
        }
    }

    public static MetricRecorder newRecorder() {
        ReporterLookup lookup = current.get();
        // Without a lookup, a new noop lookup is made on every call.
        return (lookup != null ? lookup : new NoopReporterLookup()).createRecorder();
    }
}
