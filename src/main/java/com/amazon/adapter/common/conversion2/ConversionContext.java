/*
 * Holds the per-book state that the conversion steps share. This covers the document model with
 * the factories and reading order taken from it, link and anchor registries, image and font
 * resources, reader and rendition settings, the feature registry, timing values, page states and
 * HTML analyzer flows. create builds a context and stores it in a static field that getInstance
 * returns, so the most recent create wins. Analyzer flows gathered during parsing feed embedFonts,
 * which registers @font-face rules with the image resource factory, and getFeatures; loadFonts
 * then adds used fonts to the document. convertBook hands the document to BookConversion and keeps
 * its result.
 */
package com.amazon.adapter.common.conversion2;

import com.amazon.adapter.actionLog.jni.impl.ActionLogSDK;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.conversion.ContentFlags;
import com.amazon.adapter.common.hyperlink.AnchorRegistry;
import com.amazon.adapter.common.hyperlink.HyperlinkResolver;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.font.FontResource;
import com.amazon.adapter.font.ImageResourceFactory;
import com.amazon.adapter.html.style.ContentState;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.render.RenditionSettings;
import com.amazon.adapter.dropstyle.DropStyleController;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.reflow.layout.DocumentFactory;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.reflow.layout.ReadingOrder;
import com.amazon.document.model.enums.BetaFeature;
import com.amazon.document.model.enums.FontStretch;
import com.amazon.document.model.enums.FontStyle;
import com.amazon.document.model.enums.FontWeight;
import com.amazon.content.resource.FontDescriptor;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.book.factory.BookFactory;
import com.amazon.book.factory.ValueFactory;
import com.amazon.svg.attribute.ElementAttributes;
import com.amazon.q.a.e.opf.NavigationModel;
import com.amazon.publishing.epub.book.reference.api.Item;
import com.amazon.q.b.attributes.ManifestItemField;
import com.amazon.error.CheckedLoggingException;
import com.amazon.aa.render.RenderSettingFeatures;
import com.amazon.f.stylecache.StyleCacheManager;
import com.amazon.html.analysis.AnalyzerResult;
import com.amazon.html.analysis.FontFaceRule;
import com.amazon.html.analysis.PageAnalysis;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.text.style.HtmlFileInfo;
import com.amazon.text.style.TextStyle;
import com.amazon.yj.language.LanguageResolver;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.reflow.constants.KnownFeatureVersions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Conversion Context created per book
 *
 */
public class ConversionContext {

    /**
     * Created in the constructor; the model factory, value factory and reading order all come from
     * it, and BookConversion serializes it.
     */
    private final DocumentModel documentHandle;
    private final BookFactory bookFactory;
    /**
     * The only reading order, named order-1, added to the document at construction.
     */
    private final ReadingOrder order;
    private final ValueFactory valueFactory;
    /**
     * baseDirectory and relativePath are combined in getOutputPath. baseDirectory also becomes
     * BookConversion's work path, which is deleted after a failed conversion unless output is
     * kept.
     */
    private final String baseDirectory, relativePath, outputName;
    private final HyperlinkResolver hyperlinkResolver;
    private final AnchorRegistry anchorRegistry;
    private final ImageResourceFactory imageResourceFactory;
    private final RenderContext renderContext;

    /**
     * Null until setManifest or setNavigationModel runs. embedFonts returns early while it is
     * null, and LanguageFeatureDetector reads its document for dictionaries.
     */
    private NavigationModel manifest;
    private final ReflowSettings appConfig;
    /**
     * Read from the activity context, not from the constructor arguments.
     */
    private final ConversionConfig appInfo;
    private static final Logger2 logger = MessageLoaderFactory.getInstance();
    private final StyleCacheManager styleCacheManager;
    /**
     * Replaced wholesale by setReaderSettings; the constructor's default keeps it non-null for the
     * readers noted there.
     */
    private ReaderSettings readerSettings = null;
    private final ContentFlags contentFlags;
    /**
     * Keyed by whatever callers pass to putPageState; setPageStates swaps in a different map.
     */
    private Map<String, ContentState> pageStates;
    /**
     * Written through putTimestamp, putFlag (stored as 1 or 0) and accumulateTimestamp.
     */
    private final Map<String, Long> timestamps;
    /**
     * Every addFeature, addFeatureFromResult and recordIndicFeature call registers into this one
     * registry.
     */
    private final FeatureRegistry featureSet;
    private ActivityContext activityContext;
    private LanguageResolver languageResolver;
    private RenditionSettings renditionSettings;
    private final DropStyleController dropStyleController;

