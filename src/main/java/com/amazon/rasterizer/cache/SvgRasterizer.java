/*
 * Turns SVG resources, document nodes and truncated tables into raster requests and groups them in
 * a BatchRegistry, whose WorkList engine receives each distinct request once. The constructor
 * seeds a set of pending resources from the document model. Each rasterize call removes what it
 * handled, and rasterizePending queues whatever is left as plain SVG. Sizes come from span
 * properties or from PropertyValue2 measures resolved through UnitResolver, and any size over 1920
 * marks the shared RasterContext as dimensionsFixed. Requests write temporary files beside the
 * source and in the context's output directory, and the rasterize methods log IO and XML failures
 * instead of throwing them.
 */
package com.amazon.rasterizer.cache;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ImageContainer;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.ResourceFormat;
import com.amazon.document.model.enums.ValueType;
import com.amazon.book.model.ContentItem;
import com.amazon.content.resource.Resource;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.rasterizer.ImageFormat2;
import com.amazon.rasterizer.RasterElementType;
import com.amazon.rasterizer.RasterizerEngine;
import com.amazon.rasterizer.model.RasterRequest;
import com.amazon.rasterizer.model.TruncatedTableRasterRequest;
import com.amazon.rasterizer.model.WorkList;
import com.amazon.yj.layout.range.OffsetRange;
import com.amazon.math.UnitResolver;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.P.conversion.SvgPrefixStripper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

public class SvgRasterizer {
    private final RasterContext context;
    private final BatchRegistry batchRegistry;
    /**
     * Holds the resources not yet rasterized; it starts as every resource of the document model
     * and shrinks as rasterizeWithBackground and rasterizeNode remove what they handled.
     */
    private final Set<Resource> pendingResources;
    /**
     * These are the alpha bits of a 0xAARRGGBB colour; a background counts as opaque only when all
     * of them are set.
     */
    private static final long ALPHA_MASK = 0xff000000L;
    /**
     * Keeps the red, green and blue bytes; it doubles as white, so a missing or unusable
     * background renders on white.
     */
    private static final long RGB_MASK = 0x00ffffffL;
    private static final long WHITE_RGB = RGB_MASK;
    /**
     * Pixel limit above which a size marks the context as dimensionsFixed; it is also the edge
     * used for nodes with no size and the limit toPixels passes to UnitResolver.
     */
    private static final int MAX_DIMENSION = 1920;
    private static final double DEFAULT_ZOOM = 1d;
    private static final double DPI_SCALE = UnitResolver.DEFAULT_PARENT_RATIO;
    private static final int DEFAULT_DPI = 480;
    /**
     * Accepts "<svg" only when followed by whitespace, '/' or '>', so a tag such as <svgx> is not
     * taken for an svg element; matching ignores case.
     */
    private static final Pattern SVG_TAG_PATTERN =
            Pattern.compile("<svg[\\s/>]", Pattern.CASE_INSENSITIVE);
    private static final String SVG_TAG = "<svg";
    public SvgRasterizer(final RasterContext ctx) {
        this.context = ctx;
        this.batchRegistry = new BatchRegistry();
        DocumentModel resourceManager = this.context.getResourceManager();
        // Copied into a new HashSet, so removals here leave the model's own collection untouched
        // and equal resources count once.
        this.pendingResources = new HashSet<Resource>(resourceManager.getResources());
        // The engine is created once per rasterizer and given the context's report object as it is
        // now; a later setSettings on the context does not reach it through this call.
        this.batchRegistry.setEngine(new WorkList(RasterizerEngine.PJS));
        this.batchRegistry.getEngine().setReport(ctx.getSettings());
    }

    public BatchRegistry getBatchRegistry() {
        return this.batchRegistry;
    }

    /**
     * Queues the resource as SVG with no container, no output sizes and no background, so it
     * renders on white.
     */
    public void rasterizeResource(final Resource res, final boolean useWWP)
            throws CheckedLoggingException {
        this.rasterizeWithBackground(null, res, null, null, null, useWWP);
    }

