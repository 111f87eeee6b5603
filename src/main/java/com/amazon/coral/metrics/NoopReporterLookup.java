/*
 * A ReporterProvider built with a single NoOpReporterFactory; FACTORY.build() makes a new lookup
 * on each call rather than handing out a shared one.
 */
package com.amazon.coral.metrics;

import com.amazon.coral.metrics.format.NoOpReporterFactory;

/** A lookup whose recorders report nowhere. */
public class NoopReporterLookup extends ReporterProvider {

    public static final Builder FACTORY = new Builder();

    public NoopReporterLookup() {
        super(new NoOpReporterFactory());
    }

    public static final class Builder {
        public NoopReporterLookup build() {
            return new NoopReporterLookup();
        }
    }
}
