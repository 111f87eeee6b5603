package com.amazon.coral.metrics.wrapper;

import com.amazon.coral.metrics.MetricRecorder;

/** A {@link DelegatingMetrics} that, when closed, swaps a {@link ReopeningMetrics} in as its delegate before closing
 *  the original delegate. */
public class SwappableMetrics extends DelegatingMetrics {

    private ReopeningMetrics replacement;

    public SwappableMetrics(MetricRecorder delegate) {
        super(delegate);
        // Created from the original delegate, so the replacement keeps its lookup.
        this.replacement = new ReopeningMetrics(delegate);
    }

    /** Swaps in the replacement delegate, then closes the previous delegate. */
    @Override
    public void close() {
        MetricRecorder oldDelegate = super.getDelegate();
        // The swap comes first so no caller can reach the old delegate while it is being closed.
        super.setDelegate(replacement);
        oldDelegate.close();
    }
}
