package com.amazon.yj.optimiser;

import com.amazon.reflow.layout.DocumentModel;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.yj.mapping.ContainerMapping;
import com.amazon.yj.view.style.RunMode;

/**
 * Simple wrapper for passing optimiser configuration.
 * 
 */
public class OptimiserContext
{
    private final ContainerMapping optimiserConfig;

    private final DocumentModel document;

    private final StyleCacheManager styleOptions;

    private final RunMode mode;

    /**
     * Creates a context running in ingestion mode.
     * 
     * @param optimiserConfig
     *            optimiser configuration
     * @param document
     *            document
     * @param options
     *            style options
     */
    public OptimiserContext( final ContainerMapping optimiserConfig, final DocumentModel document,
                             final StyleCacheManager options )
    {
        // Configuration, document and options are stored as given, with no null checks.
        super();
        this.optimiserConfig = optimiserConfig;
        this.document = document;
        this.styleOptions = options;
        // This constructor always uses ingestion mode.
        mode = RunMode.MODE_INGESTION;
    }

    /**
     * Creates a context running in the given mode.
     * 
     * @param optimiserConfig
     *            optimiser configuration
     * @param document
     *            document
     * @param options
     *            style options
     * @param mode
     *            Run mode
     */
    public OptimiserContext( final ContainerMapping optimiserConfig, final DocumentModel document,
            final StyleCacheManager options, final RunMode mode )
    {
        super();
        this.optimiserConfig = optimiserConfig;
        this.document = document;
        this.styleOptions = options;
        // The mode is taken as given and may be null.
        this.mode = mode;
    }

    /**
     * @return the configuration
     */
    public ContainerMapping getOptimiserConfig()
    {
        return optimiserConfig;
    }

    /**
     * @return the document
     */
    public DocumentModel getDocument()
    {
        return document;
    }

    /**
     * @return the options
     */
    public StyleCacheManager getStyleOptions()
    {
        return styleOptions;
    }

    /**
     * @return the mode
     */
    public RunMode getMode()
    {
        return mode;
    }

}
