package com.amazon.yj.validator;

import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.processing.StyleProcessorBase;

import java.lang.Character.UnicodeScript;

/**
 * Measures the longest run of Cyrillic characters that has no break in it, and records whether
 * the book has one and how long it is.
 */
public class ContinuousTextValidator extends StyleProcessorBase {
    private final MetricsRecorder metricsRecorder;
    private int longestRun = 0;

    public ContinuousTextValidator(MetricsRecorder metricsRecorder) {
        this.metricsRecorder = metricsRecorder;
    }

    @Override
    public boolean visitLink(ScrollableContainer text) {
        String plain = ContainerUtils.getPlainText(text);
        // The run restarts for each text container, so it never spans two; only the longest over
        // the whole book is kept.
        int run = 0;
        for (int i = 0; i < plain.length(); i++) {
            // Any non-Cyrillic character, spaces and punctuation included, resets the run: "абв
            // где" gives 3.
            run = UnicodeScript.of(plain.charAt(i)) == UnicodeScript.CYRILLIC ? run + 1 : 0;
            longestRun = Math.max(longestRun, run);
        }
        return true;
    }

    @Override
    public void process() {
        // The flag is true exactly when a Cyrillic character was seen at all.
        metricsRecorder.setFlag(MetricName.HAS_CONTINUOUS_CYRILLIC_CHARACTERS, longestRun > 0);
        metricsRecorder.setValue(MetricName.NUM_CONTINUOUS_CYRILLIC_CHARACTERS, longestRun);
    }
}
