/*
 * Lazily creates a DefaultMetricsProvider on the first getAdapter call and returns that same
 * instance on every later call.
 */
package com.amazon.adapter.epub2;

import com.amazon.adapter.metrics.DefaultMetricsProvider;
import com.amazon.adapter.metrics.MetricsProvider;

public class AdapterHolder {
    private static MetricsProvider adapter = null;

    public static MetricsProvider getAdapter() {
        if (adapter == null) {
            adapter = new DefaultMetricsProvider();
        }
        return adapter;
    }
}
