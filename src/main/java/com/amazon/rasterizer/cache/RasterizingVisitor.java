/*
 * Walks a document tree as a Visitor to queue raster work and then runs the rasterizers over it.
 * Image spacers are queued with SvgRasterizer either by name, when their do-raster attribute is
 * true, or with their background color. A group with a true do-raster attribute becomes the open
 * target: depth counts nested containers from 0, their positions are remapped to the target, and
 * their text is gathered and attached when the target closes. Each visit method pushes fill and
 * text-background colors, and its canVisit partner pops them through finishElement, so the two
 * stay paired.
 */
package com.amazon.rasterizer.cache;

import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.reflow.layout.ContentNode;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.reflow.layout.Section;
import com.amazon.book.model.SectionItem;
import com.amazon.B.d.e.elements.ButtonContainer;
import com.amazon.B.d.e.elements.ChoiceContainer;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.FrameContainer;
import com.amazon.B.d.e.elements.GridContainer;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.LayoutAwareContainer;
import com.amazon.B.d.e.elements.LayoutContainer;
import com.amazon.B.d.e.elements.ListContainer;
import com.amazon.B.d.e.elements.MarkerContainer;
import com.amazon.B.d.e.elements.ResourceGroupContainer;
import com.amazon.B.d.e.elements.ResourceListHolder;
import com.amazon.B.d.e.elements.ScrollableContainer;
import com.amazon.B.d.e.elements.SlotContainer;
import com.amazon.B.d.e.elements.TextGroupContainer;
import com.amazon.B.d.e.elements.TextSpanContainer;
import com.amazon.document.model.enums.InlineType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.content.node.ContainerNode;
import com.amazon.content.node.TextNode2;
import com.amazon.content.resource.Resource;
import com.amazon.book.document.model.span.Span;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.document.model.visitor.Visitable;
import com.amazon.document.model.visitor.Visitor;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.logging.MessageLogger;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.rasterizer.AbstractRasterizer;
import com.amazon.rasterizer.RasterizerFactory;
import com.amazon.P.conversion.AltTextBuilder;
import com.amazon.rasterizer.model.RasterRequest;
import com.amazon.yj.layout.range.OffsetRange;

import java.io.File;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

import static com.amazon.conversion.errors.StringConstants.EMPTY;

public class RasterizingVisitor implements Visitor {

    /**
     * This background-size value exempts an SVG background from the error logged in
     * validateBackgroundImages, and the match is exact and case-sensitive.
     */
    private static final String AUTO_VALUE = "auto";
    private final RasterContext context;
    private final SvgRasterizer workBatcher;
    private final ActivityContext elementSource;
    private final AltTextBuilder altTextWriter;

    /**
     * A value of -1 means no raster target is open; visitGroup sets 0 on the queued group, each
     * nested container visit adds 1 and each close subtracts 1, never going below -1.
     */
    private int depth = -1;
    /**
     * Text gathered from inside the open target; it is attached and reset to EMPTY when the target
     * closes at depth 0.
     */
    private String altTextBuffer = EMPTY;
    /**
     * Name read from the text at the start of the target's first offset range and passed as the
     * raster request name.
     */
    private String currentRasterName = null;
    /**
     * The open raster target, used as the remap destination in handleRasterTarget and cleared when
     * a close happens at depth 0.
     */
    private Container2 currentElement;
    private static final MessageLogger LOGGER = MessageLoaderFactory.getInstance();
    /**
     * Fill and text-background colors of the containers currently open; pushColorState and
     * popColorState test the same stylesheet properties, so each close removes exactly as many
     * entries as its open added.
     */
    private Stack<PropertyValue2> colorStack;
    /**
     * The three flags are handed unchanged to RasterizerFactory.create, and firstFlag also
     * switches text content on the context in the constructor.
     */
    private boolean firstFlag;
    private boolean secondFlag;
    private boolean thirdFlag;
    /**
     * The group whose table request was queued last; it is cleared by identity when that same
     * group closes.
     */
    private ItemHolder pendingElement;

