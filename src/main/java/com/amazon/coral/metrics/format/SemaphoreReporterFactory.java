package com.amazon.coral.metrics.format;

import java.util.concurrent.Semaphore;

/**
 * A reporter factory that wraps another reporter factory. Each reporter
 * created by this factory shares the same semaphore and wraps a reporter
 * created by the child factory.
 */
public class SemaphoreReporterFactory implements ReporterFactory {

    /**
     * Shared by every reporter this factory creates, so all of them contend for the same permits.
     */
    final ReporterFactory childFactory;
    final Semaphore semaphore;

    /**
     * Defaults to a single permit, so only one wrapped reporter at a time can hold it.
     */
    public SemaphoreReporterFactory(ReporterFactory childReporterFactory) {
        this(new Semaphore(1), childReporterFactory);
    }

    SemaphoreReporterFactory(Semaphore semaphore, ReporterFactory childReporterFactory) {
        super();
        // Both arguments are checked up front so a bad factory fails at construction rather than
        // on the first createReporter call.
        if (childReporterFactory == null) {
            throw new IllegalArgumentException("childReporterFactory must not be null");
        }
        if (semaphore == null) {
            throw new IllegalArgumentException("Semaphore must not be null");
        }
        this.childFactory = childReporterFactory;
        this.semaphore = semaphore;
    }

    public SemaphoreLimitedReporter createReporter() {
        // Each call asks the child factory for a fresh reporter; only the semaphore is shared.
        return new SemaphoreLimitedReporter(semaphore, childFactory.create());
    }

    @Override
    public ChildReporter create() {
        return createReporter();
    }

}