    public void rasterizeWithBackground(ImageContainer container, final Resource res,
            PropertyValue2 outputHeight, PropertyValue2 outputWidth, final PropertyValue2 bg,
            final boolean useWWP)
            throws CheckedLoggingException {

        // Non-SVG resources pass through queueSvgRasterization without a request, yet they are
        // still removed below and so leave the pending set.
        this.queueSvgRasterization(container, res, outputHeight, outputWidth, bg, useWWP);
        this.pendingResources.remove(res);
    }

    private void queueSvgRasterization(ImageContainer container, final Resource res,
            final PropertyValue2 outputHeight, final PropertyValue2 outputWidth, final PropertyValue2 bg,
            boolean useWWP)
            throws CheckedLoggingException {
        if (ResourceFormat.SVG.getMime().equals(res.getMime())) {
            int height = this.toPixels(outputHeight);
            int width = this.toPixels(outputWidth);
            long rgb;

            // Compared against 1920 on the resolved pixel sizes.
            this.flagOversized(height, width);

            // An integer background is used with its alpha dropped, and it is logged when not
            // fully opaque: 0x80FF0000 logs and yields 0xFF0000. Any other value type logs and
            // falls back to white, and a null background means white without logging.
            if (bg != null) {
                if (bg.getType() == ValueType.VALUE_TYPE_INT) {
                    long rgba = bg.getLong();

                    if (ALPHA_MASK != (rgba & ALPHA_MASK)) {
                        LogUtil.log(
                                MessageCode.YJRASTERIZER_ERROR_INVALID_BACKGROUND,
                                "Transparent color " + rgba, res.getAbsolutePath());
                    }

                    rgb = rgba & RGB_MASK;
                } else {
                    rgb = WHITE_RGB;
                    LogUtil.log(MessageCode.YJRASTERIZER_ERROR_INVALID_BACKGROUND,
                            bg.getType().getName(), res.getAbsolutePath());
                }
            } else {
                rgb = WHITE_RGB;
            }


            try {
                final File washed = new File(res.getAbsolutePath());
                File svgLinked = this.resolveSvgFile(res);

                // The source is copied to the linked path only when nothing is there yet, so an
                // existing file at that path is kept and rendered in place of the resource file.
                if (!svgLinked.exists()) {
                    FileUtils.copyFile(washed, svgLinked);
                }

                // Creates a temp file next to the linked SVG with the same extension; safeBaseName
                // supplies a prefix of at least three characters.
                final File output = File.createTempFile(this.safeBaseName(svgLinked),
                        FilenameUtils.EXTENSION_SEPARATOR_STR +
                                FilenameUtils.getExtension(svgLinked.getAbsolutePath()),
                        svgLinked.getAbsoluteFile().getParentFile());
                // Viewport and output size are equal here, at zoom 1, and the result is rendered
                // as JPG on the chosen background.
                final RasterRequest work = new RasterRequest(
                        svgLinked.toURI().toString(), null,
                        new RasterRequest.ViewportSize(width, height, DEFAULT_ZOOM),
                        width, height, rgb, ImageFormat2.JPG, useWWP,
                        RasterElementType.SVG, output, false);
                // An optional metadata flag is copied onto the request; when it is absent the
                // request keeps its own default.
                final PropertyValue2 hasTextProperty = res.getMetadata().getProperty("hasTextContent");
                if (hasTextProperty != null) {
                    work.setTextContent(hasTextProperty.getBoolean());
                }
                // The container is grouped under the request when one was given, otherwise the
                // resource is.
                this.addToBatch(container, res, this.context.getOutputDir(), svgLinked, work);
            } catch (IOException e) {
                LogUtil.log(
                        MessageCode.YJRASTERIZER_ERROR_UNABLE_TO_CREATE_WORKBATCH,
                        e, e.getMessage());
            }
        }
    }