    public RasterizingVisitor(final RasterContext context, final SvgRasterizer batcher, final ActivityContext source,
                              boolean first, boolean second, boolean third) {
        this.context = context;
        this.workBatcher = batcher;
        this.elementSource = source;
        // The alt-text builder draws on the context's resources and is used both to read raster
        // names and to attach gathered text.
        altTextWriter = new AltTextBuilder(this.context.getResources());
        firstFlag = first;
        this.context.setTextContentEnabled(first);
        secondFlag = second;
        colorStack = new Stack<>();
        pendingElement = null;
        thirdFlag = third;
    }

    /**
     * Same as the full constructor with all three flags false.
     */
    public RasterizingVisitor(final RasterContext context, final SvgRasterizer batcher, final ActivityContext source) {
        this(context, batcher, source, false, false, false);
    }

    /**
     * Temporary files are not kept.
     */
    public boolean rasterize() throws CheckedLoggingException {
        return rasterize(false);
    }

    /**
     * Visits the document to queue raster work, then runs every rasterizer over the queued work items.
     */

    public boolean rasterize(boolean keepTempFiles) throws CheckedLoggingException {

        // The root is built from the document model held by the context, and the walk below starts
        // from it.
        DocumentModel documentModel = context.getResourceManager();
        Visitable rootNode = documentModel.getNodeFactory().createFromBook(documentModel);
        try {
            // Visitor methods here declare no checked exceptions, so they wrap
            // CheckedLoggingException in UncheckedLoggingException; within this class every
            // wrapper holds one, which the cast back relies on.
            rootNode.accept(this);
        } catch (UncheckedLoggingException unchecked) {
            throw (CheckedLoggingException) unchecked.getCause();
        }

        // Runs after the walk and only logs, so it does not stop rasterization.
        validateBackgroundImages(documentModel);

        // Pending batcher work is processed before the engine's request list is read, so the count
        // below is taken after it.
        workBatcher.rasterizePending();
        BatchRegistry batchRegistry = workBatcher.getBatchRegistry();
        List workBatches = batchRegistry.getEngine().getRequests();
        LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Number of items in work batch " + workBatches.size());

        int totalNumberOfRasterReq = workBatches.size();
        MetricsRecorder metricsRecorder = context.getMetrics();
        metricsRecorder.setValue(MetricName.RASTERIZER_CONTENT_RASTER_COUNT, totalNumberOfRasterReq);
        LOGGER.info(MessageCode.YJ_RASTERIZER_INFO_RASTER_COUNT, String.valueOf(totalNumberOfRasterReq));

        for (RasterRequest request : (List<RasterRequest>) workBatches) {
            // There is one counter per raster format: the key is the base metric name followed by
            // the format string, and each request adds 1, so three requests of one format raise
            // its counter to 3.
            metricsRecorder.addValue(MetricName.RASTERIZER_RASTER_TYPE.getValue() + request.getJsRasterizerType().getFormatString(), 1);
            LOGGER.info(MessageCode.YJ_RASTERIZER_INFO_RASTER_TYPE, request.getNodeId(), request.getJsRasterizerType().getFormatString());
        }

        File rasterOutDirectory = new File(context.getOutputDir().getPath());

        // The factory receives the engine, the output folder, the three flags and the metrics
        // recorder, and its raw list is treated as AbstractRasterizer instances below.
        List collection = RasterizerFactory.create(batchRegistry.getEngine(), rasterOutDirectory, firstFlag, secondFlag, thirdFlag, context.getMetrics());
        boolean allSuccessful = true;
        int size = workBatches.size();
        // With no requests no rasterizer runs, allSuccessful stays true and the unit converter is
        // still committed.
        if (size > 0) {
            // Now do some sanity checking, that is the # of work
            // items and # of supported work items in a collection should
            // be same.
            int supportedWorkItems = 0;
            // Each rasterizer reports the requests it would handle. For example, 10 requests with
            // rasterizers taking 6 and 3 sum to 9, which is logged as a mismatch, and the run
            // continues anyway. A request taken by two rasterizers would push the sum above the
            // total.
            for (AbstractRasterizer rasterizer : (List<AbstractRasterizer>) collection) {
                supportedWorkItems += rasterizer.selectTasks(batchRegistry.getEngine().getRequests()).size();
            }

            if (supportedWorkItems != size) {
                // There is some issue here ... we have the wrong number of work items!
                LogUtil.log(MessageCode.YJRASTERIZER_ERROR_WORKITEM_MISMATCH, new String[]{"Work Item Mismatch: Total: " + size
                        + " , Supported: " + supportedWorkItems});
            }

            // Every rasterizer runs, even after an earlier one fails, because rasterize() is
            // called before its result is combined; the per-type success flag is keyed by the
            // class's simple name.
            for (AbstractRasterizer rasterizer : (List<AbstractRasterizer>) collection) {
                rasterizer.setKeepTempFiles(keepTempFiles);
                boolean subsequent = rasterizer.rasterize();
                metricsRecorder.setFlag(MetricName.RASTERIZER_RASTER_SUCCESS_BY_TYPE.getValue() + rasterizer.getClass().getSimpleName(), subsequent);
                LOGGER.info(MessageCode.YJ_RASTERIZER_INFO_RASTER_SUCCESS_BY_TYPE, String.valueOf(subsequent), rasterizer.getClass().getSimpleName());
                allSuccessful =  allSuccessful && subsequent;
            }
            metricsRecorder.setFlag(MetricName.RASTERIZER_CONTENT_RASTER_SUCCESS, allSuccessful);
            LOGGER.info(MessageCode.YJ_RASTERIZER_INFO_RASTER_SUCCESS, String.valueOf(allSuccessful));
        }

        LOGGER.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Rasterizer status " + allSuccessful);
        // On any failure the unit converter is left uncommitted and false is returned.
        if (!allSuccessful) {
            return allSuccessful;
        }

        context.getUnitConverter().commit();

        return allSuccessful;
    }

