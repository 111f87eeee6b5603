package com.amazon.conversion.cover;

import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.conversion.cli.ConversionDebug;
import com.amazon.dualcover.remover.RemoverContext;
import com.amazon.cover.type.CoverType;
import com.amazon.cover.info.CoverUtil;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.Section;
import com.amazon.document.model.enums.ContentKind;
import com.amazon.document.model.enums.ElementType2;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.visitor.DefaultVisitor;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.yj.l.process.FileSizeUtils;
import com.amazon.yj.compare.ImageComparator;
import com.amazon.yj.compare.result.ComparatorResult;
import com.amazon.yj.compare.result.SimilarityRequest;

import lombok.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/** Visitor used to scan a section for an image that duplicates the cover image. */
public class CoverRemover extends DefaultVisitor implements CoverRemovalScanner {

    private final RemoverContext context;

    private static final Logger2 logger = MessageLoaderFactory.getInstance();

    private final MetricsRecorder metrics;
    private final DocumentModel document;
    private final Section section;

    private boolean coverFound;
    private boolean foundOtherContent;

    private boolean removeCover;

    /**
     * Static and shared across all instances. The bundle value is the default, and
     * setMinSimilarityScore overrides it for every remover in the process. A missing bundle or
     * key, or a non-integer value, fails class initialization.
     */
    private static int minSimilarityScore;
    static {
        // The static block runs after BUNDLE_NAME and SCORE_KEY are defined because they are
        // compile-time constants inlined here.
        ResourceBundle b = ResourceBundle.getBundle(CoverRemover.BUNDLE_NAME);
        minSimilarityScore = Integer.parseInt(b.getString(CoverRemover.SCORE_KEY));

    }

    private final CoverRemovalResult result;

    private static final String BUNDLE_NAME = "com.amazon.dual.cover.properties.imagecomparator";
    private static final String SCORE_KEY = "MIN_IMAGE_SIMILARITY_SCORE";

    /**
     * Images inside these container types are treated as inline text decoration and are skipped,
     * never compared.
     */
    private static final Set<ElementType2> TEXT_TYPES = Collections
        .unmodifiableSet(new HashSet<ElementType2>() {
            {
                add(ElementType2.TEXT);
                add(ElementType2.LIST_ITEM);
                add(ElementType2.TABLE_CAPTION);
            }
        });

    /** Create the cover remover. Note that the visitor is stateful.
     * @param yjDocument model, with document state, to access section from
     * @param context state required to execute
     * @param section to scan
     */
    public CoverRemover(final @NonNull DocumentModel yjDocument, final @NonNull RemoverContext context,
        final @NonNull Section section) {
        this.document = yjDocument;
        this.section = section;
        this.context = context;
        this.result = new CoverRemovalResult();

        ResourceBundle b = ResourceBundle.getBundle(BUNDLE_NAME);
        this.metrics = AdapterHolder.getAdapter().getMetrics();

    }

    /** Set the similarity score which the comparator will use to identify images as dual.
     * @param score used to calculate if an image is a duplicate image
     */
    public void setMinSimilarityScore(int score) {
        minSimilarityScore = score;
    }

    /**
     * Builds result.
     * @return result
     */
    @Override
    public CoverRemovalResult buildResult() {
        // The scan has to run first, since coverFound and foundOtherContent are only set by the
        // visit.
        visitSection();

        CoverType coverAction = CoverType.NONE;

        // COVER_FOLLOWED_BY_SOME_OTHER_CONTENT means a match was found but other content was also
        // present. A cover is reported even when a later node caused the section to be kept.
        if (coverFound) {

            if (foundOtherContent) {
                coverAction = CoverType.COVER_FOLLOWED_BY_SOME_OTHER_CONTENT;
            } else {
                coverAction = CoverType.COVER_ONLY;
            }
        }

        result.setAction(coverAction);

        return result;

    }

    @Override
    public boolean visitLink(final ScrollableContainer container) {

        // Only CONTENT containers are classified; other kinds are passed through without marking
        // the section as kept.
        if (container.getContentKind() == ContentKind.CONTENT) {
            handleContainer(container);
        }

        return removeCover;
    }

    @Override
    public boolean canVisitLink(final ScrollableContainer container) {
        return removeCover;
    }

    @Override
    public boolean visitElement(final ContentNode item) {
        return removeCover;
    }

    @Override
    public boolean canVisitElement(final ContentNode item) {
        return removeCover;
    }

    @Override
    public boolean visitShape(final LayoutAwareContainer item) {
        // Seeing a shape (a panel) sets the flag that DualCoverRemover reads as panels beside the
        // cover of a fixed-layout book, and keeps the section.
        result.setRemoved(true);
        keepSection();
        return removeCover;
    }

    @Override
    public boolean canVisitShape(final LayoutAwareContainer item) {
        return removeCover;
    }

    @Override
    public boolean visitSpacer(final ImageContainer item) {

        if (isTextual(item)) {
            return removeCover;
        }

        handleImage(item, item);
        return removeCover;
    }

