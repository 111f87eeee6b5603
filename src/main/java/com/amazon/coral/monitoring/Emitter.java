/*
 * Runs every registered PeriodicMetrics on one shared background thread once a minute, and records
 * them all into a single MetricRecorder per run. register and deregister add and remove
 * PeriodicMetricsHolder wrappers in a shared copy-on-write set. Each is allowed only for classes
 * whose package name starts with one of a fixed set of prefixes. emit first drops weakly held
 * instances that have been garbage-collected, then calls the rest in turn while isolating
 * failures. Scheduling begins when the class is initialised, so the first register call also
 * starts the timer.
 */
package com.amazon.coral.monitoring;

import com.amazon.coral.logging.LeveledLog;
import com.amazon.coral.logging.LeveledLogs;
import com.amazon.coral.metrics.MetricRecorder;
import com.amazon.coral.metrics.ReporterRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.measure.unit.SI;

/** Emits periodic metrics */
final class Emitter
{
    private static final LeveledLog LOG = LeveledLogs.getLogger(Emitter.class);

    /**
     * The single thread is a daemon, so it never keeps the JVM alive. Names are numbered from 0 by
     * the counter.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(
        new ThreadFactory()
        {
            /** Thread id used for thread names */
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r);
                t.setDaemon(true);
                t.setName("coral-periodic-metrics-" + count.getAndIncrement());
                // The throwable is rethrown only so the catch clauses can sort it by type: VM,
                // thread-death and linkage errors get a different fatal message from all other
                // failures.
                t.setUncaughtExceptionHandler((thread, throwable) -> {
                    try
                    {
                        throw throwable;
                    }
                    catch (VirtualMachineError | ThreadDeath | LinkageError e)
                    {
                        LOG.fatal("Uncaught VM error in Coral thread " + thread.getName() + ". "
                                + "This is probably not a Coral bug.", throwable);
                    }
                    catch (final Throwable e)
                    {
                        LOG.fatal("Uncaught exception in Coral thread " + thread.getName() + ". "
                                + "Please report this bug to the Coral team at "
                                + "https://wiki.example/bin/view/Coral/Support/", throwable);
                    }
                });
                return t;
            }
        });

    /**
     * A copy-on-write set lets emit iterate over a snapshot while other threads register or
     * deregister. Membership uses the holder's equals, which delegates to the wrapped instance.
     */
    private static final Set<PeriodicMetricsHolder> EMITTERS = new CopyOnWriteArraySet<>();

    /**
     * These entries are matched as name prefixes in checkAccess, not as exact package names.
     */
    private static final Set<String> ALLOWED_REGISTERING_PACKAGE_NAMES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("com.amazon.coral", "amazon.cache.adapter", "com.amazon.spicy",
                    "com.amazon.ditto", "com.amazon.lraconfighelper")));

    private static volatile ScheduledFuture<?> handle;

    static
    {
        // Wait a random amount of time between 0 and 60 seconds before we start emitting our
        // metrics. After that, we then emit every 60 seconds.
        long jitterSec = ThreadLocalRandom.current().nextLong(0, 60);
        // nextLong(0, 60) gives a start delay from 0 to 59 seconds, and later runs follow every 60
        // seconds. The delay spreads out the first run.
        handle = EXECUTOR.scheduleAtFixedRate(Emitter::emit, jitterSec, 60, TimeUnit.SECONDS);
    }

    /**
     * Register the given instance to have periodic emissions
     * @param metrics The metrics implementation that will emit data on a timeful basis
     * @param weak    whether the instance is held only by a weak reference
     */
    static void register(final PeriodicMetrics metrics, final boolean weak)
    {
        checkAccess(metrics);
        // A holder equal to one already present, meaning the wrapped instances are equal, makes
        // add return false. That case is reported as an exception rather than ignored.
        if (!EMITTERS.add(new PeriodicMetricsHolder(metrics, weak)))
        {
            throw new RuntimeException("already registered " + metrics);
        }
    }

    private static void checkAccess(final PeriodicMetrics metrics)
    {
        final String pkgName = metrics.getClass().getPackage().getName();
        if (!ALLOWED_REGISTERING_PACKAGE_NAMES.stream().anyMatch(pkgName::startsWith))
        {
            throw new RuntimeException("PeriodicMetrics are only available for Coral-owned code");
        }
    }

    /** Create a {@link MetricRecorder} and invoke the {@link PeriodicMetrics#emit(MetricRecorder)}
     * method for all {@link PeriodicMetrics} in {@link #EMITTERS}.
     *
     * @see PeriodicMetrics#register(PeriodicMetrics)
     */
    static void emit()
    {
        final MetricRecorder recorder = ReporterRegistry.newRecorder();
        final long startTime = System.nanoTime();
        try
        {
            recorder.addProperty("Operation", "CoralPeriodicMetrics");
            recorder.record("StartTime", System.currentTimeMillis());

            // Removing weak holders whose referent has been collected keeps the set from filling
            // with empty wrappers.
            EMITTERS.removeIf(PeriodicMetricsHolder::lostRef);

            for (final PeriodicMetricsHolder e : EMITTERS)
            {
                // Catching per emitter keeps one failure from skipping the others. It also stops
                // the exception from escaping the task, which under scheduleAtFixedRate would
                // cancel every later run.
                try
                {
                    e.emit(recorder);
                }
                catch (final Throwable t)
                {
                    // swallow the exception, we don't want them firing us.
                    LOG.warn("Periodic metric emitter threw an exception. Please report this to " +
                             "the Coral team at https://wiki.example/bin/view/Coral/Support/", t);
                }
            }
        }
        finally
        {
            // In finally, the elapsed nanoseconds are recorded and the recorder is closed even if
            // an earlier step throws.
            recorder.addTime("Time", System.nanoTime() - startTime, SI.NANO(SI.SECOND));
            recorder.close();
        }
    }

    /** Dont instantiate */
    private Emitter()
    {
    }

    static void deregister(PeriodicMetrics metrics)
    {
        checkAccess(metrics);
        // A strong holder for the lookup still matches an equal instance that was registered
        // weakly, as long as the weak referent has not been collected.
        EMITTERS.remove(new PeriodicMetricsHolder(metrics, false));
    }
}