    /**
     * Checks every cached style that has both a background image and a background size. Non-SVG
     * images and sizes equal to auto are skipped, and every other case logs an error naming the
     * image path.
     */
    private void validateBackgroundImages(DocumentModel documentModel) throws CheckedLoggingException {
        for (ViewSource viewSource : elementSource.getStyleCacheManager().getCachedStyles()) {
            PropertyMap propertyMap = viewSource.getDescriptor();
            // filter out on background image and background size
            if (propertyMap.hasProperty(PropertyKey.BACKGROUND_IMAGE) && propertyMap.hasProperty(PropertyKey.BACKGROUND_SIZE)) {
                PropertyValue2 backgroundSizePropValue = propertyMap.getProperty(PropertyKey.BACKGROUND_SIZE);

                // only svg images with a non auto background size are reported
                PropertyValue2 imagePropertyvalue =  propertyMap.getProperty(PropertyKey.BACKGROUND_IMAGE);
                Resource resource = (Resource) imagePropertyvalue.getReference();
                // Compares the resource MIME type with the SVG MIME string; the reference is cast
                // to Resource, so the image property must hold one.
                if (!ResourceFormat.SVG.getMime().equals(resource.getMime())) {
                    continue;
                }
                if (AUTO_VALUE.equals(backgroundSizePropValue.getString())) {
                    continue;
                }

                // log error message
                LogUtil.log(MessageCode.YJRASTERIZER_ERROR_INVALID_BACKGROUND, new String[]{resource.getAbsolutePath()});
            }
        }

    }

    /**
     * When the unit converter holds a position for this container, that position is remapped to
     * the open raster target, tying nested content to the target's raster. Every caller checks
     * depth first, so this runs only inside a target.
     */
    private void handleRasterTarget(final Container2 wrapper) {
        final boolean isRasterElement = context.getUnitConverter().hasPosition(wrapper);
        if (isRasterElement) {
            context.getUnitConverter().remap(wrapper, currentElement);
        }
    }

    private boolean hasFillColor(ViewSource source) {
        PropertyMap debugInfoMap = source.getDescriptor();
        if (debugInfoMap.hasProperty(PropertyKey.FILL_COLOR)) {
            return true;
        }
        return false;
    }

    private boolean hasTextBackgroundColor(ViewSource source) {
        PropertyMap debugInfoMap = source.getDescriptor();
        if (debugInfoMap.hasProperty(PropertyKey.TEXT_BACKGROUND_COLOR)) {
            return true;
        }
        return false;
    }

    /**
     * Pops once for each of fill color and text background present on the stylesheet, mirroring
     * pushColorState; with no stylesheet nothing is popped.
     */
    private void popColorState(final Container2 wrapper) {
        // get fill and text background.
        ViewSource viewSource = wrapper.getStyleSheet();
        if (viewSource != null) {
            if (hasFillColor(viewSource)) {
                colorStack.pop();
            }
            if (hasTextBackgroundColor(viewSource)) {
                colorStack.pop();
            }
        }
    }