    public void rasterizePending() throws CheckedLoggingException {

        // Iterates over a copy because rasterizeResource removes each item from pendingResources,
        // which would break iteration over the set itself.
        final List<Resource> pending = new ArrayList<Resource>(this.pendingResources);

        for (final Resource item : pending) {
            // Leftover resources are queued without WWP.
            this.rasterizeResource(item, false);
        }
    }

    /**
     * The SVG comes from the svgResourcePath metadata when it is set, otherwise from the
     * resource's file name inside the context output directory. The SVG extension is appended when
     * the name lacks it, after any extension it already has.
     */
    public File resolveSvgFile(Resource container) {
        final PropertyValue2 pathValue = container.getMetadata().getProperty("svgResourcePath");
        String fileName;
        File parentFolder;
        if (pathValue != null) {
            File svgFile = new File(pathValue.getString());
            fileName = svgFile.getName();
            parentFolder = svgFile.getParentFile();
        } else {
            CacheDirectory outputFolder = context.getOutputDir();
            fileName = new File(container.getAbsolutePath()).getName();
            parentFolder = new File(outputFolder.getPath());
        }
        if (!fileName.endsWith(ImageFormat2.SVG.getExtension())) {
            fileName = fileName + ImageFormat2.SVG.getExtension();
        }
        return new File(parentFolder, fileName);
    }

