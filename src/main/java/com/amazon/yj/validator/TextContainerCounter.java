/*
 * Counts the link containers visited through visitLink and, when process is called, records that
 * count under TEXT_CONTAINER_COUNT in the metrics recorder.
 */
package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.yj.processing.StyleProcessorBase;

public class TextContainerCounter extends StyleProcessorBase {
    private final MetricsRecorder reporter;
    private int count;

    /**
     * @param reporter
     */
    public TextContainerCounter(final MetricsRecorder reporter) {
        super();
        this.reporter = reporter;
        this.count = 0;
    }
    
    @Override
    public boolean visitLink(ScrollableContainer link) {
        ++this.count;
        return true;
    }
    
    @Override
    public void process() {
        // Call after the walk. Nothing here resets the count, so a second walk with the same
        // instance adds to it.
        reporter.setValue(MetricName.TEXT_CONTAINER_COUNT, (double) this.count);
    }
    
    /**
     * @return the count
     */
    public int getCount() {
        return this.count;
    }
}