    /**
     * Analyzer results in insertion order. embedFonts lets later flows win for a page, while
     * getFeatures uses the first flow that has it.
     */
    private List<AnalyzerResult> htmlFlows;
    private Set<String> pathSet;

    /**
     * Null until convertBook succeeds or setConverterResult is called.
     */
    private ElementAttributes converterResult;
    /**
     * Static, so every caller of getInstance shares it, and each create call replaces it.
     */
    private static ConversionContext instance;

    /**
     * Passed to BookConversion as the book name; setTitle and assignTitle both write it.
     */
    private String title;
    /**
     * Receives one entry each time the language changes; see addEntry.
     */
    private ArrayList<HtmlFileInfo> entries;
    /**
     * Language of the most recent entry; addEntry compares against it ignoring case.
     */
    private String lastLanguage;
    private boolean parsed;

    private ActionLogSDK actionLog;

    public ActionLogSDK getActionLog() {
        return this.actionLog;
    }

    public void setActionLog(ActionLogSDK actionLog) {
        this.actionLog = actionLog;
    }

    /**
     * Creates a new context and keeps it as the shared instance.
     */
    public static ConversionContext create(String baseDirectory, String outputName,
            String relativePath, ReflowSettings appConfig, ActivityContext activityContext)
            throws IOException {
        // Replaces any earlier instance; code already holding an older context keeps using that
        // one.
        instance = new ConversionContext(baseDirectory, outputName, relativePath, appConfig,
                activityContext);
        return instance;
    }

    /**
     * Returns the context last made by {@link #create}.
     */
    public static ConversionContext getInstance() {
        // Null until create has run at least once.
        return instance;
    }

    /**
     * Order matters: activityContext is set first because appInfo and styleCacheManager are read from
     * it. The document handle must exist before the model factory, value factory and reading order
     * are taken from it.
     */
    ConversionContext(String baseDirectory, String outputName, String relativePath,
            ReflowSettings config, ActivityContext activityContext) throws IOException {
        this.activityContext = activityContext;
        this.documentHandle = DocumentFactory.create();
        this.bookFactory = this.documentHandle.getModelFactory();
        this.valueFactory = this.documentHandle.getValueFactory();
        this.order = this.bookFactory.createManifest("order-1");
        this.documentHandle.addReadingOrder(order);
        // This and the collaborators built below receive a context that is still under
        // construction. Any field they read in their own constructors must already be assigned
        // above them.
        this.hyperlinkResolver = new HyperlinkResolver(this);
        this.anchorRegistry = new AnchorRegistry();
        this.outputName = outputName;
        this.baseDirectory = baseDirectory;
        this.relativePath = relativePath;
        this.appConfig = config;
        this.appInfo = this.activityContext.getAppConfig();
        this.renderContext = new RenderContext(this);
        // Gets the raw baseDirectory and appConfig for resolving resources.
        this.imageResourceFactory = new ImageResourceFactory(this, baseDirectory, this.appConfig);
        // Default settings; setReaderSettings may replace them. needsPreprocessing, getLanguageResolver
        // and recordIndicFeature dereference this value, so it must not be set to null.
        this.readerSettings = new ReaderSettings();
        // lookupStyle handles a null manager here.
        this.styleCacheManager = this.activityContext.getStyleCacheManager();
        this.contentFlags = new ContentFlags();
        this.featureSet = new FeatureRegistry();
        this.timestamps = new HashMap<>();
        this.pageStates = new HashMap<>();
        this.htmlFlows = new ArrayList<>();
        this.pathSet = new HashSet<>();
        // Built lazily by getRenditionSettings.
        this.renditionSettings = null;

        this.dropStyleController = new DropStyleController(this);
        this.entries = new ArrayList<>();
        this.converterResult = null;
    }