    public void rasterizeNode(final String src, final ImageContainer container,
            final PropertyValue2 outputHeight, final PropertyValue2 outputWidth,
            final boolean useWWP, final long background, final Resource resource)
            throws CheckedLoggingException {

        int height = 0;
        int width = 0;
        int viewportHeight = 0;
        long zoomFactor = 1L;
        int viewportWidth = 0;
        String textContentPath = null;
        // A custom hash path is used only when text content is enabled on the context and the
        // resource is an SVG whose file really contains an svg tag.
        if (context.isTextContentEnabled() && resource != null
                && ResourceFormat.SVG.getMime().equals(resource.getMime()) && isSvgFile(resource.getAbsolutePath())) {
            textContentPath = resource.getAbsolutePath();
        }
        boolean validateForTransform = false;
        PropertyValue2 outWidth = outputWidth;
        final AttributedText spanInfo = container.getAttributedText();
        if (spanInfo != null) {
            final PropertyValue2 widthProperty = spanInfo.getProperty("width");
            final PropertyValue2 heightProperty = spanInfo.getProperty("height");
            final PropertyValue2 zoomFactorProperty = spanInfo.getProperty("zoom-factor");
            final PropertyValue2 validateFortransformProperty = spanInfo.getProperty("validate-for-transform");
            // Span sizes win over outputHeight and outputWidth but apply only as a pair; they are
            // truncated to int, so 300.9 becomes 300, and they mark the context dimensionsFixed.
            if (widthProperty != null && heightProperty != null) {
                height = (int) heightProperty.getMeasure().getValue();
                width = (int) widthProperty.getMeasure().getValue();
                this.context.setDimensionsFixed(true);
            }
            if(zoomFactorProperty != null) {
                zoomFactor = zoomFactorProperty.getLong();
            }
            if(validateFortransformProperty != null) {
                validateForTransform = validateFortransformProperty.getBoolean();
            }
        }
        // A negative width measure is treated as no width; for example, -1 leads to the
        // height-only branch or the no-size branch below.
        if (outputWidth != null && outputWidth.getMeasure().getValue() < 0) {
            outWidth = null;
        }

        // Runs when the span gave no size or gave a zero. With neither output size the node gets
        // 1920 by 1920, with one size that side is resolved and the other follows the resource's
        // aspect ratio, and with both sizes each resolves on its own.
        if (height == 0 || width == 0) {
            if (outputHeight == null && outWidth == null) {
                width = 1920;
                height = 1920;
            } else if (outputHeight == null) {
                width = this.toPixels(outWidth);
                // Height follows width by the resource's height/width ratio. If those resolve to
                // 400 and 800, a width of 600 gives a height of 300; the int cast truncates any
                // fraction.
                height = (int) (width * this.computeScale(
                        container.getResource().getProperties().getProperty(PropertyKey.RESOURCE_HEIGHT),
                        container.getResource().getProperties().getProperty(PropertyKey.RESOURCE_WIDTH)));
            } else if (outWidth == null) {
                height = this.toPixels(outputHeight);
                // Mirror case: width is the height times the resource width divided by the
                // resource height.
                width = (int) (height * this.computeScale(
                        container.getResource().getProperties().getProperty(PropertyKey.RESOURCE_WIDTH),
                        container.getResource().getProperties().getProperty(PropertyKey.RESOURCE_HEIGHT)));
            } else {
                height = this.toPixels(outputHeight);
                width = this.toPixels(outWidth);
            }
        }
        // Checked after sizing, so defaulted and derived sizes are tested too; exactly 1920 does
        // not set the flag.
        this.flagOversized(height, width);
        // Nodes render at their output size, so the viewport equals it.
        viewportHeight = height;
        viewportWidth = width;
        try {
            RasterElementType type = RasterElementType.NODE;
            if (spanInfo != null) {
                final PropertyValue2 rasterIOFormat = spanInfo.getProperty("raster-io-format");
                // Only an exact match with the PDF constant's string switches the type to
                // NODE_PDF; buildWorkBatch then reads the format back from the same property.
                if (rasterIOFormat != null && rasterIOFormat.getString().equals(ImageFormat2.PDF.toString())) {
                    type = RasterElementType.NODE_PDF;
                }
            }
            RasterRequest batch = buildWorkBatch(type, src, container, viewportWidth, viewportHeight, width, height, zoomFactor,
                    background, validateForTransform);
            final PropertyValue2 hasTextProperty = container.getResource().getMetadata().getProperty("hasTextContent");
            if (hasTextProperty != null) {
                batch.setTextContent(hasTextProperty.getBoolean());
            }
            // The resource path becomes the request's custom hash, and hashing is enabled only
            // together with it.
            if (!StringUtils.isBlank(textContentPath)) {
                batch.setCustomHash(textContentPath);
                batch.setCustomHashEnabled(true);
            }
            // Nodes are grouped by their container, and the source file names the output image.
            this.addToBatch(container, null, this.context.getOutputDir(),
                    new File(src), batch);
        } catch (TransformerException | IOException | SAXException | ParserConfigurationException e) {
            LogUtil.log(
                    MessageCode.YJRASTERIZER_ERROR_UNABLE_TO_CREATE_WORKBATCH,
                    e, e.getMessage());
        }
        // The resource is removed even when building failed, so rasterizePending never retries it.
        this.pendingResources.remove(container.getResource());
    }
    /**
     * Reads the whole file with the platform default charset and runs the cheap lowercase contains
     * check before the regex. A blank path or a read error returns false.
     */
    static boolean isSvgFile(String resourcePath) {
        if (StringUtils.isBlank(resourcePath)) {
            return false;
        }
        try {
            String content = FileUtils.readFileToString(new File(resourcePath));
            return content != null
                    && content.toLowerCase(java.util.Locale.ROOT).contains(SVG_TAG)
                    && SVG_TAG_PATTERN.matcher(content).find();
        } catch (IOException e) {
            return false;
        }
    }

    public void rasterizeTable(final String src, final Container2 cont,
            final int viewportWidth, final int viewportHeight, final int width, final int height,
            final double zoomFactor, final long background, final double aspectRatio)
            throws CheckedLoggingException {
        try {
            // The cast holds because buildWorkBatch builds a TruncatedTableRasterRequest for
            // TRUNCATED_TABLE; WWP is always off for tables.
            final TruncatedTableRasterRequest batch = (TruncatedTableRasterRequest) buildWorkBatch(RasterElementType.TRUNCATED_TABLE,
                    src, cont, viewportWidth, viewportHeight, width, height, zoomFactor, background, false);
            // The aspect ratio is set before addToBatch, so the request is complete when the
            // engine receives it.
            batch.setLongTableCutAspectRatio(aspectRatio);
            this.addToBatch(cont, null, this.context.getOutputDir(),
                new File(src), batch);
        } catch (TransformerException | IOException | SAXException | ParserConfigurationException e) {
            LogUtil.log(
                    MessageCode.YJRASTERIZER_ERROR_UNABLE_TO_CREATE_WORKBATCH,
                    e, e.getMessage());
        }
    }

