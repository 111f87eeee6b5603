/*
 * Counts in-flight calls on a wrapped recorder and closes its delegate once, after close has been
 * called and the last in-flight call has finished. Each forwarding method brackets its delegate
 * call with acquire and release. close adds CLOSED_MARK to openCount, turning it negative, and
 * gives up the initial count of one. Later calls are skipped and tallied in a static adder that a
 * periodic reporter publishes and resets.
 */
package com.amazon.coral.metrics.wrapper;

import com.amazon.coral.logging.LeveledLog;
import com.amazon.coral.logging.LeveledLogs;
import com.amazon.coral.metrics.MetricRecorder;
import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.NoopReporterLookup;
import com.amazon.coral.metrics.wrapper.ReporterLookup;
import com.amazon.coral.monitoring.PeriodicMetrics;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import javax.measure.unit.Unit;

/**
 * Wraps a {@code MetricRecorder} so as to ensure that its delegate is only closed once. Closure is handled by
 * reference counting and clients should not need to be aware of it. Any attempt by clients to call methods on it
 * after it has been closed is counted and ignored; {@link #withSource} then returns a no-op recorder.
 */
public final class CloseGuardMetrics extends MetricRecorder {

    private static final AtomicIntegerFieldUpdater<CloseGuardMetrics> openCountUpdater =
            AtomicIntegerFieldUpdater.newUpdater(CloseGuardMetrics.class, "openCount");
    private static final AtomicIntegerFieldUpdater<CloseGuardMetrics> closedFlagUpdater =
            AtomicIntegerFieldUpdater.newUpdater(CloseGuardMetrics.class, "closedFlag");

    private static final MetricRecorder NOOP_RECORDER = NoopReporterLookup.FACTORY.build().createRecorder();

    /**
     * Integer.MIN_VALUE; adding it to a non-negative count gives a negative value that still
     * carries the count, so in-flight callers can keep decrementing it.
     */
    private static final int CLOSED_MARK = 1 << 31;
    /**
     * The value openCount holds just before the final release: close from count 1 with no callers
     * gives MIN_VALUE + 1, and that release's getAndDecrement returns exactly this.
     */
    private static final int CLOSING_MARK = CLOSED_MARK + 1;
    private static final LongAdder useAfterCloseCount = new LongAdder();
    static {
        // Runs after useAfterCloseCount is initialized, since static initializers run in textual
        // order.
        PeriodicMetrics.register(CloseGuardMetrics::reportUseAfterClose);
    }
    private static final LeveledLog log = LeveledLogs.getLogger(CloseGuardMetrics.class);
    private static final AtomicLong lastWarnNanos = new AtomicLong();
    /**
     * Shared by all instances, so use-after-close warnings appear at most once every 20 seconds
     * across the process.
     */
    private static final long WARN_INTERVAL_NANOS = Duration.ofSeconds(20L).toNanos();

    // open count (negative once closed) and closed flag; looked up by name by the field updaters
    private volatile int openCount;
    /**
     * A late acquire can bring openCount back to CLOSING_MARK after the delegate is already
     * closed; the 0-to-1 compareAndSet lets only the first release close it.
     */
    private volatile int closedFlag;
    private final MetricRecorder delegate;

    /**
     * Constructs a new instance.
     * @param delegate The {@code MetricRecorder} to wrap.
     */
    public CloseGuardMetrics(MetricRecorder delegate) {
        this.delegate = delegate;
        this.openCount = 1;
    }

    private boolean acquire() {
        if (openCount < 0) {
            recordUseAfterClose();
            return false;
        }
        // Checked again after incrementing because close may run between the read and the
        // increment; release undoes the increment and may be the call that closes the delegate.
        if (openCountUpdater.getAndIncrement(this) < 0) {
            release();
            recordUseAfterClose();
            return false;
        }
        return true;
    }

    private void release() {
        // With two callers in flight openCount is 3; close makes it MIN_VALUE+3 and its release
        // MIN_VALUE+2; the callers' releases then return MIN_VALUE+2 and MIN_VALUE+1, and that
        // last one closes the delegate.
        if (openCountUpdater.getAndDecrement(this) == CLOSING_MARK) {
            if (closedFlagUpdater.compareAndSet(this, 0, 1)) {
                delegate.close();
            }
        }
    }

    /**
     * Not bracketed by acquire, so the lookup stays reachable after close.
     */
    @Override
    public ReporterLookup getLookup() {
        return delegate.getLookup();
    }

    @Override
    public MetricRecorder withSource(MetricSource source) {
        if (acquire()) {
            try {
                return delegate.withSource(source);
            } finally {
                release();
            }
        }
        // After close, callers get the shared no-op recorder instead of a derived one.
        return NOOP_RECORDER;
    }

    @Override
    public void close() {
        // Retries until the compareAndSet wins against concurrent acquires; once openCount is
        // negative the loop does not run, so a second close does nothing.
        for (int count; (count = openCount) >= 0; ) {
            if (openCountUpdater.compareAndSet(this, count, count + CLOSED_MARK)) {
                release();
                break;
            }
        }
    }

    @Override
    public void setProperty(String key, CharSequence value) {
        if (acquire()) {
            try {
                delegate.setProperty(key, value);
            } finally {
                release();
            }
        }
    }

    @Override
    public void record(String key, double n) {
        if (acquire()) {
            try {
                delegate.record(key, n);
            } finally {
                release();
            }
        }
    }

    @Override
    public void record(String key, double n, Unit<?> unit, int precision) {
        if (acquire()) {
            try {
                delegate.record(key, n, unit, precision);
            } finally {
                release();
            }
        }
    }

    @Override
    public void recordSum(String key, double n, Unit<?> unit, int precision) {
        if (acquire()) {
            try {
                delegate.recordSum(key, n, unit, precision);
            } finally {
                release();
            }
        }
    }

    @Override
    public void recordCount(String key, double n, Unit<?> unit, int precision) {
        if (acquire()) {
            try {
                delegate.recordCount(key, n, unit, precision);
            } finally {
                release();
            }
        }
    }

    @Override
    public void record(String key, double n, int precision, Unit<?> unit, Dimension... dimensions) {
        if (acquire()) {
            try {
                delegate.record(key, n, precision, unit, dimensions);
            } finally {
                release();
            }
        }
    }

    @Override
    public void record(String key, double n, int precision, Dimension... dimensions) {
        if (acquire()) {
            try {
                delegate.record(key, n, precision, dimensions);
            } finally {
                release();
            }
        }
    }

    private static void reportUseAfterClose(final MetricRecorder recorder) {
        // sumThenReset reports only the uses counted since the previous report.
        recorder.record("MetricsUsedAfterClose", useAfterCloseCount.sumThenReset(), javax.measure.unit.Unit.ONE);
    }

    private void recordUseAfterClose() {
        // only warn once per WARN_INTERVAL_NANOS
        if (log.isWarnEnabled()) {
            final long last = lastWarnNanos.get();
            // Only the thread whose compareAndSet replaces the value it read logs, so racing
            // threads produce one warning.
            if (System.nanoTime() - last > WARN_INTERVAL_NANOS
                    && lastWarnNanos.compareAndSet(last, System.nanoTime())) {
                log.warn(new Throwable("An attempt was made to use an already closed metric object: " +
                                               Thread.currentThread().getName()).toString());
            }
        }
        useAfterCloseCount.increment();
    }
}