    public void convertBook() throws CheckedLoggingException {
        // Computed once so the same path is passed to BookConversion and logged on success.
        String outputPath = getOutputPath();

        // run asset conversion
        BookConversion c = new BookConversion(this.appInfo, this.appConfig, this.documentHandle,
                outputPath, this.outputName, this.baseDirectory, this.title);

        // Arguments map by position: the output path becomes sourcePath, outputName becomes
        // outputPath, baseDirectory becomes workPath and title becomes bookName. If convert
        // throws, converterResult keeps its previous value.
        this.converterResult = c.convert();

        // Reached only when convert returns normally.
        logger.log(MessageCode.YJ_ADAPTER_INFO_YJ_FILE_CREATION_SUCCESSFUL, outputPath);
    }

    public ElementAttributes getConverterResult() {
        return this.converterResult;
    }

    public DocumentModel getDocumentHandle() {
        return this.documentHandle;
    }

    public HyperlinkResolver getHyperlinkResolver() {
        return this.hyperlinkResolver;
    }

    public AnchorRegistry getAnchorRegistry() {
        return this.anchorRegistry;
    }

    public ReadingOrder getOrder() {
        return order;
    }

    public RenderContext getRenderContext() {
        return this.renderContext;
    }

    public ImageResourceFactory getImageResourceFactory() {
        return this.imageResourceFactory;
    }

    public void addHtmlFlow(AnalyzerResult flow) {
        this.htmlFlows.add(flow);
    }

    public List<AnalyzerResult> getHtmlFlows() {
        return this.htmlFlows;
    }

