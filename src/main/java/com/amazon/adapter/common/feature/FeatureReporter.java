package com.amazon.adapter.common.feature;

import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.error.CheckedLoggingException;

/**
 * Reports the features of a {@link ConversionContext}, see {@link #run()}.
 */
public abstract class FeatureReporter
{
    protected ConversionContext book;
    protected final MetricsRecorder metrics;

    /**
     * The metrics recorder is fetched once from the adapter holder at construction, so the adapter
     * must be set before any reporter is built.
     */
    public FeatureReporter(ConversionContext book)
    {
        this.book = book;
        metrics = AdapterHolder.getAdapter().getMetrics();
    }

    public static FeatureReporter create(final ConversionContext book)
    {
        // Page layout books get the page layout reporter and every other book the reflow reporter;
        // the choice is made once, from the page detector at creation time.
        return (book.getReaderSettings().isCustomLayout())? new PageLayoutFeatureReporter(book) : new ReflowFeatureReporter(book);
    }

    /**
     * analyze the {@link ConversionContext} and write all feature info
     * @throws CheckedLoggingException
     */
    public void run() throws CheckedLoggingException
    {
        report();
    }

    protected abstract void report();
}