    public RasterRequest buildWorkBatch(RasterElementType elementType, final String src, final Container2 cont,
            final int viewportWidth, final int viewportHeight,final int width, final int height, final double zoomFactor,
            final long background, final boolean useWWP)
            throws IOException, TransformerException, SAXException, ParserConfigurationException {
        // Alpha bits are dropped, so 0xFF336699 becomes 0x336699.
        final long rgb = background & WHITE_RGB;
        ImageFormat2 imageFormatType = ImageFormat2.PNG;
        final File origin = new File(src);
        String originFileExtension = FilenameUtils.getExtension(origin.getAbsolutePath());
        // A temp .html file is created beside the source, filled below with a copy of it and
        // handed to the request.
        final File output = File.createTempFile(this.safeBaseName(origin),
        FilenameUtils.EXTENSION_SEPARATOR_STR + "html", origin.getAbsoluteFile()
                .getParentFile());
        final String rawText = FileUtils.readFileToString(origin);
        // A source containing the svg:svg prefix goes through SvgPrefixStripper before the copy,
        // so the copy reflects whatever that step did to the source file.
        if(rawText.contains("svg:svg")) {
            SvgPrefixStripper.normalizeSvgFile(origin);
        }
        FileUtils.copyFile(origin, output);
        List<OffsetRange> ranges = cont.getAttributedText().getRanges();
        // The selector is the end offset of the first attributed range as text, so a range ending
        // at 42 gives "42"; the text needs at least one range.
        String selector = ranges.get(0).getEnd() + "";
        RasterRequest work;
        // A NODE request whose file has the exact extension svg is typed SVG instead; every
        // request kind starts from PNG.
        if (RasterElementType.NODE.equals(elementType)) {
            work = new RasterRequest(origin.toURI().toString(), selector,
                    new RasterRequest.ViewportSize(viewportWidth, viewportHeight, zoomFactor),
                    width, height, rgb, imageFormatType, true,
                    originFileExtension.equals("svg") ? RasterElementType.SVG : elementType, output, useWWP);
        } else if (RasterElementType.TRUNCATED_TABLE.equals(elementType)) {
            work = new TruncatedTableRasterRequest(origin.toURI().toString(), selector,
                    new RasterRequest.ViewportSize(viewportWidth, viewportHeight, zoomFactor),
                    width, height, rgb, imageFormatType, true,
                    elementType, output);
        } else if (RasterElementType.NODE_PDF.equals(elementType)) {
            final AttributedText spanInfo = cont.getAttributedText();
            final PropertyValue2 rasterIOFormat = spanInfo.getProperty("raster-io-format");
            final PropertyValue2 fullPageRasterProperty = spanInfo.getProperty("fullPageRaster");
            final PropertyValue2 rasterPopupProperty = spanInfo.getProperty("rasterPopup");
            final PropertyValue2 textPopupSourceIdProperty = spanInfo.getProperty("textPopupSourceId");
            // The format comes from raster-io-format by enum name, so the string must name an
            // ImageFormat2 constant exactly, or valueOf throws IllegalArgumentException.
            imageFormatType = ImageFormat2.valueOf(rasterIOFormat.getString());
            work = new RasterRequest(origin.toURI().toString(), selector,
                    new RasterRequest.ViewportSize(viewportWidth, viewportHeight, zoomFactor),
                    width, height, rgb, imageFormatType, true,
                    elementType, output, useWWP);
            // Missing full-page and popup properties default to false, and a missing popup source
            // id defaults to an empty string.
            work.setFullPageRaster(fullPageRasterProperty != null ? fullPageRasterProperty.getBoolean() : false);
            work.setRasterPopup(rasterPopupProperty != null ? rasterPopupProperty.getBoolean() : false);
            work.setTextPopupSourceId(textPopupSourceIdProperty != null ? textPopupSourceIdProperty.getString() : "");
        } else {
            // Any other element type yields no request.
            work = null;
        }
        return work;
    }