    @Override
    public boolean visitText(final ButtonContainer item) {

        keepSection();
        return removeCover;
    }

    @Override
    public boolean canVisitText(final ButtonContainer item) {
        return removeCover;
    }

    @Override
    public boolean visitLabel(final TextGroupContainer item) {

        keepSection();
        return removeCover;
    }

    @Override
    public boolean canVisitLabel(final TextGroupContainer item) {
        return removeCover;
    }

    @Override
    public boolean visitDivider(final MarkerContainer container) {

        keepSection();
        return removeCover;
    }

    @Override
    public boolean visitGroup(final ItemHolder item) {
        keepSection();
        return removeCover;
    }

    /**
     * Handle content.
     * @param container a content container
     */
    private void handleContainer(final @NonNull ScrollableContainer container) {
        final List contents = container.getNodes();
        final CoverUtil.ContentKind contentKind = CoverUtil.classifyContent(contents);

        // A null classification is handled as non-cover content.
        if (contentKind == null) {
            keepSection();
        } else if (contentKind == CoverUtil.ContentKind.TEXT) {
            keepSection();
        } else if (contentKind == CoverUtil.ContentKind.IMAGE_ONLY) {
            // Only a container whose sole content is an image is compared; the container itself is
            // recorded as the cover node.
            handleImage(CoverUtil.findInlineImage(contents), container);
        } else if (contentKind == CoverUtil.ContentKind.IMAGE_FOLLOWED_BY_SOME_OTHER_CONTENT) {
            keepSection();
        }
    }

    /**
     * Check that on disk image is duplicate of claimed rendered cover image.
     * @param image to compare
     * @param cover node recorded as cover, only if image matches
     */
    private void handleImage(final ImageContainer image, final Container2 cover) {
        final Resource resource = image.getResource();
        final String path = resource.getAbsolutePath();

        // Each image is compared against the cover image path of the section info; a non-matching
        // image means the section is kept.
        if (compareImages(path, context.getSectionInfo().getBasePath())) {
            coverFound = true;
            result.setCover(cover);

            final long bytesSaved = FileSizeUtils.getFileSize(path);
            // Accumulates, so several matching images in one section add their sizes together.
            result.setBytesSaved(result.getBytesSaved() + bytesSaved);
            if (ConversionDebug.isDebugEnabled()) {
                CoverUtil.logImageDetails(resource, path, "DUPCOVER");
            }
        } else {
            keepSection();
        }

    }

    /**
     * Test if image container is text.
     * @param imageContainer image container to test
     * @return <tt>true</tt> if the type of the containing node is textual,
     * <tt>false</tt> otherwise
     */
    private boolean isTextual(final @NonNull ImageContainer imageContainer) {
        final Container2 container = imageContainer.getParent();
        return TEXT_TYPES.contains(container.getContainerType());
    }

    /**
     * Compares two images and checks their similarity score against the minimum score.
     * @param coverImageLocation location of the first image.
     * @param secondCoverCandidate location of the second image
     **/
    protected boolean compareImages(final String coverImageLocation, final String secondCoverCandidate) {

        ImageComparator comparator = new ImageComparator();

        SimilarityRequest request = new SimilarityRequest(coverImageLocation, secondCoverCandidate,
            context.getTempDir());

        ComparatorResult result = null;

        try {
            // Any exception from the comparator is treated the same as a null result: it is
            // recorded, logged, and counted as not a duplicate.
            result = comparator.compare(request);
        } catch (Exception e) {
            result = null;
        }

        if (result == null) {
            metrics.recordError(MetricName.IMAGE_COMPARATOR_ERROR, MessageCode
                .IMAGE_COMPARATOR_INTERNAL_ERROR.name());
            logger.warn(MessageCode.IMAGE_COMPARATOR_INTERNAL_ERROR, coverImageLocation, secondCoverCandidate);
            return false;
        }

        double score = result.getSimilarityScore();
        if (ConversionDebug.isDebugEnabled()) {
            logger.debug(MessageCode.YJ_DUAL_COVER_REMOVER_GENERIC_MESSAGE, "Similarity Score for Images :: "
                + coverImageLocation + ":" + secondCoverCandidate + ":" + score);
        }

        // The comparison is inclusive. For example, with a minimum of 90, a score of 90.0 counts
        // as a duplicate.
        if (score >= minSimilarityScore) {
            return true;
        }

        return false;
    }

    /**
     * Visit content in section.
     */
    private void visitSection() {
        // Reset to true so the traversal starts, even though the visitor's state is meant for a
        // single scan.
        removeCover = true;
        this.document.getNodeFactory().createFromSection(this.section).accept(this);
        if (this.foundOtherContent) {
            return;
        }

    }

    /** Informs the parent we've seen other content. */
    private void keepSection() {
        // Sticky: once set, nothing in this visitor clears it, and removeCover stays false for the
        // rest of the scan.
        foundOtherContent = true;
        removeCover = false;
    }

}
