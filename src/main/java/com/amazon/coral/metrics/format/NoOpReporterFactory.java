/*
 * Returns the same stateless NoOpReporter from every create call instead of building a new one.
 */
package com.amazon.coral.metrics.format;

public class NoOpReporterFactory implements ReporterFactory{
    private static final NoOpReporter instance = new NoOpReporter();

    public NoOpReporter getReporter() {
        return instance;
    }

    @Override
    public ChildReporter create() {
        return getReporter();
    }

}
