/*
 * Holds a map of named boolean metric flags, plus a FeatureRegistry that callers reach through
 * getCache.
 */
package com.amazon.yj.i.f.normalizer.metrics;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.yj.reflow.FeatureRegistry;

import java.util.HashMap;

import org.apache.commons.lang3.Validate;

/**
 * Collects boolean metric flags; a flag once set to true stays true.
 */
public class StyleMetrics {

    private final HashMap<MetricName, Boolean> flags = new HashMap<MetricName, Boolean>();
    private final FeatureRegistry cache;

    /**
     * Seeds seven flags to false so that getFlags reports them even if they are never set.
     */
    public StyleMetrics() {
        setMetric(MetricName.IS_VERTICAL_BLOCK_PROPERTIES_FIXED, false);
        setMetric(MetricName.IS_BLOCK_IMAGE_FIXED, false);
        setMetric(MetricName.IS_HORIZONTAL_PROPERTIES_FIXED, false);
        setMetric(MetricName.IS_INLINE_IMAGE_FIXED, false);
        setMetric(MetricName.IS_NBSP_CONVERTED_TO_TEXT_INDENT, false);
        setMetric(MetricName.IS_TEXT_INDENT_CONVERTED_TO_EM, false);
        setMetric(MetricName.IS_TEXT_INDENT_CONVERTED_TO_PERCENT, false);

        cache = new FeatureRegistry();
    }

    /**
     * Merges by OR with any stored value, so setting true and then false leaves true; a null key
     * fails validation.
     */
    public void setMetric(final MetricName metric, final boolean value) {
        Validate.notNull(metric, "key for metrics addition can not be null");
        Boolean current = flags.get(metric);
        Boolean newValue = value;
        if (current != null) {
            newValue |= current;
        }
        flags.put(metric, newValue);
    }

    /**
     * Returns the live map, so changes made through it affect these metrics.
     */
    public HashMap<MetricName, Boolean> getFlags() {
        return this.flags;
    }

    public FeatureRegistry getCache() {
        return this.cache;
    }
}
