/*
 * Builds a position map by walking YJ content entries in order, and leaves the MOBI side to
 * subclasses through abstract hooks. generate() loads the YJ iterator and the subclass's MOBI
 * iterator in parallel. It then handles the leading images and page breaks, and passes each entry
 * that is not skippable, with its iterator position, to processContent. Last, it flushes and
 * records the final offset. yjIterator, currentContent and lastOffset are shared state that these
 * steps read and advance in turn, so processImagePages and the main loop rely on loadIterators
 * having completed first. Failures reach the caller as PositionMapException with an error code.
 */
package com.amazon.kcfpositionmapcreator.core;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsProvider;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.document.model.enums.ChangeType;
import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;
import com.amazon.kcfpositionmapcreator.kfx.KfxPositionMapIterator;
import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;
import com.amazon.kcfpositionmapcreator.layout.ContentTypeSettings;
import com.amazon.kcfpositionmapcreator.model.ContentType;
import com.amazon.kcfpositionmapcreator.util.EntityUtils;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.json.JSONException;

/**
 * Base Class for Position Map generator.
 */
public abstract class BasePositionMapGenerator {

    // Time out for loading the iterators.
    private final static long TIMEOUT_SECONDS = 3600L /*in seconds*/;

    /**
     * Passed to KfxPositionMapIterator when the iterators load; the constructor rejects null or
     * blank values.
     */
    private final String yjFilePath;
    protected final ContentTypeSettings config;

    /**
     * Assigned on a pool thread inside loadIterators; allOf().get() returning successfully is what
     * makes it safe to read afterwards.
     */
    protected KfxPositionMapIterator yjIterator = null;
    /**
     * The YJ entry under consideration; null is treated as the end of YJ content by the loops
     * below.
     */
    protected PositionEntry currentContent = null;
    /**
     * Iterator position of the most recently visited entry, processed or skipped; its final value
     * goes to recordLastOffset.
     */
    private long lastOffset;
    /**
     * When true, generate still records the last offset but does not call flush().
     */
    protected boolean skipFinalStep;
    /**
     * Failure points set their metric to 1.0 here as a flag rather than a count.
     */
    protected MetricsRecorder metrics;

    /**
     * Validate.notBlank throws NullPointerException for null and IllegalArgumentException for an
     * empty or whitespace path, so a generator never holds an unusable path.
     */
    public BasePositionMapGenerator(String yjFilePath, ContentTypeSettings config, boolean skipFinalStep) {
        Validate.notBlank(yjFilePath, "Input YJ file path should not be blank");
        this.yjFilePath = yjFilePath;
        this.config = config;
        this.skipFinalStep = skipFinalStep;
        this.metrics = MetricsProvider.getMetrics(MetricName.POSMAP_METRICS_PREFIX);
    }

    /**
     * Loads YJ/MOBI iterators.
     * @throws PositionMapException
     */
    protected void loadIterators() throws PositionMapException, IOException {

        try {
            // runAsync with no executor runs on the common ForkJoinPool; checked exceptions are
            // wrapped in RuntimeException because a Runnable cannot throw them.
            CompletableFuture<Void> yjFuture = CompletableFuture.runAsync(() -> {
                try {
                    yjIterator = new KfxPositionMapIterator(yjFilePath, config.getStrictMode());
                } catch (Exception cause) {
                    metrics.setValue(MetricName.LOAD_YJ_ITERATOR_FAILED, 1.0);
                    throw new RuntimeException("Exception loading YJ iterator", cause);
                }
            });

            // Runs the subclass loader concurrently with the YJ load; a failure marks its own
            // metric before propagating.
            CompletableFuture<Void> mobiFuture = CompletableFuture.runAsync(() -> {
                try {
                    loadMobiIterator();
                } catch (Exception cause) {
                    metrics.setValue(MetricName.LOAD_MOBI_ITERATOR_FAILED, 1.0);
                    throw new RuntimeException("Exception loading mobi iterator", cause);
                }
            });

            // If either task fails, get throws ExecutionException, which reaches the generic catch
            // below, so a failed load sets both its specific metric and LOAD_ITERATOR_FAILED.
            CompletableFuture
                    .allOf(yjFuture, mobiFuture)
                    .get(TIMEOUT_SECONDS, TimeUnit.SECONDS);

            // Reached only when both iterators loaded within the timeout.
            onIteratorsLoaded();

        } catch (TimeoutException toException) {
            metrics.setValue(MetricName.LOAD_ITERATOR_TIMED_OUT, 1.0);
            throw new IOException("Timeout occurred while loading iterators", toException);
        } catch (InterruptedException iException) {
            metrics.setValue(MetricName.LOAD_ITERATOR_INTERRUPTED, 1.0);
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // up the stack can still see it.
            Thread.currentThread().interrupt();
            throw new IOException("Load Iterators Operation interrupted out " +
                    "after " + TIMEOUT_SECONDS + " seconds", iException);
        } catch (Exception other) {
            metrics.setValue(MetricName.LOAD_ITERATOR_FAILED, 1.0);
            throw new IOException("Load Iterators Operation failed", other);
        }
    }