    /**
     * Fill color is pushed before text background, so when both are set the text background ends
     * on top and is what peekTopColorValue and visitSpacer see.
     */
    private void pushColorState(final Container2 wrapper) {
        // get fill and text background.
        ViewSource viewSource = wrapper.getStyleSheet();
        if (viewSource != null) {
            if (hasFillColor(viewSource)) {
                PropertyValue2 fillColor = viewSource.getDescriptor().getProperty(PropertyKey.FILL_COLOR);
                colorStack.push(fillColor);
            }
        }

        if (viewSource != null) {
            if (hasTextBackgroundColor(viewSource)) {
                PropertyValue2 textBackgroundColor = viewSource.getDescriptor().getProperty(PropertyKey.TEXT_BACKGROUND_COLOR);
                colorStack.push(textBackgroundColor);

            }
        }
    }

    /**
     * This is the closing half shared by most containers. For a target group with one cell, the
     * group sets depth 0, and the cell opens at 1 and closes back to 0 without attaching anything.
     * The group then closes at 0, attaches the gathered text to itself, clears the buffer and
     * target, and depth returns to -1.
     */
    private void finishElement(final Container2 wrapper) {
        popColorState(wrapper);
        if (depth == 0) {
            altTextWriter.addAltText(context.getResourceManager(), wrapper, altTextBuffer);
            altTextBuffer = EMPTY;
            currentElement = null;
        }
        // At -1 there is nothing to unwind, so containers closing outside a target leave depth at
        // -1.
        if (depth > -1) {
            --depth;
        }
    }

    @Override
    public boolean visitSpacer(ImageContainer container) {
        // Inside a target the image adds its alt text, if any, to the buffer and is remapped, but
        // it is not queued on its own.
        if (depth >= 0) {
            final PropertyMap dbgInfo = container.getDebugInfo();
            if (dbgInfo.hasProperty(PropertyKey.ALT_TEXT)) {
                String altText = dbgInfo.getProperty(PropertyKey.ALT_TEXT).toString();
                altTextBuffer += altText;
            }
            handleRasterTarget(container);
            return true;
        } else {
            // Outside a target the image is queued itself, with height, width and text background
            // read from its stylesheet when it has one.
            ViewSource viewSource = container.getStyleSheet();
            PropertyValue2 textBackgroundColor = null;
            PropertyValue2 height = null;
            PropertyValue2 width = null;

            if (viewSource != null) {
                textBackgroundColor = viewSource.getDescriptor().getProperty(PropertyKey.TEXT_BACKGROUND_COLOR);
                height = viewSource.getDescriptor().getProperty(PropertyKey.HEIGHT);
                width = viewSource.getDescriptor().getProperty(PropertyKey.WIDTH);
            }


            long textBackgroundColorValue = 0;
            // Without its own text background the image takes the top of the color stack, which
            // may be an enclosing fill color; inside a group whose style sets only FILL_COLOR,
            // that fill is used. With neither, the value stays 0.
            if ((textBackgroundColor == null) && !colorStack.isEmpty()) {
                textBackgroundColor = colorStack.peek();
            }
            if (textBackgroundColor != null) {
                textBackgroundColorValue = textBackgroundColor.getLong();
            }

            boolean maintainAspectRatio = true;
            PropertyValue2 rasterPropertyValue = null;
            final AttributedText flags = container.getAttributes();
            final Resource resource = container.getResource();
            if (flags != null) {
                rasterPropertyValue = flags.getProperty("do-raster");
            }
            // A true do-raster attribute sends the image through rasterizeNode under a name read
            // at its first range, and with no ranges nothing is queued. Any other image goes
            // through rasterizeWithBackground, which receives the color property itself rather
            // than its numeric value.
            if ((rasterPropertyValue != null) && rasterPropertyValue.getBoolean()) {
                currentElement = container;
                try {
                    List ranges = flags.getRanges();
                    if ((ranges != null) && (ranges.size() > 0)) {
                        final OffsetRange offsets = (OffsetRange) ranges.get(0);
                        currentRasterName = altTextWriter.getTextAt(offsets.getStart());
                        workBatcher.rasterizeNode(currentRasterName,
                                container,
                                height,
                                width,
                                maintainAspectRatio,
                                textBackgroundColorValue, resource);
                    }
                } catch (final CheckedLoggingException e) {
                    // Rethrown unchecked and unwrapped again in rasterize().
                    throw new UncheckedLoggingException(e);
                }
            } else {
                try {
                    workBatcher.rasterizeWithBackground(container, resource, height, width,
                            textBackgroundColor, true);
                } catch (final CheckedLoggingException e) {
                    throw new UncheckedLoggingException(e);
                }
            }
        }
        return true;
    }

