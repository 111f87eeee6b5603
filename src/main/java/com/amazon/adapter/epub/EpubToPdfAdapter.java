/*
 * Converts an EPUB package through the BookConverter hooks, and separately to PDF through convert.
 * Both paths read opfPackage, which holds an empty NavigationModel until loadContent, through
 * loadOpfPackage, or convert, through collectContentIds, replaces it with the variant chosen from
 * the extracted container. The hook path maps spine items to output HTML files and pairs
 * consecutive items into spreads when a page layout is resolved. It also builds navigation,
 * metadata, dictionary lookup and panel data on the shared yjDocument. convert instead re-extracts
 * the EPUB and hands the spine to EpubToPdfConverter.
 */
package com.amazon.adapter.epub;

import com.amazon.adapter.actionLog.jni.exception.EpubXActionLogException;
import com.amazon.adapter.actionLog.jni.impl.ActionLogSDK;
import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion.BookConverter;
import com.amazon.adapter.common.conversion.ContentFlags;
import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.conversion2.DictionaryLookup;
import com.amazon.adapter.common.conversion2.LandmarkProcessor;
import com.amazon.adapter.common.conversion2.MetadataWriter;
import com.amazon.adapter.common.conversion2.PageNumberBuilder;
import com.amazon.adapter.common.conversion2.PageScaleTracker;
import com.amazon.adapter.common.conversion2.PanelBuilder;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.adapter.common.conversion2.TocBuilder;
import com.amazon.adapter.common.image.ImageUtils;
import com.amazon.adapter.common.layout.LayoutFactory;
import com.amazon.adapter.common.model.IntRange;
import com.amazon.adapter.common.model.LayoutBuilder;
import com.amazon.adapter.epub2.EpubUtils;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.TextUtil;
import com.amazon.adapter.epub.cover.CoverGuideResolver;
import com.amazon.adapter.epub.cover.CoverStrategySelector;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.DictionaryUtils;
import com.amazon.adapter.html.style.ElapsedTimer;
import com.amazon.adapter.epub2.html.PageLayoutResolver;
import com.amazon.adapter.html.style.ResourceKey;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.font.ImageResourceFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.reflow.layout.DefaultViewCreator;
import com.amazon.reflow.layout.Section;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PageLayout;
import com.amazon.q.a.e.opf.EpubContainerImpl;
import com.amazon.q.a.e.opf.NavigationModel;
import com.amazon.q.a.model.MetadataKey;
import com.amazon.epub.toc.parse.RegionNavigationParser;
import com.amazon.epub.toc.spi.PageListSource;
import com.amazon.epub.zip.BookMetadataReader;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.reader.book.content.index.ContentNode;
import com.amazon.converter.epub.book.api.Book;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.publishing.epub.book.manifest.api.ManifestItem;
import com.amazon.kfx.features.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.w3c.dom.Node;

/**
 * EPUB book adapter; {@link #convert(String)} also produces a PDF.
 */
public class EpubToPdfAdapter extends BookConverter {

    /**
     * Package model shared by the hooks and by convert; replaced by loadOpfPackage or
     * collectContentIds.
     */
    private NavigationModel opfPackage;
    private static final Logger2 logger = MessageLoaderFactory.getInstance();
    /**
     * Primary language stored by loadContent and returned by getBookLanguage; null until
     * loadContent runs.
     */
    private String lastResult = null;

    public EpubToPdfAdapter(String sourcePath, String tempDir, String targetDir) {
        // Uses a default ReflowSettings when the caller supplies none.
        super(sourcePath, tempDir, targetDir, new ReflowSettings());
        this.opfPackage = new NavigationModel();
    }

    public EpubToPdfAdapter(String sourcePath, String tempDir, String targetDir, ReflowSettings rs) {
        super(sourcePath, tempDir, targetDir, rs);
        this.opfPackage = new NavigationModel();
    }

    private boolean loadOpfPackage() throws CheckedLoggingException {
        boolean success = false;
        EpubContainerImpl container = new EpubContainerImpl();
        // An extraction failure is only logged: the variant is still selected from the container
        // and stored, and the false result reports the failure to the caller.
        try {
            success = EpubUtils.extractEpub(sourcePath, tempDir, container);
        } catch (CheckedLoggingException e) {
            LogUtil.log(e.getLevel(), e.getCategory(), e.getArgs());
        }
        // opfPackage is read back from yjDocument after setting it, so the adapter uses whatever
        // model the document holds.
        yjDocument.setNavigationModel(ConversionUtils.selectVariant(appSettings, container));
        opfPackage = yjDocument.getNavigationModel();
        return success;
    }

