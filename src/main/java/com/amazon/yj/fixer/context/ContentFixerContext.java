package com.amazon.yj.fixer.context;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.visitors.LayoutState;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.f.stylecache.StyleCacheManager;

import org.apache.commons.lang3.Validate;

/**
 * Holds the per-conversion state shared by the content fixers; the document and callback start as
 * null and are set once known, so callers must not read them before then.
 */
public class ContentFixerContext
{

    private final LayoutState config;

    private final MetricsRecorder metricsProfiler;

    private ContainerMapping cache = null;

    private DocumentModel document = null;

    private StyleCacheManager styleResolver = null;

    private RunMode callback = null;
    
    private final boolean strict;

    private final boolean nestingAllowed;

    private String contentId = "";

    public String getContentId()
    {
        return contentId;
    }

    /**
     * This initializes the conversion context for content fixers. The document
     * and the callback are set later, when that information becomes available.
     * 
     * @param config Config to be used for conversion.
     * @param metricsProfiler Profiler to be used for conversion.
     * @param strict Indicates if the conversion is being run in strict mode.
     * @param activityContext Activity context associated with the conversion.
     * @param contentId Content ID for the content that is being converted.
     */
    public ContentFixerContext(LayoutState config,
                               MetricsRecorder metricsProfiler,
                               boolean strict,
                               ActivityContext activityContext,
                               String contentId)
    {
        // Config and profiler are checked here, but activityContext is dereferenced without a
        // check, so a null one fails with a NullPointerException.
        Validate.notNull(config, "YJContentFixerConfig cannot be null");
        Validate.notNull(metricsProfiler, "Metrics Profiler cannot be null");
        this.config = config;
        this.metricsProfiler = metricsProfiler;
        this.strict = strict;
        // The style resolver is taken once from the activity context and has no setter, so it
        // stays fixed for the life of this context.
        this.styleResolver = activityContext.getStyleCacheManager();
        this.contentId = contentId;
        // Read once at construction; later changes to the application config do not reach this
        // context.
        this.nestingAllowed = activityContext.getAppConfig().isNestingAllowed();
    }

    public LayoutState getConfig()
    {
        return config;
    }

    public MetricsRecorder getMetricsProfiler()
    {
        return metricsProfiler;
    }

    public ContainerMapping getCache()
    {
        // Created lazily on first use, so every caller after that shares one mapping; this is not
        // synchronized.
        if (cache == null)
        {
            cache = new ContainerMapping();
        }
        return cache;
    }

    public DocumentModel getDocument()
    {
        return document;
    }

    public void setDocument(DocumentModel document)
    {
        this.document = document;
    }

    public StyleCacheManager getStyleResolver()
    {
        return styleResolver;
    }

    public void setCallback(RunMode callback)
    {
        this.callback = callback;
    }
    
    public RunMode getCallback()
    {
        return callback;
    }

    /**
     * This returns the strict flag that is used to run strict mode.
     * 
     * @return strict If strict mode is on or off.
     */
    public boolean isStrict()
    {
        return strict;
    }

    public boolean isNestingAllowed()
    {
        return nestingAllowed;
    }

}
