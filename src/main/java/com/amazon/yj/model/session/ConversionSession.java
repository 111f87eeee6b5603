package com.amazon.yj.model.session;

import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.book.factory.ValueFactory;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.view.style.RunMode;

import lombok.Generated;
import lombok.NonNull;

public class ConversionSession {

    private final DocumentModel book;

    private final StyleCacheManager styleCacher;

    private final ValueFactory stylesheet;

    private final RunMode conversionMode;

    private final MetricsRecorder metricsProfiler;

    private final boolean flag;

    /**
     * Constructor.
     *
     * @param aYJBook
     *            The YJBook being converted.
     * @param pStyleCacher
     *            The StyleCacher.
     * @param pConversionMode
     *            The RunMode being worked in.
     * @param pMetricsProfiler
     *            Keeps track of metrics as they are recorded.
     */
    public ConversionSession(@NonNull DocumentModel aYJBook,
            @NonNull StyleCacheManager pStyleCacher, @NonNull RunMode pConversionMode,
            @NonNull MetricsRecorder pMetricsProfiler) {
        this(aYJBook, pStyleCacher, pConversionMode, pMetricsProfiler, false);
    }

    public ConversionSession(@NonNull DocumentModel aYJBook,
            @NonNull StyleCacheManager pStyleCacher, @NonNull RunMode pConversionMode,
            @NonNull MetricsRecorder pMetricsProfiler, boolean pBookWriteRequired) {
        if (aYJBook == null) {
            throw new IllegalArgumentException("aYJBook is marked non-null but is null");
        }
        if (pStyleCacher == null) {
            throw new IllegalArgumentException("pStyleCacher is marked non-null but is null");
        }
        if (pConversionMode == null) {
            throw new IllegalArgumentException("pConversionMode is marked non-null but is null");
        }
        if (pMetricsProfiler == null) {
            throw new IllegalArgumentException("aMetricsProfiler is marked non-null but is null");
        }
        book = aYJBook;
        styleCacher = pStyleCacher;
        conversionMode = pConversionMode;
        stylesheet = book.getValueFactory();
        metricsProfiler = pMetricsProfiler;
        flag = pBookWriteRequired;
    }

    @Generated
    public DocumentModel getBook() {
        return book;
    }

    @Generated
    public StyleCacheManager getStyleCacher() {
        return styleCacher;
    }

    @Generated
    public MetricsRecorder getMetricsProfiler() {
        return metricsProfiler;
    }

    @Generated
    public RunMode getConversionMode() {
        return conversionMode;
    }

    @Generated
    public ValueFactory getStylesheet() {
        return stylesheet;
    }

    @Generated
    public boolean getFlag() {
        return flag;
    }

}