    /**
     * Provides SubClass based logger.
     * @return Logger
     */
    protected abstract Logger logger();

    /**
     * Loads MOBI iterator inside the subclass.
     */
    protected abstract void loadMobiIterator() throws PositionMapException, IOException;

    /**
     * On Completion of loading the iterators.
     */
    protected abstract void onIteratorsLoaded();

    /**
     * Checks wither pending content exists or not.
     * @return boolean
     */
    protected abstract boolean hasPendingContent();

    /**
     * Drives the whole conversion; the try order matters because each step advances the shared
     * iterator state left by the previous one.
     */
    protected void generate() throws PositionMapException {

        long startTimeInMillis = System.currentTimeMillis();
        boolean timingEnabled = false;
        try {
            loadIterators();

            // The first entry must be read before processImagePages, which inspects and may
            // advance currentContent.
            currentContent = yjIterator.next();

            // process leading images and page breaks
            processImagePages();

            while (currentContent != null || hasPendingContent()) {
                // Skipped entries still move lastOffset, so the recorded offset reflects the
                // furthest entry visited even if it produced no output.
                while (isSkippableContent(currentContent)) {
                    lastOffset = yjIterator.getPosition();
                    currentContent = yjIterator.next();
                }
                if (currentContent == null) {
                    break;
                }
                lastOffset = yjIterator.getPosition();
                // A false result leaves currentContent unchanged, so the same YJ entry is offered
                // again on the next pass; processContent must change some state before returning
                // false, or the loop repeats forever.
                if (!processContent(currentContent, lastOffset)) {
                    continue;
                }

                // move to next unvisited position
                currentContent = yjIterator.next();
            }

            if (currentContent != null) {
                logger().info("There are more YJ Content");
                validateRemainingContent(currentContent);
            }

            if (!skipFinalStep) {
                flush();
            }
            // Runs whether or not flush was skipped.
            recordLastOffset(lastOffset);

        } catch (JSONException e) {
            // org.json's JSONException is a RuntimeException, so this catch must stay above the
            // RuntimeException catch to keep its specific error code.
            logger().info("JSON exception while generating JSON position map", e);
            throw new PositionMapException(ErrorCode.JSON_ERROR_IN_POSITIONMAP, e.getMessage(), e);
        } catch (PositionMapException e) {
            // Rethrown unchanged so its original error code survives rather than being rewrapped
            // as unknown.
            logger().info(e);
            throw e;
        } catch (RuntimeException e) {
            logger().info("Unknown runtime exception", e);
            e.printStackTrace();
            throw new PositionMapException(ErrorCode.UNKNOWN_RUNTIME_ERROR, e.getMessage(),
                    e);
        } catch (Exception e) {
            logger().info("Unknown exception", e);
            throw new PositionMapException(ErrorCode.UNKNOWN_ERROR, e.getMessage(), e);
        } finally {
            long timeInSecond = (System.currentTimeMillis() - startTimeInMillis) / 1000;
            if (timingEnabled) {
                logger().info("Time spent in Position map generation is " + timeInSecond + " second(s)");
            }
        }
    }

    protected abstract void recordLastOffset(long lastOffset) throws PositionMapException, JSONException;

    protected abstract void flush() throws PositionMapException, JSONException;

    protected abstract boolean processContent(PositionEntry currentContent, long lastOffset) throws JSONException, PositionMapException;

    protected abstract void processImages(int version, long firstImageOffset) throws PositionMapException, JSONException;

    protected abstract boolean isPageBreakRequired();

    /**
     * Process image pages.
     *
     * @return true, if image pages were processed, false otherwise.
     */
    protected boolean processImagePages() throws PositionMapException, JSONException {
        // A version below 1 skips image handling entirely, including the leading page-break skip
        // below.
        int kfxVersion = yjIterator.getVersion();
        if (kfxVersion < 1) {
            return false;
        }

        // When there is no cover, findFirstImageOffset advances currentContent past leading page
        // breaks and leaves it on the first image.
        processImages(kfxVersion, findFirstImageOffset());

        // skip a leading page break unless it is required
        if (currentContent != null && currentContent.getType() == ContentType.PAGEBREAK && !isPageBreakRequired()) {
            currentContent = yjIterator.next();
        }

        return true;
    }