    /**
     * A side strictly greater than 1920 sets dimensionsFixed, and nothing here ever clears it.
     */
    public void flagOversized(final int height, final int width) {
        if (MAX_DIMENSION < height || MAX_DIMENSION < width) {
            this.context.setDimensionsFixed(true);
        }
    }

    /**
     * Resolves a measure to whole pixels through UnitResolver with the default parent dimension
     * and DPI_SCALE, passing 1920 where computeScale passes 480. It serves widths as well as
     * heights, whatever the parameter name says.
     */
    public int toPixels(final PropertyValue2 outputHeight) {
        final int pixelCount = UnitResolver.resolveInt(outputHeight,
                UnitResolver.DEFAULT_PARENT_DIMENSION.doubleValue(), DPI_SCALE,
                MessageCode.YJRASTERIZER_ERROR_UNSUPPORTED_UNIT, MAX_DIMENSION);
        // The resolved pixel count is returned as it is, e.g. 100 stays 100; no size gives 1920.
        return pixelCount;
    }

    /**
     * The ratio of the two resolved values. A denominator of zero gives
     * Infinity or NaN, because this is double division.
     */
    public double computeScale(final PropertyValue2 num, final PropertyValue2 den) {
        // Both sides are resolved to whole pixels before dividing, so any fraction in the resolved
        // sizes is lost before the ratio is taken.
        double denominator = UnitResolver.resolveInt(den,
                UnitResolver.DEFAULT_PARENT_DIMENSION.doubleValue(), DPI_SCALE,
                MessageCode.YJRASTERIZER_ERROR_UNSUPPORTED_UNIT, DEFAULT_DPI);
        double numerator = UnitResolver.resolveInt(num,
                UnitResolver.DEFAULT_PARENT_DIMENSION.doubleValue(), DPI_SCALE,
                MessageCode.YJRASTERIZER_ERROR_UNSUPPORTED_UNIT, DEFAULT_DPI);
        return numerator / denominator;
    }

    /**
     * Requests are keyed by RasterRequest equality, so equal requests from different sources share
     * one group of content items and reach the engine only once.
     */
    private void addToBatch(Container2 container, Resource resource, final CacheDirectory destination,
            final File origin, final RasterRequest work) throws IOException {
        HashSet<ContentItem> group = null;
        final Map<RasterRequest, HashSet<ContentItem>> batchMap = this.batchRegistry.getBatches();
        if (batchMap.containsKey(work)) {
            group = batchMap.get(work);
        } else {
            group = new HashSet<ContentItem>();
            // Only a new request gets an image file, created in the destination directory, named
            // from the origin and ending in the request format's extension, and only a new request
            // is added to the engine; later equal requests reuse both.
            final File output = File.createTempFile(origin.getName(), work.getFormat().getExtension(),
                    new File(destination.getPath()));
            work.getOutput().setOutputFile(output);
            this.batchRegistry.getEngine().addRequest(work);
        }
        // The container is recorded when given, otherwise the resource; resource-only calls pass a
        // null container, while node and table calls pass a null resource.
        if(container != null) {
            group.add(container);
        } else {
            group.add(resource);
        }
        // For a key already present this stores the same set again.
        batchMap.put(work, group);
    }

    private String safeBaseName(final File origin) {
        String baseName = FilenameUtils.removeExtension(origin.getName());
        // File.createTempFile rejects prefixes shorter than three characters, so short names get
        // four random letters; "ab" becomes "ab" plus four letters.
        if (baseName.length() < 3) {
            final String randomString = RandomStringUtils.randomAlphabetic(4);
            baseName = baseName + randomString;
        }
        return baseName;
    }
}
