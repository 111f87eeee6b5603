/*
 * Builds AsyncReporter wrappers around reporters from a delegate factory, and every wrapper from
 * one factory shares the same executor. That executor is either supplied by the caller or built by
 * the inner BoundedExecutor. BoundedExecutor is a fixed-capacity queue drained by a fixed number
 * of daemon threads, which start while the factory is being constructed. When the queue is full, a
 * submitted end task is discarded with an error log instead of blocking the caller. Any Throwable
 * a task throws is logged, so the draining threads keep running.
 */
package com.amazon.coral.metrics.format;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps a delegate ReporterFactory and offloads ending its reporters to an executor.
 */
public class AsyncReporterFactory implements ReporterFactory {
    /**
     * With these defaults, at most 500 pending end calls wait for a single draining thread.
     */
    private static final int DEFAULT_QUEUE_CAPACITY = 500;
    private static final int DEFAULT_THREAD_COUNT = 1;

    private final ReporterFactory delegateFactory;
    private final Executor executor;

    public AsyncReporterFactory(final ReporterFactory delegateFactory) {
        this(delegateFactory, DEFAULT_QUEUE_CAPACITY, DEFAULT_THREAD_COUNT);
    }

    /**
     * Threads start before this constructor returns. A capacity or thread count of zero or less
     * makes BoundedExecutor throw IllegalArgumentException.
     */
    public AsyncReporterFactory(final ReporterFactory delegateFactory,
                                final int queueCapacity,
                                final int threadCount) {
        if (delegateFactory == null) {
            throw new IllegalArgumentException();
        }
        BoundedExecutor executor = new BoundedExecutor(queueCapacity, threadCount);
        this.delegateFactory = delegateFactory;
        this.executor = executor.executor;
    }

    public AsyncReporterFactory(final ReporterFactory delegateFactory,
                                final Executor executor) {
        if (delegateFactory == null) {
            throw new IllegalArgumentException();
        }
        if (executor == null) {
            throw new IllegalArgumentException();
        }
        this.delegateFactory = delegateFactory;
        this.executor = executor;
    }

    @Override
    public ChildReporter create() {
        // Each call asks the delegate factory for a new reporter but reuses the shared executor,
        // so the end calls of all reporters from this factory compete for one queue.
        return new AsyncReporter(delegateFactory.create(), executor);
    }

    /**
     * Models a bounded queue using an {@link LinkedBlockingQueue} which is drained by one or more
     * daemon threads. Tasks are dropped if added when the queue is full.
     */
    private class BoundedExecutor {
        final Executor executor;

        BoundedExecutor(final int queueCapacity,
                        final int threadCount) {
            // Rejects zero or negative values, because a zero-capacity queue or zero threads could
            // never run a task.
            if (queueCapacity <= 0 || threadCount <= 0) {
                throw new IllegalArgumentException();
            }

            executor = new Executor() {
                // Errors are logged under AsyncReporter's logger, not this factory's.
                private final Log log = LogFactory.getLog(AsyncReporter.class);
                private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue
                        <Runnable>(queueCapacity);

                {
                    // Runs in the anonymous executor's instance initializer, so the queue field
                    // already exists when the threads start draining it.
                    for (int i = 0; i < threadCount; ++i) {
                        final Thread thread = new Thread() {
                            @Override
                            public void run() {
                                setName("Metrics Offloading Thread");
                                drainQueue();
                            }
                        };
                        // Daemon threads do not keep the JVM alive, so tasks still queued at
                        // shutdown may never run.
                        thread.setDaemon(true);
                        thread.start();
                    }
                }

                @Override
                public void execute(final Runnable runnable) {
                    // offer returns false immediately when queueCapacity tasks are waiting, and
                    // the runnable is then lost.
                    if (!queue.offer(runnable)) {
                        log.error("Dropping metrics because you are producing them too quickly, consider sampling");
                    }
                }

                private void drainQueue() {
                    // take blocks while the queue is empty and the loop never exits. Catching
                    // Throwable also catches Errors and InterruptedException, which are logged
                    // before the next take.
                    while(true) {
                        try {
                            queue.take().run();
                        } catch (Throwable t) {
                            log.error("Reporter failed", t);
                        }
                    }
                }
            };
        }
    }
}