    private PageData createPageData(ManifestItem item) {
        PageData pageData = new PageData(item.getId(), item.getReference().getPath());
        pageData.setProperties(item.getProperties());
        pageData.setVisible(item.isEnabled());
        pageData.setText(item.getReference().getMediaType());
        pageData.setNavigationPath(item.getMediaOverlay());

        // Features are only copied when the document has an entry for this item id; otherwise
        // PageData keeps its own default.
        Map allFeatures = yjDocument.getFeatures(pageData.getItemId());
        if (allFeatures != null) {
            pageData.setFeatures(allFeatures);
        }
        return pageData;
    }

    /**
     * Returns the pair (path to read, path to write) for one spine item, failing with
     * YJ_ADAPTER_ERROR_INVALID_HTML_PATH when the item's path is blank or the file is absent.
     */
    private Pair<String, String> preprocessHtmlFile(ManifestItem item, String targetDir)
    throws CheckedLoggingException, IOException {
        Item resource = item.getReference();
        String itemType = resource.getMediaType();
        String originalPath = resource.getPath();
        String outputPath = null;
        String packageName = opfPackage.getHref();
        String preprocessedPath;

        if (StringUtils.isBlank(originalPath) || !new File(originalPath).exists()) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INVALID_HTML_PATH,
                    resource.getId(), itemType, packageName);
        }

        // An image spine item gets an HTML wrapper written beside it under a unique name, and that
        // wrapper is both the path to read and the output path.
        if (ImageUtils.isImageMimeType(itemType)) {
            String parent = FilenameUtils.getFullPath(originalPath);
            String name = FilenameUtils.getBaseName(originalPath);
            outputPath = ConversionUtils.uniqueFileIn(parent, name, "html");
            ImageUtils.writeHtmlWrapper(FilenameUtils.getName(originalPath), outputPath);
            preprocessedPath = outputPath;
        } else {
            String originalName = com.amazon.style.IdGenerator.generateId() + "-" + FilenameUtils.getName(originalPath);
            // Names are capped at 255 UTF-8 bytes: with extension "xhtml" the name is truncated to
            // 254 - 5 = 249 bytes and ".xhtml" is re-added, giving 255. Truncation counts bytes,
            // so multibyte characters leave fewer characters in the name.
            if (originalName.getBytes(StandardCharsets.UTF_8).length > 255) {
                logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Preprocessed file name: \""
                        + originalName + "\" exceeds the maximum file name character limit. Normalizing it to max limit.");
                String extension = FilenameUtils.getExtension(originalPath);
                // one byte is left for the dot before the extension
                int charLimitWithDot = 254;
                String cropppedFileName = TextUtil.truncateUtf8(originalName, charLimitWithDot - extension.length());
                originalName = cropppedFileName + "." + extension;
            }
            // Other items are read from their original location; only the output file is placed,
            // under a unique name, in targetDir.
            outputPath = ConversionUtils.uniqueFilePath(targetDir, originalName);
            preprocessedPath = originalPath;
        }
        return Pair.of(preprocessedPath, outputPath);
    }

    /**
     * For each spine section, maps the path to read to the output path, and records the item's
     * path against the output path in the image resource factory, which convertContent later reads
     * through getPathMappings. A preprocessing failure aborts the whole map; an empty spine is
     * logged but still returns an empty map.
     */
    @Override
    protected Map<String, String> buildHtmlFileMap(String targetDir) throws Exception {
        List<ManifestItem> itemList = DictionaryUtils.loadDocumentSections(opfPackage.getDocument());
        Map<String, String> pathMap = new HashMap<>();
        for (ManifestItem item : itemList) {
            String itemId = item.getReference().getPath();
            Pair<String, String> filePaths = preprocessHtmlFile(item, targetDir);
            pathMap.put(filePaths.getFirst(), filePaths.getSecond());
            yjDocument.getImageResourceFactory().addPathMapping(itemId, filePaths.getSecond());
        }
        if (pathMap.size() == 0) {
            LogUtil.log(MessageCode.YJ_ADAPTER_OPF_HAS_NO_OR_INVALID_SPINE_ITEMS,
                new String[] {opfPackage.getHref()});
        }
        return pathMap;
    }

    /**
     * Cover and anchor registration runs before any spine page is laid out.
     */
    @Override
    protected void convertContent() throws Exception {
        transferDocumentNodes(yjDocument.getImageResourceFactory());
        List<ManifestItem> itemList = DictionaryUtils.loadDocumentSections(opfPackage.getDocument());

        for (int i = 0; i < itemList.size(); i++) {
            logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Processing html file "
                    + itemList.get(i).getReference().getPath());
            // Each iteration groups the current item with the following item, when there is one,
            // as a candidate right page.
            List<PageData> pageGroup = new ArrayList<>();
            PageData leftPage = createPageData(itemList.get(i));
            // The left page only takes a mapped path when one exists, while the right page's
            // lookup result is set as is, possibly null.
            String preprocessedPath = yjDocument.getImageResourceFactory().getPathMappings().get(leftPage.getItemId());
            if (preprocessedPath != null) {
                leftPage.setPreprocessedPath(preprocessedPath);
            }
            pageGroup.add(leftPage);
            ManifestItem rightItem = null;
            PageData rightPage = null;
            if ((i + 1) < itemList.size()) {
                rightItem = itemList.get(i + 1);
            }
            if (rightItem != null) {
                rightPage = createPageData(rightItem);
                rightPage.setPreprocessedPath(yjDocument.getImageResourceFactory().getPathMappings().get(rightPage.getItemId()));
            }
            Direction readingDirection = getYjDocument().getReaderSettings().getReadingDirection();
            PageLayout layout = PageLayoutResolver.resolve(
                    getYjDocument().getReaderSettings(), leftPage, rightPage, readingDirection);
            // a layout is only returned when both pages form a spread
            if (layout != null) {
                // When a spread forms, both pages go into one group and i moves past the right
                // page; for spine A, B, C with A and B forming a spread, the loop lays out [A, B]
                // and then C alone, whose right page is null.
                pageGroup.add(rightPage);
                yjDocument.getRenderContext().setSpread(true);
                i++;
            }
            // The render context is updated on every iteration, so each group is laid out with its
            // own layout value, null for a single page.
            yjDocument.getRenderContext().setAm(appSettings.isAm());
            yjDocument.getRenderContext().setPageLayout(layout);
            LayoutFactory.createLayout(layout, leftPage, yjDocument.getRenderContext()).onItems(pageGroup);
        }
        // Runs after the loop, recording the spine size and the book's auxiliary data value as
        // content flags.
        recordSpineStatistics(itemList, opfPackage.getDocument());
    }

    private void recordSpineStatistics(List<ManifestItem> itemList, Book book) {
        yjDocument.getContentFlags().setOffset(itemList.size());
        yjDocument.getContentFlags().setBaseUrl(book.getAuxData().getValue());
    }

    private void transferDocumentNodes(ImageResourceFactory container) throws CheckedLoggingException {
        ContentFlags flags = yjDocument.getContentFlags();

        // The resolver receives the same ContentFlags object, and the label and source section are
        // read from it only after resolve() returns.
        CoverGuideResolver coverResolver = new CoverGuideResolver(opfPackage.getDocument(), container, flags);
        coverResolver.resolve();

        String label = flags.getLabel();
        Section sourceInfo = flags.getSourceInfo();
        // Anchors are registered only when both a label and a source section are present; the key,
        // the known path and every node the resolver collected all point at the first content
        // container of that section, offset 0.
        if (StringUtils.isNotBlank(label) && sourceInfo != null) {
            ResourceKey key = new ResourceKey(label, null, null);
            Container2 containerElement = sourceInfo.getContents().get(0).getContainer();
            yjDocument.getHyperlinkResolver().registerAnchor(key, false, containerElement, 0, null);
            yjDocument.getHyperlinkResolver().addKnownPath(label);

            for (Node node : coverResolver.getNodes()) {
                yjDocument.getHyperlinkResolver().registerAnchors(label, new StyledNode(node), containerElement, 0);
            }
        }
    }

    /**
     * The three builders run in the order TOC, page numbers, landmarks, and their combined time is
     * recorded as TRANSFORM_SEMANTIC_INFORMATION.
     */
    @Override
    protected void transformNavigation() throws Exception {
        ElapsedTimer timer = new ElapsedTimer();
        new TocBuilder(yjDocument, opfPackage.getDocument(), appSettings).buildToc();
        new PageNumberBuilder(yjDocument, opfPackage.getDocument(), appSettings).build();
        new LandmarkProcessor(yjDocument, opfPackage.getDocument(), appSettings, opfPackage.getHref()).process();
        metrics.setTime(MetricName.TRANSFORM_SEMANTIC_INFORMATION, timer.elapsedMillis());
    }

    /**
     * The package is loaded first because the steps below read opfPackage for the action log,
     * metadata and reader settings.
     */
    @Override
    protected void loadContent() throws IOException, CheckedLoggingException {
        loadOpfPackage();
        initActionLog(opfPackage.getHref());
        BookMetadataReader reader = new BookMetadataReader(opfPackage.getDocument());
        DictionaryUtils.validateDictionaryLanguages(getYjDocument(), reader);
        ReaderSettings rs = new ReaderSettings();
        rs.load(opfPackage.getDocument(), yjDocument.getAppConfig(), sourcePath);
        LayoutBuilder lb  = new LayoutBuilder();
        applyConversionFlags(lb.setFixedLayout(rs.isCustomLayout())
            .setLanguage(rs.getPrimaryLanguage()).build());
        setDirectionAndWritingMode(yjDocument, rs);
        yjDocument.setReaderSettings(rs);
        // Stored for getBookLanguage, which has no other source.
        lastResult = rs.getPrimaryLanguage();
        new MetadataWriter(reader, getYjDocument()).writeMetadata();

        List<ContentNode> anchorBasedHeuristics = reader.getEntries(MetadataKey.METADATA_DISABLE_PUBLISHER_NOTES);
        // Link-based heuristics default to on; a single METADATA_DISABLE_PUBLISHER_NOTES entry
        // whose properties equal "LinkBasedHeuristics" turns them off, and more than one entry
        // fails Validate.isTrue with IllegalArgumentException.
        yjDocument.getAppConfig().setLinkBasedHeuristics(true);
        if (anchorBasedHeuristics != null && !anchorBasedHeuristics.isEmpty()) {
            Validate.isTrue(1 == anchorBasedHeuristics.size());
            if (anchorBasedHeuristics.get(0).getProperties().equals("LinkBasedHeuristics")) {
                yjDocument.getAppConfig().setLinkBasedHeuristics(false);
            }
        }

        String cover = opfPackage.getDocument().getCoverPath();
        // The cover strategy only runs when the package declares a cover path.
        if (cover != null) {
            new CoverStrategySelector(yjDocument, cover).selectAndRun();
        }

        yjDocument.getContentModel().setCustomLayout(rs.isCustomLayout());
        yjDocument.getContentFlags().setAccessible(rs.hasFixedLayout());
    }

    /**
     * Reads the dictionary's input and output languages from the package metadata and runs the
     * lookup against yjDocument.
     */
    @Override
    protected void transformMetadata() throws CheckedLoggingException {
        BookMetadataReader mr = new BookMetadataReader(opfPackage.getDocument());
        new DictionaryLookup(mr.getDictionaryInLanguage(), mr.getDictionaryOutLanguage(), yjDocument).run();
    }

    /**
     * Null if loadContent has not run.
     */
    @Override
    protected String getBookLanguage() throws Exception {
        return lastResult;
    }

    /**
     * Builds EPUB3 panel data and records HAS_EPUB3_PANELS as 0 or 1. Reflowable books and books
     * with panel view disabled return before the try, so no navigation time is recorded for them;
     * a missing data navigation item returns inside the try, so finally still records its time.
     */
    @Override
    protected void createDictionaryRules() throws CheckedLoggingException {
        ElapsedTimer timer = new ElapsedTimer();
        if (!yjDocument.getReaderSettings().isFixedLayout() || yjDocument.getReaderSettings().isPanelViewDisabled()) {
            metrics.setValue(MetricName.HAS_EPUB3_PANELS, 0.0);
            return;
        }
        try {
            PageListSource pageListSource = new RegionNavigationParser();
            Item item = opfPackage.getDocument().getDataNavItem();
            if (item == null) {
                metrics.setValue(MetricName.HAS_EPUB3_PANELS, 0.0);
                return;
            }
            metrics.setValue(MetricName.HAS_EPUB3_PANELS, 1.0);
            // The page list is loaded from the data navigation item and applied as panels to the
            // content model, and then a view built from that model is visited by a
            // PageScaleTracker.
            pageListSource.load(item.getPath());
            PanelBuilder pb = new PanelBuilder(
                    yjDocument.getContentModel(), yjDocument.getHyperlinkResolver(), yjDocument.getBookFactory(),
                    yjDocument.getContentFlags(), yjDocument.getValueFactory(), yjDocument.getStyleCacheManager(), yjDocument.getRenderContext()
                    );
            pb.apply(pageListSource.getPageList());

            PageScaleTracker scaleTracker = new PageScaleTracker(yjDocument.getValueFactory());

            new DefaultViewCreator()
                .createFromBook(yjDocument.getContentModel())
                .accept(scaleTracker);
        } catch (CheckedLoggingException ex) {
            // A CheckedLoggingException is rethrown as a new one carrying only its level.
            throw new CheckedLoggingException(ex.getLevel());
        } finally {
            metrics.setTime(MetricName.TRANSFORM_NAVIGATION_INFORMATION, timer.elapsedMillis());
        }

    }

    private void initActionLog(String version) throws CheckedLoggingException {
        // When the action log cannot be obtained the error is logged and setActionLog is not
        // called, so loading continues.
        try {
            ActionLogSDK actionLog = ActionLogSDK.getInstance(version);
            yjDocument.setActionLog(actionLog);
        } catch (EpubXActionLogException ial) {
            LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_INVALID_ACTION_LOG, new String[] {ial.getMessage()});
        }
    }

    /**
     * Standalone PDF path that does not depend on the hooks: it re-extracts the EPUB and returns
     * without output when extraction fails or the spine is empty, both of which are logged.
     */
    public void convert(String outputFile) throws IOException, CheckedLoggingException {
        ElapsedTimer elapsedTimer = new ElapsedTimer();
        try {
            List<ManifestItem> itemList = collectContentIds();
            if (itemList == null) {
                return;
            }

            String resolvedOutput = resolveOutputPath(outputFile);
            ManifestItem coverManifestItem = opfPackage.getDocument().getCoverItem();
            // The cover path is only passed when no cover manifest item exists, so the converter
            // gets one of the two, or neither.
            String coverPath = coverManifestItem == null ? opfPackage.getDocument().getCoverPath() : null;

            BookMetadataReader bmr = new BookMetadataReader(opfPackage.getDocument());
            boolean isFixedLayout = bmr.isFixedLayout();
            // Original resolution is only read for fixed-layout books; reflowable ones pass null.
            IntRange originalResolution = isFixedLayout ? readOriginalResolution() : null;

            EpubToPdfConverter converter = new EpubToPdfConverter(sourcePath, tempDir,
                    metrics, isFixedLayout, originalResolution);
            converter.convert(itemList, resolvedOutput, coverManifestItem, coverPath);

        } catch (IOException | CheckedLoggingException ex) {
            // IO and checked exceptions pass through unchanged; any other exception is wrapped
            // with YJ_ADAPTER_EPUB_TO_PDF_CONVERSION_ERROR and its message.
            throw ex;
        } catch (Exception ex) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_EPUB_TO_PDF_CONVERSION_ERROR, ex.getMessage());
        } finally {
            // The total time is recorded on success and on failure, as long as metrics exists.
            if (metrics != null) {
                metrics.setTime("EpubToPdfAdapterTotalTime", elapsedTimer.elapsedMillis());
            }
        }
    }

    /**
     * Unlike loadOpfPackage, an extraction failure here is logged and returns null, and the
     * selected variant is assigned to opfPackage without being set on yjDocument.
     */
    private List<ManifestItem> collectContentIds() throws IOException, CheckedLoggingException {
        EpubContainerImpl epubContainer = new EpubContainerImpl();
        try {
            EpubUtils.extractEpub(sourcePath, tempDir, epubContainer);
        } catch (CheckedLoggingException e) {
            LogUtil.log(e.getLevel(), e.getCategory(), e.getArgs());
            return null;
        }

        this.opfPackage = ConversionUtils.selectVariant(appSettings, epubContainer);

        List<ManifestItem> itemList = DictionaryUtils.loadDocumentSections(opfPackage.getDocument());
        // An empty spine is logged and reported as null, the same signal as a failed extraction.
        if (itemList.isEmpty()) {
            LogUtil.log(MessageCode.YJ_ADAPTER_OPF_HAS_NO_OR_INVALID_SPINE_ITEMS,
                new String[] {opfPackage.getHref()});
            return null;
        }
        return itemList;
    }

    private String resolveOutputPath(String outputFile) {
        // A directory target gets a PDF named after the source: output "/out" with source
        // "book.epub" gives the absolute path of "/out/book.pdf"; any other value is returned
        // unchanged.
        File f = new File(outputFile);
        if (f.isDirectory()) {
            String baseName = FilenameUtils.getBaseName(sourcePath);
            return new File(f, baseName + ".pdf").getAbsolutePath();
        }
        return outputFile;
    }

    /** Reads the original resolution from the OPF metadata; null if it is missing or invalid. */
    private IntRange readOriginalResolution() {
        try {
            BookMetadataReader bmr = new BookMetadataReader(opfPackage.getDocument());
            List dimensions = bmr.getOriginalResolution();
            // Exactly two values are required; any other count yields null.
            if (dimensions == null || dimensions.size() != 2) {
                return null;
            }
            return new IntRange(dimensions);
        } catch (Exception e) {
            logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                    "resolveOpfOriginalResolution: none in OPF, using per-page viewport: " + e.getMessage());
            return null;
        }
    }

}
