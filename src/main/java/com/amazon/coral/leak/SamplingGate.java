package com.amazon.coral.leak;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * A SamplingGate keeps track of how much time has passed since the last sampling.
 * {@link #getAsBoolean()} returns true at most once per interval given by the rate
 * passed to {@link #SamplingGate(double)}.
 */
@Deprecated
public final class SamplingGate implements BooleanSupplier {
    private final AtomicLong lastSample = new AtomicLong(-1);
    private final long intervalNanos;

    @Deprecated
    public SamplingGate(final double samplesPerSecond) {
        // Ten samples per second give an interval of 100,000,000 ns. A very small rate can push
        // the division past Long.MAX_VALUE, where the cast saturates.
        this.intervalNanos = (long) (1e9 / samplesPerSecond);
    }

    @Override
    public boolean getAsBoolean() {
        final long last = lastSample.get();
        final long now = System.nanoTime();
        // The CAS lets only one of several racing callers win an interval. Starting at -1 lets the
        // first call pass, unless nanoTime is close to its minimum value.
        return now - last >= intervalNanos && lastSample.compareAndSet(last, now);
    }
}