    public Set<String> getPathSet() {
        return this.pathSet;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Each is…Disabled method inverts the matching enabled flag of appConfig.
     */
    public boolean isExportDisabled() {
        return !this.appConfig.isExportEnabled();
    }

    public boolean isReflowDisabled() {
        return !this.appConfig.isReflowEnabled();
    }

    public boolean isPageNumberingDisabled() {
        return !this.appConfig.isPageNumberingEnabled();
    }

    public boolean isFixedLayoutEnabled() {
        return this.appConfig.isFailForKpr();
    }

    public boolean isTextOnly() {
        return this.appConfig.isTextOnly();
    }

    public boolean isSpecialFormat() {
        return this.appConfig.isSpecialFormat();
    }

    public boolean isKindleDeviceFormat() {
        return this.appConfig.isKindleDeviceFormat();
    }

    public List<BetaFeature> getBetaFeatures() {
        return this.appConfig.getBookmarks();
    }

    public boolean isTextAllowed() {
        return this.appConfig.isTextAllowed();
    }

    /**
     * Check if the book is a custom layout or needs preprocessing
     * @return
     */
    public boolean needsPreprocessing() {
        // True when either appConfig asks for preprocessing or the reader settings mark a custom
        // layout.
        return this.appConfig.needsPreprocessing() || this.readerSettings.isCustomLayout();
    }

    /**
     * True once the renderer has accepted a MathML item, which it counts in the metrics.
     */
    public boolean hasMathml() {
        // Reads the metrics of the statically held adapter, not this context, so it reflects
        // whatever that adapter has counted so far.
        return AdapterHolder.getAdapter().getMetrics().getValue(MetricName.MATHML_TAGS_COUNT.getValue()) > 0;
    }

    /**
     * A book converted with the editing profile stays editable.
     */
    public boolean isEditable() {
        // False when no app info is present, so it can run before the activity context supplies
        // one.
        return this.appInfo != null
                && this.appInfo.getConfigTypeValue() == ConversionConfig.ConfigType.EDITING_CYBORG_V1;
    }

    public ReflowSettings getAppConfig() {
        return this.appConfig;
    }

    public ConversionConfig getAppInfo() {
        return this.appInfo;
    }

    public boolean isNoCover() {
        return !this.appConfig.hasCover();
    }

    /**
     * Extract fonts from manifest and add them to imageResourceFactory so that it
     * handles embedding
     * 
     * @throws CheckedLoggingException
     */
    public void embedFonts() throws CheckedLoggingException {
        // Without a manifest there are no items to scan, so it returns without registering
        // anything.
        if (this.manifest == null) {
            return;
        }
        // Items whose media type is in this list are treated as HTML pages.
        ArrayList<String> htmlTypes = (new ArrayList<String>() {
            {
                add("application/xhtml+xml");
                add("application/xml+xhtml");
                add("text/html");
                add("text/x-oeb1-document");
            }
        });

        // putAll lets a later flow overwrite an earlier flow's entry for the same file name.
        // getFeatures instead keeps the first match.
        Map<String, PageAnalysis> pageInfo = new HashMap<>();
        // first lets merge all analyzer results to a single map
        for (AnalyzerResult result : this.htmlFlows) {
            pageInfo.putAll(result.getPageInfos());
        }

        // Reassigned for every rule; declared outside the loops only so the log message can use
        // them.
        String fontFamily = null;
        String fontLocation = null;

        // Get only items that are HTML/XML
        for (Item htmlFile : manifest.getDocument().getItems()
                .findAll(ManifestItemField.MEDIA_TYPE, htmlTypes)) {
            // Lookup is by the item's absolute path, the page id the analyzer reads back for the
            // preprocessor's input file. Files missing from every flow are logged and skipped.
            PageAnalysis page = pageInfo.get(htmlFile.getAbsolutePath());
            if (page == null) {
                // Source book is weird.
                // An Html resource in manifest is not present in the main flow
                logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                        "Weird Source file. An Html resource in manifest is not present in the main flow. Html file name: "
                                + htmlFile.getHref());
                continue;
            }
            List<FontFaceRule> fontRules = page.getFontFaces();

            for (FontFaceRule rule : fontRules) {
                fontFamily = rule.getFamily();
                fontLocation = rule.getLocation();

                String fontFileName = null;
                // The blank check below applies to the value extractCssUrl returns, not the raw
                // rule text.
                fontLocation = ConversionUtils.extractCssUrl(fontLocation);

                // Rules lacking a usable family or location are dropped without logging.
                if (fontFamily == null || fontLocation == null || fontFamily.trim().isEmpty()
                        || fontLocation.trim().isEmpty()) {
                    // Inconsistent info to form a correct font resource
                    continue;
                }
                try {

                    // Resolved against the declaring page's id, so relative URLs point next to
                    // that HTML file; a failure skips only this rule.
                    fontFileName = ConversionUtils.resolveSiblingPath(page.getPageId(),
                            fontLocation);

                } catch (CheckedLoggingException exc) {
                    logger.log(MessageCode.YJ_ADAPTER_INFO_DEBUG,
                            "Could not create font resource. FontFamily Name: " + fontFamily
                                    + "; FontLocation: " + fontLocation);
                    continue;
                }
                String stretch = rule.getStretch();
                String styles = rule.getStyle();
                String weight = rule.getWeight();
                FontStretch fontStretch = ConversionUtils.parseAlignment(stretch);
                FontWeight fontWeight = ConversionUtils.parseFontWeight(weight);
                List<FontStyle> fontStyles = ConversionUtils.parseFontStyles(styles);
                // Adds one resource per parsed style. Example: a rule whose styles parse to two
                // entries makes two addResource calls with the same file, family, stretch and
                // weight, and an empty list adds none.
                for (FontStyle fontStyle : fontStyles) {
                    getImageResourceFactory().addResource(page.getPageId(), rule.getResourceId(),
                            fontFileName, fontFamily, fontStretch, fontStyle, fontWeight);
                }
            }

        }
    }

    public void setReaderSettings(ReaderSettings readerSettings) {
        this.readerSettings = readerSettings;
    }

    public ReaderSettings getReaderSettings() {
        return this.readerSettings;
    }

    public StyleCacheManager getStyleCacheManager() {
        return this.styleCacheManager;
    }

