package com.amazon.coral.leak;

import com.amazon.coral.logging.LeveledLogs;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract class that contains a single static method:
 *
 * <pre>{@code <T> TrackerFactory<T> forClass(Class<? extends T>)}</pre>
 *
 * This method allows consumers of Coral Commons to attempt to create a {@link Tracker}
 * for a resource. If Coral Commons is not in the class path, the {@link Tracker} will simply
 * not do anything.
 */
public abstract class TrackerFactory<T> {
    /**
     * Once set, every later call returns NO_OP without trying to load LeakDetector again.
     */
    private static final AtomicBoolean warned = new AtomicBoolean(false);
    private static final TrackerFactory<?> NO_OP = new TrackerFactory<Object>() {
        @Override
        public Tracker<Object> track(final Object t) {
            return o -> { };
        }
    };

    /**
     * Returns a Tracker for releasing a resource later.
     *
     * @param resource the resource object to be released later
     */
    public abstract Tracker<T> track(T resource);

    /**
     * Returns a leak detector for the given type, or a factory of no-op trackers
     * if the leak detector cannot be loaded.
     */
    public static <T> TrackerFactory<T> forClass(final Class<? extends T> cls) {
        if (warned.get()) {
            return (TrackerFactory<T>) NO_OP;
        }
        try {
            // Every successful call builds a new detector and, when the rate is positive, starts a
            // new reporter thread, so callers are expected to keep the result.
            return LeakDetector.create(cls);
        } catch (final NoClassDefFoundError e) {
            // The CAS makes only one caller log the warning when several threads fail to load at
            // the same time.
            if (warned.compareAndSet(false, true)) {
                LeveledLogs.getLogger(TrackerFactory.class).warn("Could not load ResourceLeakDetector to track leaks in Coral.  "
                        + "Please ensure CoralCommons is on your classpath.", e);
            }
            return (TrackerFactory<T>) NO_OP;
        }
    }
}
