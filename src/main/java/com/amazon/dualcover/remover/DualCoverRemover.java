package com.amazon.dualcover.remover;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.conversion.cover.CoverRemovalResult;
import com.amazon.conversion.cover.CoverRemover;
import com.amazon.cover.info.CoverUtil;
import com.amazon.dualcover.strategy.ContentFollowedProcessor;
import com.amazon.dualcover.strategy.CoverOnlyProcessor;
import com.amazon.dualcover.strategy.ProcessingStep;
import com.amazon.cover.type.CoverType;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.l.process.FileSizeUtils;
import com.amazon.yj.k.navigation.NavigationUtils;

import lombok.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Main controller for removing duplicate covers in a YJ book.
 *
 * <p>The cover removal is performed in two strategies:
 * <ul>
 *   <li><b>CoverOnly:</b> Handles a section that holds only the duplicate cover and removes that section</li>
 *   <li><b>ContentFollowed:</b> Removes the cover container from a section whose cover is followed by other content</li>
 * </ul>
 *
 * @see CoverRemover
 */
public class DualCoverRemover {

    private final static Logger2 log = MessageLoaderFactory.getInstance();

    private final RemoverContext context;
    private final MetricsRecorder metrics;
    private int coverIndex = -1;

    /**
     * Constructs a DualCoverRemover for processing YJ book files.
     *
     * <p>Initializes the remover with necessary context for cover detection and removal
     * operations. The constructor prepares internal components like the style cache manager,
     * document helper, and section information to support cover analysis.
     *
     * @param inputYJFolderPath the path to the folder containing the YJ book files to be processed
     * @param tempDir the path to the temporary directory for intermediate processing files
     * @param yjDocument the parsed YJ document model containing the book's structure and content
     * @param convContext the conversion context providing access to processing resources
     */
    public DualCoverRemover(@NonNull String inputYJFolderPath, @NonNull String tempDir, @NonNull DocumentModel yjDocument, @NonNull ActivityContext convContext) {
        this(inputYJFolderPath, tempDir, yjDocument, convContext, false);
    }

    public DualCoverRemover(@NonNull String inputYJFolderPath, @NonNull String tempDir, @NonNull DocumentModel yjDocument, @NonNull ActivityContext convContext, boolean traceEnabled) {
        this.metrics = AdapterHolder.getAdapter().getMetrics();
        this.context = new RemoverContext(inputYJFolderPath, tempDir, yjDocument, convContext, traceEnabled);
    }