    /**
     * Finds the cover position, or else the offset of the first image.
     *
     * @return first image offset.
     *
     * @throws PositionMapException if content other than image/page break comes first, or no image is found.
     */
    private long findFirstImageOffset() throws PositionMapException {
        // -1 means no cover position is recorded, in which case the first image is searched for.
        long coverPosition = yjIterator.getCoverPosition();
        if (coverPosition != -1) {
            return coverPosition;
        }

        // Example: PAGEBREAK, PAGEBREAK, IMAGE returns the IMAGE's position with currentContent on
        // that image; TEXT first throws; running out of entries throws the not-starting-with-image
        // error.
        while (currentContent != null) {
            ContentType contentType = currentContent.getType();
            if (!ContentType.IMAGE.equals(contentType) && !ContentType.PAGEBREAK.equals(contentType)) {
                throw new PositionMapException(ErrorCode.YJ_CONTENT_OTHER_THAN_IMAGE_PAGEBREAK_FOUND,
                        "Content other than image/page break is found : " + contentType.toString());
            }

            if (ContentType.IMAGE.equals(contentType)) {
                return yjIterator.getPosition();
            }
            currentContent = yjIterator.next();
        }
        throw new PositionMapException(ErrorCode.YJ_CONTENT_NOT_STARTING_WITH_IMAGE,
                "YJ Content is not starting with image");
    }

    /**
     * Checks if the given content type is skippable or not.
     *
     * @param currentContent the current content
     * @return true if skippable, false otherwise
     */
    protected boolean isSkippableContent(PositionEntry currentContent) throws PositionMapException {
        // Checks run in a fixed order: hidden types throw even when the entry was added, added
        // entries are skipped whatever their type, text is skipped only when blank or ignorable,
        // DISPLAY_NONE is skipped, and any type the config supportsFeature is also skipped. Null
        // returns false so the skip loop in generate stops at the end of content.
        if (currentContent == null) {
            return false;
        }
        if (config.hidesFeature(currentContent.getType())) {
            throw new PositionMapException(ErrorCode.UNSUPPORTED_CONTENT_TYPE,
                    "Unsupported content type: " + currentContent.getType().toString());
        }
        // skip all added contents
        if (currentContent.getRemovedType() == ChangeType.ADDED.ordinal()) {
            return true;
        }
        if (ContentType.TEXT.equals(currentContent.getType())) {
            if (EntityUtils.isBlankOrIgnorable(currentContent.getText())) {
                return true;
            }
            return false;
        }
        if (ContentType.DISPLAY_NONE.equals(currentContent.getType())) {
            return true;
        }
        if (config.supportsFeature(currentContent.getType())) {
            return true;
        }
        return false;
    }

    /**
     * Walks every remaining YJ entry, tolerating skippable ones and the looser MOBI7 cases; the
     * first other entry throws MORE_YJ_CONTENT. lastOffset ends on the last tolerated entry's
     * position.
     */
    private void validateRemainingContent(PositionEntry currentContent) throws PositionMapException {
        Validate.notNull(currentContent, "YJ content cannot be null");
        PositionEntry skippedContent = currentContent;
        lastOffset = yjIterator.getPosition();
        do {
            boolean skippableContent = isSkippableContent(skippedContent);
            boolean isMobi7Content = isMobi7Content(skippedContent);
            if (skippableContent || isMobi7Content) {
                lastOffset = yjIterator.getPosition();
                skippedContent = yjIterator.next();
            } else {
                throw new PositionMapException(ErrorCode.MORE_YJ_CONTENT,
                        "There are more visible YJ content than Mobi7, Content:" + skippedContent);
            }
        } while (skippedContent != null);
    }

    /**
     * This is forgiving check to check it is mobi7 skippable content type.
     *
     * @param currentContent yjcontent
     * @return boolean true if mobi7 skippable content, false otherwise
     */
    protected boolean isMobi7Content(PositionEntry currentContent) {
        // Unlike isSkippableContent, null counts as tolerable here; only blank or ignorable text
        // and page breaks also qualify.
        if (currentContent == null) {
            return true;
        }
        if (ContentType.TEXT.equals(currentContent.getType())) {
            if (EntityUtils.isBlankOrIgnorable(currentContent.getText())) {
                return true;
            }
            return false;
        }
        if (ContentType.PAGEBREAK.equals(currentContent.getType())) {
            return true;
        }
        return false;
    }
}
