/*
 * Holds, as final fields set once in the constructor, the mapping converter, document model, style
 * cache, run mode, metrics recorder and an enabled flag that conversion steps share. Callers such
 * as ContainerHelpers.relocateSibling read the converter through getConverter and pass it on to
 * ContainerTraversal.
 */
package com.amazon.yj.model.convert;

import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.view.style.RunMode;

import lombok.NonNull;

/**
 * Conversion context to be passed to all optimisations.
 *
 */
public class ConversionContext {

    private final ContainerMapping converter;

    private final DocumentModel book;

    private final StyleCacheManager styleCacher;

    private final RunMode conversionMode;

    /**
     * Stored here and returned by getEnabled only; this class attaches no behaviour to it.
     */
    private final boolean enabled;

    /**
     * Keeps track of metrics as they are recorded.
     */
    private final MetricsRecorder metricsProfiler;

    /**
     * Constructor.
     */
    public ConversionContext(ContainerMapping pConverter, DocumentModel pBook, StyleCacheManager pStyleCacher,
            RunMode pConversionMode, @NonNull MetricsRecorder pMetricsProfiler, boolean pEnabled) {
        converter = pConverter;
        book = pBook;
        styleCacher = pStyleCacher;
        conversionMode = pConversionMode;

        // Only the metrics recorder is checked. A null one throws NullPointerException after the
        // four earlier fields are set, so no object is returned. A null converter, book, style
        // cache or run mode is stored as given.
        if (pMetricsProfiler == null) {
            throw new NullPointerException("aMetricsProfiler is marked non-null but is null");
        }
        metricsProfiler = pMetricsProfiler;
        enabled = pEnabled;
    }

    /**
     * @return the converter
     */
    public ContainerMapping getConverter() {
        return converter;
    }

    /**
     * @return the book
     */
    public DocumentModel getBook() {
        return book;
    }

    /**
     * @return the styleCacher
     */
    public StyleCacheManager getStyleCacher() {
        return styleCacher;
    }

    /**
     * @return the conversionMode
     */
    public RunMode getConversionMode() {
        return conversionMode;
    }

    /**
     * @return the metricsProfiler
     */
    public MetricsRecorder getMetricsProfiler() {
        return metricsProfiler;
    }

    /**
     * @return the enabled
     */
    public boolean getEnabled() {
        return enabled;
    }
}
