/*
 * Wraps each reporter from the delegate factory in a new OperationNameReporter, so each has its
 * own nesting count and stored names. A null delegate factory is rejected.
 */
package com.amazon.coral.metrics.format;

public class OperationNameReporterFactory implements ReporterFactory {
    private final ReporterFactory delegateFactory;

    public OperationNameReporterFactory(final ReporterFactory delegateFactory) {
        if (delegateFactory == null) {
            throw new IllegalArgumentException();
        }
        this.delegateFactory = delegateFactory;
    }

    @Override
    public ChildReporter create() {
        return new OperationNameReporter(delegateFactory.create());
    }

}