    /**
     * Analyzes the YJ document for duplicate covers and removes them if found.
     *
     * <p>This method orchestrates the duplicate cover removal process by:
     * <ul>
     *   <li>Extracting the first reading order from the document (if section info is available)</li>
     *   <li>Calculating the total source file size before processing</li>
     *   <li>Iteratively checking subsequent sections (skipping the first) for a duplicate cover</li>
     *   <li>Removing cover-only sections or storylines with following content as appropriate</li>
     * </ul>
     *
     * <p>The method performs two types of cover removal:
     * <ul>
     *   <li><b>Cover Only:</b> When a section contains only a duplicate cover, the entire section is removed</li>
     *   <li><b>Cover Followed by Content:</b> When a storyline starts with a duplicate cover, only the cover container is removed</li>
     * </ul>
     *
     * <p>After removal, it updates metrics and saves the total number of removed covers and file size savings.
     * The process stops at the first non-duplicate section to assume all covers are grouped at the beginning
     * of the reading order.
     */
    public void removeDuplicateCovers() {

        // Without cover information there is nothing to compare sections against, so the document
        // is left unchanged and no metric is recorded.
        if (context.getSectionInfo() == null)
            return;

        // TODO: Currently supporting only base reading order(RO0), Can support across reading orders.
        List<ReadingOrder> readingOrders = context.getDocument().getReadingOrders();
        // Copied so that removing a section from the reading order during the loop does not change
        // the list being iterated or shift the indices used below.
        List<Section> sections = new ArrayList<>(readingOrders.get(0).getSections());

        int coversRemovedCount = 0;
        long totalFileSizeReduced = 0;
        boolean duplicateCoverFound = false;
        boolean isFLBook = NavigationUtils.isFixedLayout(context.getDocument(), context.getDocument().getValueFactory());
        // Measured before any removal so the recorded source size reflects the untouched book.
        long sourceYJFileSize = FileSizeUtils.getTotalSize(context.getInputFolderPath(), context.getDocument());

        // TODO : Smart behavior possible for reading order
        // first section fetched above. So skipping first section/ reading order.
        for(int i = 1; i < sections.size(); i++) {
            final Section section = sections.get(i);
            CoverRemover coverRemover = new CoverRemover(context.getDocument(), context, section);
            // -1 means no score was set; the remover then keeps its own default threshold.
            if (coverIndex != -1) coverRemover.setMinSimilarityScore(coverIndex);
            CoverRemovalResult result = coverRemover.buildResult();
            CoverType coverType = result.getAction();

            // Stops at the first section that is not a duplicate cover; later duplicates are never
            // looked for.
            if(coverType == CoverType.NONE)
                // assuming duplicate covers exist consecutively in the beginning.
                break;

            log.info(MessageCode.YJ_DUAL_COVER_REMOVER_INFO_GENERIC_MESSAGE, "Dual Cover Detected !! Dual Cover Type = " + coverType.toString());

            // Fixed-layout books are left untouched when the duplicate cover comes
            // along with panels or is followed by other content.
            if(isFLBook)
            {
                // For fixed-layout books no removal is done when the result reports panels; the
                // loop stops and any covers already removed stay removed.
                if(result.isRemoved())
                {
                    log.info(MessageCode.YJ_DUAL_COVER_REMOVER_INFO_GENERIC_MESSAGE,
                            "Duplicate Cover is present along with panels for FL Book. Hence, not removing");
                    break;
                }

                if(CoverType.COVER_FOLLOWED_BY_SOME_OTHER_CONTENT.equals(coverType))
                {
                    log.info(MessageCode.YJ_DUAL_COVER_REMOVER_INFO_GENERIC_MESSAGE,
                            "Duplicate cover is present along with some other content for FL Book. Hence, not removing");
                    break;
                }
            }

            ProcessingStep coverProcessingStrategy = null;
            Container2 duplicateCoverContainer = result.getCover();

            if(CoverType.COVER_ONLY == coverType) {
                // A cover-only section needs a following section to receive its content; when it
                // is the last one the book would be left with no content, so nothing is removed.
                if(i >= sections.size() - 1 ) {
                    metrics.recordError(MetricName.IMAGE_COMPARATOR_ERROR, MessageCode.HAS_ONLY_DUAL_COVER_CONTENT.name());
                    log.error(MessageCode.HAS_ONLY_DUAL_COVER_CONTENT);
                    break; // No more sections to process, exit
                }

                // Found a cover only section, move its remaining content onto the first container of the next section
                final ContentNode contentNode = CoverUtil.getSectionContainer(sections.get(i + 1));
                // Assumes the next section's root has at least one container; an empty root would
                // throw here.
                final Container2 containerToInject = contentNode.getChildren2().get(0);
                coverProcessingStrategy = new CoverOnlyProcessor(context, section, duplicateCoverContainer, containerToInject);

            // If the section contains COVER followed by some other content, then we should remove the cover container from this section
            } else if(CoverType.COVER_FOLLOWED_BY_SOME_OTHER_CONTENT == coverType) {
                coverProcessingStrategy = new ContentFollowedProcessor(context, section, duplicateCoverContainer);
            }

            // coverType is either COVER_ONLY or COVER_FOLLOWED_BY_SOME_OTHER_CONTENT here; any
            // other non-NONE type leaves the strategy null and this call throws.
            coverProcessingStrategy.execute();
            duplicateCoverFound = true;
            coversRemovedCount++;
            // Bytes saved are summed per removed cover, e.g. two covers saving 40000 and 35000
            // bytes give 75000.
            totalFileSizeReduced = totalFileSizeReduced + result.getBytesSaved();

            // if we had a cover section, we dont need to process any more covers in the first ro, so break
            if (CoverType.COVER_FOLLOWED_BY_SOME_OTHER_CONTENT== coverType) {
                // A cover followed by content ends the run of duplicates, so no later section is
                // checked.
                break;
            }
        }

        final var metricAdapter = AdapterHolder.getAdapter().getMetrics();

        // Save only if one or more duplicate covers removed.
        if (duplicateCoverFound) {
            saveRemovedCount(coversRemovedCount);
            log.info(MessageCode.YJ_DUAL_COVER_REMOVER_INFO_GENERIC_MESSAGE, "Total Duplicate Covers Removeds : " + coversRemovedCount);
            log.info(MessageCode.YJ_DUAL_COVER_REMOVER_INFO_FILE_SIZE_SAVED, Long.valueOf(totalFileSizeReduced).toString());
            log.info(MessageCode.YJ_DUAL_COVER_REMOVER_INFO_GENERIC_MESSAGE, "Duplicate Cover(s) removed successfully");
            // The flag is 1 whenever at least one cover was removed, whatever the count.
            metricAdapter.setValue(MetricName.DUPCOVER_REMOVED, 1);
            metricAdapter.setValue(MetricName.DUPCOVER_REMOVED_FILE_SIZE, totalFileSizeReduced);
            metricAdapter.setValue(MetricName.DUPCOVER_SOURCE_YJ_FILE_SIZE, sourceYJFileSize);
        }else {
            metricAdapter.setValue(MetricName.DUPCOVER_REMOVED, 0);
        }
    }

    /**
     * Saves the count of removed duplicate covers to the document's metadata.
     *
     * <p>Process flow:
     * <ol>
     *   <li>Retrieves the document from the current context</li>
     *   <li>Converts the cover removal count to a PropertyValue</li>
     *   <li>Stores the property value in the document's default settings with key 'num-dual-covers-removed'</li>
     * </ol>
     *
     * @param coverRemovedCount The number of duplicate covers that were successfully removed from the document.
     */
    private void saveRemovedCount(int coverRemovedCount) {
        final DocumentModel document = context.getDocument();
        final PropertyValue2 propertyValue2 = document.getValueFactory().createLongValue(coverRemovedCount);
        // Stored under the document's default settings so the count travels with the converted
        // book.
        document.getDefaultSettings().putMetadata("num-dual-covers-removed", propertyValue2);
    }

    /**
     * Sets the min-similarity score passed to each CoverRemover; -1 keeps the remover's default.
     */
    public void setCoverIndex(int coverIndex) {
        // Must be called before removeDuplicateCovers to take effect, since the value is read once
        // per section inside the loop.
        this.coverIndex = coverIndex;
    }

    public RemoverContext getContext() {
        return context;
    }
}
