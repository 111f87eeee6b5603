package com.amazon.yj.processing.text;

import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.logging.ConversionMessage;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.text.style.TextStyle;
import com.amazon.kfx.features.Pair;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PrecedingTextUpdater {
    private static final Logger2 logger = MessageLoaderFactory.getInstance();
    private static final String CONTAINER_FOUND_METRIC = "PrecedingTextContainerForSourceIDFound";
    private static final String CONTAINER_FOUND_BOOKS_METRIC = "PrecedingTextContainerForSourceIDFoundBooks";
    private static final String SOURCE_LOCATION_METRIC = "PrecedingTextHasSourceLocationForActionMessageBooks";

    private final MetricsRecorder metrics;

    /**
     * Creates an instance of PrecedingTextUpdater.
     *
     * @param metrics The metrics recorder to publish to.
     */
    public PrecedingTextUpdater(MetricsRecorder metrics) {
        this.metrics = metrics;
    }

    /**
     * Updates all error level messages that have a secondary reference with the text
     * preceding the given message.
     * @param messages messages to parse
     * @param containersBySourceId collection of container objects keyed on source id
     * @param maxSourceId latest used source id
     */
    public void updatePrecedingText(List<ConversionMessage> messages, Map<Integer, Pair<Container2, Integer>> containersBySourceId, Integer maxSourceId) {
        // Both book level flags start true and drop to false on the first message that fails.
        boolean allContainersFound = true;
        boolean allHaveSourceLocation = true;
        for (final ConversionMessage message : messages) {
            // Only messages at ERROR level or above that have a non-blank secondary reference are
            // updated.
            if (message.getLevel().getLevel() >= LogLevel.ERROR.getLevel()
                    && !StringUtils.isBlank(message.getSecondaryReference())) {
                if (message.getSourceLocation() == null) {
                    // no source location in this action log entry
                    allHaveSourceLocation = false;
                    continue;
                }
                Pair<Container2, Integer> containerIndexPair = containersBySourceId.get(message.getSourceLocation().getStyle());
                if (containerIndexPair == null) {
                    // didn't find the container that might be out there containing this message's source id
                    // check subsequent source ids until max value to see if we can find a valid container
                    int sourceId = message.getSourceLocation().getStyle();

                    // Scans forward to the next source id that has a container. For example, id 7
                    // with no entry tries 8, 9 and so on, and can check up to maxSourceId + 1. A
                    // null maxSourceId throws here.
                    while (containerIndexPair == null && sourceId <= maxSourceId) {
                        sourceId++;
                        containerIndexPair = containersBySourceId.get(sourceId);
                    }

                    if (containerIndexPair == null) {
                        allContainersFound = false;
                        // The per-message metric holds the result for the last message handled,
                        // not the whole book.
                        metrics.setValue(CONTAINER_FOUND_METRIC, 0.0d);
                        logger.log(
                                MessageCode.YJ_VALIDATOR_PRECEDING_TEXT_CONTAINER_NOT_FOUND_FOR_SRC_ID,
                                "Unable to find container for given source id during preceding text update:" + message.getSourceLocation().getStyle());
                        continue;
                    }
                }
                metrics.setValue(CONTAINER_FOUND_METRIC, 1.0d);
                TextSource textSource = TextSourceFactory.createTextSource(containerIndexPair.getFirst());
                // The preceding text is stored in the language field of the new TextStyle, which
                // keeps the original source location.
                message.setSourceLocation(new TextStyle.Builder()
                        .copyFrom(message.getSourceLocation())
                        .setLanguage(textSource.getText())
                        .build());
            }
        }

        // Written once after the loop, even when no message qualified, in which case both flags
        // are 1.
        metrics.setValue(SOURCE_LOCATION_METRIC, allHaveSourceLocation ? 1.0d : 0.0d);
        metrics.setValue(CONTAINER_FOUND_BOOKS_METRIC, allContainersFound ? 1.0d : 0.0d);
    }
}