    public ViewSource lookupStyle(ViewSource style) {
        return this.styleCacheManager == null ? null : this.styleCacheManager.getCachedStyle(style);
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * FilenameUtils treats a leading ~ as a home-directory prefix, so concat would not join such a
     * name to the base; this branch appends it and normalizes instead. Example: base /w and
     * relative ~tmp give /w/~tmp. Otherwise concat joins the two, and a null relativePath yields
     * null.
     */
    public String getOutputPath() {
        if (relativePath != null && relativePath.startsWith("~")
                && !relativePath.contains(File.separator)) {
            return FilenameUtils
                    .normalize(this.baseDirectory + File.separator + relativePath);
        }
        return FilenameUtils.concat(baseDirectory, relativePath);
    }

    public String getOutputName() {
        return this.outputName;
    }

    public FeatureRegistry getFeatureSet() {
        return this.featureSet;
    }

    public Map<String, Long> getTimestamps() {
        return this.timestamps;
    }

    public Map<String, ContentState> getPageStates() {
        return this.pageStates;
    }

    public ArrayList<HtmlFileInfo> getEntries() {
        return this.entries;
    }

    /**
     * Load font resources
     * 
     * @throws CheckedLoggingException
     */
    public void loadFonts() throws CheckedLoggingException {
        // Loads only fonts that are both used and registered. Each used name is compared with
        // every registered display name, so two registered resources sharing a name both become
        // font resources. A null from createFontResource is skipped.
        Set<String> fontNames = this.imageResourceFactory.getFontResourceManager().getUsedFontNames();
        Set<FontResource> resources = this.imageResourceFactory.getFontResourceManager().getAllResources();

        for (String requestedName : fontNames) {
            for (FontResource resource : resources) {
                if (resource.getDisplayName().equals(requestedName)) {
                    FontDescriptor r = this.getImageResourceFactory().createFontResource(resource);
                    if (r != null) {
                        this.getDocumentHandle().addFontResource(r);
                    }
                }
            }
        }
    }

    public ActivityContext getActivityContext() {
        return this.activityContext;
    }

    public LanguageResolver getLanguageResolver() {
        // Built on first use from the page settings in place at that moment. A later change to the
        // custom-layout state has no effect unless setLanguageResolver is called.
        if (this.languageResolver == null) {
            this.languageResolver = new LanguageResolver(
                    this.readerSettings.isCustomLayout(), this.appInfo.getCategoryStyles());
        }
        return this.languageResolver;
    }

    public RenditionSettings getRenditionSettings() throws CheckedLoggingException {
        // Built once from appConfig; later config changes are seen only if setRenditionSettings
        // replaces it.
        if (this.renditionSettings == null) {
            this.renditionSettings = new RenditionSettings(this.appConfig.getRenditionConfig(),
                    this.appConfig.isRenditionEnabled());
        }
        return this.renditionSettings;
    }

    public DropStyleController getDropStyleController() {
        return this.dropStyleController;
    }

    public boolean isParsed() {
        return this.parsed;
    }

    public void recordIndicFeature() {
        // Under force layout, registers every known feature version with no style; otherwise it
        // does nothing.
        if (getReaderSettings().isForceLayout()) {
            for (Map.Entry<String, ContentFeatureVersion> known : KnownFeatureVersions.getAll().entrySet()) {
                this.featureSet.register(known.getKey(), known.getValue(), null);
            }
        }
    }

    // ─── Exposed Accessors ────────────────────────────────────────────────────

    @annotations.Accessor
    public DocumentModel getDocumentExposed() {
        return documentHandle;
    }

    @annotations.Accessor
    public ReadingOrder getOrderExposed() {
        return this.order;
    }

    @annotations.Accessor
    public String getRelativePathExposed() {
        return this.relativePath;
    }

    @annotations.Accessor
    public String getOutputNameExposed() {
        return this.outputName;
    }

    @annotations.Accessor
    public NavigationModel getManifestExposed() {
        return this.manifest;
    }

    @annotations.Accessor
    public ReflowSettings getAppConfigExposed() {
        return this.appConfig;
    }

    @annotations.Accessor
    public ConversionConfig getAppInfoExposed() {
        return this.appInfo;
    }

    @annotations.Accessor
    public String getTitleExposed() {
        return this.title;
    }

    @annotations.Accessor
    public ArrayList<HtmlFileInfo> getEntriesExposed() {
        return this.entries;
    }

    @annotations.Accessor
    public String getLastLanguageExposed() {
        return this.lastLanguage;
    }

    /**
     * setManifest and setNavigationModel write the same field.
     */
    @annotations.Accessor
    public void setManifest(NavigationModel manifest) {
        this.manifest = manifest;
    }

    @annotations.Accessor
    public void setHtmlFlows(List<AnalyzerResult> htmlFlows) {
        // Swaps the list itself, so a reference obtained earlier from getHtmlFlows no longer sees
        // additions.
        this.htmlFlows = htmlFlows;
    }

    @annotations.Accessor
    public void setPathSet(Set<String> pathSet) {
        this.pathSet = pathSet;
    }

    @annotations.Accessor
    public void setPageStates(Map<String, ContentState> pageStates) {
        this.pageStates = pageStates;
    }

    @annotations.Accessor
    public void setActivityContext(ActivityContext activityContext) {
        this.activityContext = activityContext;
    }

    @annotations.Accessor
    public void setLanguageResolver(LanguageResolver languageResolver) {
        this.languageResolver = languageResolver;
    }

    @annotations.Accessor
    public void setRenditionSettings(RenditionSettings renditionSettings) {
        this.renditionSettings = renditionSettings;
    }

    @annotations.Accessor
    public void setConverterResult(ElementAttributes converterResult) {
        this.converterResult = converterResult;
    }

    /**
     * Same effect as setTitle.
     */
    @annotations.Accessor
    public void assignTitle(String title) {
        this.title = title;
    }

    @annotations.Accessor
    public void setEntries(ArrayList<HtmlFileInfo> entries) {
        this.entries = entries;
    }

    @annotations.Accessor
    public void setLastLanguage(String lastLanguage) {
        this.lastLanguage = lastLanguage;
    }

    // ─── Public Facade Methods ────────────────────────────────────────────────

    public void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    public void addFeature(String name, ContentFeatureVersion version, TextStyle style) {
        this.featureSet.register(name, version, style);
    }

    public void addFeatureFromResult(ContentFeature result, TextStyle style) {
        this.featureSet.register(result.getName(), result.getVersion(), style);
    }

    public void addEntry(int entryId, String language) {
        // Adds an entry only when the language changes, ignoring case. Example: en, EN, fr, en
        // gives three entries: en, fr, en. A null language is accepted while lastLanguage is
        // empty, but once lastLanguage is set, a null language throws NullPointerException.
        if (StringUtils.isEmpty(this.lastLanguage) || !language.equalsIgnoreCase(this.lastLanguage)) {
            this.entries.add(new HtmlFileInfo(entryId, language));
            this.lastLanguage = language;
        }
    }

    public void putFlag(String key, boolean flag, boolean overwrite) {
        // Booleans go into the timestamp map as 1 or 0, under the same overwrite rule.
        putTimestamp(key, flag ? 1L : 0L, overwrite);
    }

    public void accumulateTimestamp(String key, long value, boolean overwrite) {
        // Example: an existing 40 plus value 15 stores 55 when overwrite is true. With overwrite
        // false an existing key stays at 40, so repeated accumulation needs overwrite true.
        Long previous = getTimestamps().get(key);
        putTimestamp(key, previous == null ? value : previous + value, overwrite);
    }

    public void putTimestamp(String key, long value, boolean overwrite) {
        // With overwrite false only an absent key is written; a present key keeps its first value.
        if (!overwrite && this.timestamps.containsKey(key)) {
            return;
        }
        this.timestamps.put(key, value);
    }

    public void putPageState(String key, ContentState state) {
        // Replaces any earlier state stored for the same key.
        this.pageStates.put(key, state);
    }

    public Map<String, RenderSettingFeatures> getFeatures(String fileName) {
        // Searches flows in insertion order and stops at the first that knows fileName; returns
        // null when none does.
        PageAnalysis pageInfo = null;
        for (AnalyzerResult result : this.htmlFlows) {
            pageInfo = result.getPageInfos().get(fileName);
            if (pageInfo != null) {
                break;
            }
        }
        if (pageInfo == null) {
            return null;
        }
        return pageInfo.getFeatures();
    }

    // ─── Names the EPUB adapter uses ─────────────────────────────────────────

    public NavigationModel getNavigationModel() {
        return this.manifest;
    }

    public void setNavigationModel(NavigationModel manifest) {
        this.manifest = manifest;
    }

    public ContentFlags getContentFlags() {
        return this.contentFlags;
    }

    public DocumentModel getContentModel() {
        return this.documentHandle;
    }

    public BookFactory getBookFactory() {
        return this.bookFactory;
    }

    public ValueFactory getValueFactory() {
        return this.valueFactory;
    }

}
