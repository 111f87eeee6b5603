package com.amazon.adapter.render;

import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.contentsimplifier.PostProcessor;
import com.amazon.error.CheckedLoggingException;
import com.amazon.q.a.e.opf.NavigationModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang.Validate;
import org.w3c.dom.Document;

/**
 * Context shared by the passes that walk an HTML document.
 */

@Getter
@Setter
public class RenderContext
{

    private final PageData htmlInfo;
    private final ReaderSettings styleHelper;
    /**
     * The adapter is taken from the global holder when the context is built, and not from
     * constructor arguments.
     */
    private final MetricsRecorder adapterSettings = AdapterHolder.getAdapter().getMetrics();
    private final Document document;
    private NavigationModel renderSession;
    private final RenderState config;
    private boolean outputEnabled;
    private final ArrayList<PostProcessor> handlers;

    /* Map of feature flags and their values;*/
    private final Map<String, Boolean> featureFlags;
    private final Map<String, Boolean> featureOverrides;

    public RenderContext(final PageData htmlInfo,
                         final ReaderSettings styleHelper,
                         final Document document,
                         final RenderState config)
    {
        // The styleHelper argument is not checked. A null there will fail later in DocumentWalker.
        Validate.notNull(htmlInfo, "Input HTML Info cannot be null");
        Validate.notNull(document, "Input HTML Document cannot be null");
        Validate.notNull(config, "Input Simplifier config cannot be null ");
        this.htmlInfo = htmlInfo;
        this.document = document;
        this.config = config;
        this.handlers = new ArrayList<PostProcessor>();
        this.featureFlags = new HashMap<String, Boolean>();
        this.featureOverrides = new HashMap<String, Boolean>();
        this.styleHelper = styleHelper;
    }

    public RenderContext(final PageData htmlInfo,
                         final Document document,
                         final RenderState config)
    {
        this(htmlInfo, new ReaderSettings(), document, config);
    }

    /**
     * Creates a context without HTML info and document
     */
    public RenderContext()
    {
        /*
         * Set class properties to null
         */
        this.htmlInfo = null;
        this.styleHelper = new ReaderSettings();
        this.document = null;
        this.config = new RenderState();

        /*
         * Initialize containers
         */
        this.handlers = new ArrayList<PostProcessor>();
        this.featureFlags = new HashMap<String, Boolean>();
        this.featureOverrides = new HashMap<String, Boolean>();
    }

    /**
     * Adds a handler that will be executed by {@link #runHandlers()}
     *
     * @param handler
     */
    public void addHandler(final PostProcessor handler)
    {
        this.handlers.add(handler);
    }

    /**
     * Sets a flag indication whether or not a feature flag is enabled or not
     *
     * @param featureName
     * @param value
     */
    public void setFeatureFlag(final String featureName, final Boolean value)
    {
        this.featureFlags.put(featureName, value);
    }

    /**
     * Whether or not a feature flag is enabled in this context
     *
     * @param featureName
     * @return
     */
    public boolean isFeatureFlagSet(final String featureName)
    {
        if (this.featureFlags.containsKey(featureName)) {
            // A key stored with a null Boolean makes this throw NullPointerException, because
            // containsKey is true for it.
            return this.featureFlags.get(featureName).booleanValue();
        }
        return false;
    }

    /**
     * Sets a flag indication whether or not a feature flag is overridden or not
     *
     * @param featureName
     * @param value
     */
    public void setFeatureOverride(final String featureName, final Boolean value)
    {
        this.featureOverrides.put(featureName, value);
    }

    /**
     * Whether or not a feature flag is overridden in this context
     *
     * @param featureName
     * @return
     */
    public boolean isFeatureOverrideSet(final String featureName)
    {
        if (this.featureOverrides.containsKey(featureName)) {
            // Overrides are kept apart from flags. Neither map is consulted when reading the
            // other.
            return this.featureOverrides.get(featureName).booleanValue();
        }
        return false;
    }

    /**
     * Runs all handlers in this session
     *
     * @throws CheckedLoggingException
     */
    public void runHandlers() throws CheckedLoggingException
    {
        // Handlers run in the order they were added. The size is read again each time, so a
        // handler added while running also runs.
        for (int i = 0; i < this.handlers.size(); ++i) {
            this.handlers.get(i).finish();
        }
    }


}