    @Override
    public boolean visitDivider(final MarkerContainer wrapper) {
        // A divider only has its position remapped inside a target; it changes neither depth nor
        // the color stack.
        if (depth >= 0) {
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean visitTextNode(final TextNode2 text) {
        // Only TEXT-type nodes inside a target are gathered, and blank ones are skipped; pieces
        // are joined without a separator, so "Hello" then "world" gives "Helloworld".
        if (depth >= 0) {
            if (text.getType() == InlineType.TEXT) {
                if (!StringUtils.isBlank(text.getText())) { // don't add whitespace
                    altTextBuffer += text.getText();
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Returns false when there are no attributes or do-raster is missing, and true only when it is
     * present and true.
     */
    private boolean isRasterTarget(final Container2 wrapper) {
        final AttributedText flags = wrapper.getAttributes();
        if (flags == null) {
            return false;
        }
        PropertyValue2 rasterPropertyValue = flags.getProperty("do-raster") ;
        if ((rasterPropertyValue != null) && rasterPropertyValue.getBoolean()) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the stack is empty, and also when the top entry is null.
     */
    private long peekTopColorValue() {
        long textBackgroundColorValue = 0;
        if (!(colorStack.isEmpty())) {
            PropertyValue2 textBackgroundColor = colorStack.peek();
            if (textBackgroundColor != null) {
                textBackgroundColorValue = textBackgroundColor.getLong();
            }
        }
        return textBackgroundColorValue;
    }

    @Override
    public boolean visitGroup(final ItemHolder itemHolder) {
        // The push happens before any early return, so canVisitGroup's pop stays balanced for
        // groups both outside and inside a target.
        pushColorState(itemHolder);
        if (depth >= 0) {
            ++depth;
            handleRasterTarget(itemHolder);
            return true;
        }
        // Outside a target, only a group with a true do-raster attribute is queued; while another
        // target is open, a group is handled as nested content instead.
        if (!isRasterTarget(itemHolder)) {
            return true;
        }
        final long textBackgroundColorValue = peekTopColorValue();

        // The target is set before the ranges check, so it stays set even when nothing is queued.
        currentElement = itemHolder;
        final AttributedText flags = itemHolder.getAttributes();
        try {
            List ranges = flags.getRanges();
            if ((ranges != null) && (ranges.size() > 0)) {
                final OffsetRange offsets = (OffsetRange) ranges.get(0);
                currentRasterName = altTextWriter.getTextAt(offsets.getStart());
                workBatcher.rasterizeTable(currentRasterName, itemHolder, 80 * 80,
                        800 * 800, 1200, 1600,
                        2.5, textBackgroundColorValue, 3.0);
                pendingElement = itemHolder;
                // Depth becomes 0 only after the request is queued, which opens the target for the
                // group's children.
                depth = 0;
            } else {
                // Without ranges the group is logged by its id and depth stays -1, so its children
                // are handled as outside any target.
                LogUtil.log(MessageCode.YJRASTERIZER_AMZN_SRC_ID_MISSING_FOR_TABLE,
                        new String[]{Long.valueOf(itemHolder.getId()).toString()});
            }
        } catch (final CheckedLoggingException e) {
            throw new UncheckedLoggingException(e);
        }
        return true;
    }

    @Override
    public boolean canVisitGroup(final ItemHolder wrapper) {
        // finishElement runs before the identity check, so the group's colors are popped and any
        // gathered text is attached first.
        finishElement(wrapper);
        if (wrapper == pendingElement) {
            pendingElement = null;
        }
        return true;
    }

    @Override
    public boolean visitLabel(final TextGroupContainer wrapper) {
        pushColorState(wrapper);
        if (depth >= 0) {
            ++depth;
            // Labels and cells also add their own text through appendText, which returns the
            // extended buffer.
            altTextBuffer = altTextWriter.appendText(wrapper, altTextBuffer);
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitLabel(final TextGroupContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitElement(final LayoutContainer wrapper) {
        pushColorState(wrapper);
       return processElement(wrapper);
    }

    @Override
    public boolean canVisitElement(final LayoutContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitShape(LayoutAwareContainer wrapper) {
        pushColorState(wrapper);
        return processElement(wrapper);
    }

    @Override
    public boolean canVisitShape(LayoutAwareContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitCell(final GridContainer wrapper) {
        pushColorState(wrapper);
        if (depth >= 0) {
            ++depth;
            altTextBuffer = altTextWriter.appendText(wrapper, altTextBuffer);
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    /**
     * This nested handling is shared by elements and shapes: depth goes up and the position is
     * remapped, but unlike labels and cells no text is added.
     */
    private boolean processElement(Container2 wrapper) {
        if (depth >= 0) {
            ++depth;
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitCell(final GridContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitText(final ButtonContainer wrapper) {
        pushColorState(wrapper);
        if (depth >= 0) {
            ++depth;
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitText(final ButtonContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitBox(final ListContainer wrapper) {
        pushColorState(wrapper);
        if (depth >= 0) {
            ++depth;
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitBox(final ListContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitTable(final TextSpanContainer wrapper) {
        pushColorState(wrapper);
        if (depth >= 0) {
            ++depth;
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitTable(final TextSpanContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitGrid(final FrameContainer wrapper) {
        pushColorState(wrapper);
        if (depth >= 0) {
            ++depth;
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitGrid(final FrameContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitRow(final SlotContainer wrapper) {
        pushColorState(wrapper);
        if (depth >= 0) {
            ++depth;
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitRow(final SlotContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitLink(final ScrollableContainer wrapper) {
        pushColorState(wrapper);
        if (depth >= 0) {
            ++depth;
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitLink(final ScrollableContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitFooter(final ResourceGroupContainer wrapper) {
        pushColorState(wrapper);
        if (depth >= 0) {
            ++depth;
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitFooter(final ResourceGroupContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitHeader(final ChoiceContainer wrapper) {
        pushColorState(wrapper);
        if (depth >= 0) {
            ++depth;
            handleRasterTarget(wrapper);
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitHeader(final ChoiceContainer wrapper) {
        finishElement(wrapper);
        return true;
    }

    @Override
    public boolean visitMark(final ContainerNode container) {
        if (depth >= 0) {
            ++depth;
            return true;
        }
        return true;
    }

    @Override
    public boolean canVisitMark(final ContainerNode container) {
        // Unlike finishElement, a mark closing at depth 0 clears the target without attaching
        // gathered text.
        if (depth == 0) {
            currentElement = null;
        }
        if (depth > -1) {
            --depth;
        }
        return true;
    }

    @Override
    public boolean visitAnnotation(ReadingOrder section) {
        return true;
    }

    @Override
    public boolean canVisitSection(ReadingOrder section) {
        return true;
    }

    @Override
    public boolean visitBorder(Section border) {
        return true;
    }

    @Override
    public boolean canVisitBorder(Section border) {
        return true;
    }

    @Override
    public boolean visitLayout(SectionItem layout) {
        return true;
    }

    @Override
    public boolean canVisitLayout(SectionItem layout) {
        return true;
    }

    @Override
    public boolean visitElement(ContentNode element) {
        return true;
    }

    @Override
    public boolean canVisitElement(ContentNode element) {
        return true;
    }

    @Override
    public boolean visitElementChildren(ContentNode element) {
        return true;
    }

    @Override
    public boolean visitElementTail(ContentNode element) {
        return true;
    }

    @Override
    public boolean visitEventNode(Span event) {
        return false;
    }

    @Override
    public boolean canVisitEventNode(Span event) {
        return false;
    }

    @Override
    public boolean visitResourceList(ResourceListHolder detachedAnchorAdapter) {
        return true;
    }

    @Override
    public boolean canVisitResourceList(ResourceListHolder detachedAnchorAdapter) {
        return true;
    }
}
