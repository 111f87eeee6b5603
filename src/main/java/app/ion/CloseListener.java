package app.ion;

import com.amazon.coral.metrics.Metrics;

/**
 * Called with the metrics to record into when a deferred task finishes.
 */
public interface CloseListener {

    /**
     * The recorder is closed by the caller right after every listener has run.
     */
    public void onClose(Metrics recorder);
    
}
