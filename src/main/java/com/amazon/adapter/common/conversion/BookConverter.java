/*
 * Converts one source book into a YJ document by running a fixed pipeline of steps against a
 * shared ConversionContext held in yjDocument. Subclasses supply the format-specific steps
 * (loading content, building the HTML file map, converting content, metadata, navigation, language
 * and dictionary rules). This base class supplies the shared steps: HTML preprocessing, image
 * repair, optimisation, cover handling, style fixups, normalisation, rasterising fixed regions,
 * validation and writing. getContentWithOption drives every step in order, and each step records
 * its duration in the shared MetricsRecorder. Any throwable ends the run through handleFailure, so
 * the returned ConversionResult reads successful only when every step has finished.
 */
package com.amazon.adapter.common.conversion;

import com.amazon.adapter.activity.ActivityFactory;
import com.amazon.adapter.activity.task.ActivityContext;
import com.amazon.adapter.common.app.ConversionConfig;
import com.amazon.adapter.common.app.ReflowSettings;
import com.amazon.adapter.common.callback.ContentSource;
import com.amazon.adapter.common.conversion2.ConversionContext;
import com.amazon.adapter.common.conversion2.FixupInfoWriter;
import com.amazon.adapter.common.conversion2.LanguageFeatureDetector;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.adapter.common.feature.FeatureReporter;
import com.amazon.adapter.common.image.ImageUtils;
import com.amazon.adapter.common.layout.BookLayout;
import com.amazon.adapter.common.wrapper.HtmlPreprocessorWrapper;
import com.amazon.adapter.raster.ContentUpdater;
import com.amazon.adapter.raster.PdfNodeConverter;
import com.amazon.adapter.raster.SvgNodeConverter;
import com.amazon.adapter.epub2.AdapterHolder;
import com.amazon.adapter.epub2.EpubUtils;
import com.amazon.adapter.epub2.MetricCategory;
import com.amazon.adapter.epub2.MetricName;
import com.amazon.adapter.epub2.MetricsRecorder;
import com.amazon.adapter.epub2.SystemMetrics;
import com.amazon.adapter.epub2.TimingTracker;
import com.amazon.adapter.epub.cover.CoverStrategySelector;
import com.amazon.adapter.html.style.ConversionUtils;
import com.amazon.adapter.html.style.DataUris;
import com.amazon.adapter.html.style.ElapsedTimer;
import com.amazon.adapter.html.style.ForceFailureCheck;
import com.amazon.adapter.html.style.HtmlStyles;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.adapter.font.ImageResourceFactory;
import com.amazon.context.factory.SourceMap;
import com.amazon.h.constants.ConversionResult;
import com.amazon.dualcover.remover.DualCoverRemover;
import com.amazon.cover.info.CoverExtractor;
import com.amazon.cover.info.CoverInfo;
import com.amazon.reflow.layout.DocumentModel;
import com.amazon.document.model.anchor.InternalAnchor;
import com.amazon.B.d.e.elements.Container2;
import com.amazon.B.d.e.elements.ItemHolder;
import com.amazon.B.d.e.elements.TextHolder;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.LinkType;
import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.epub.zip.WritingDirection;
import com.amazon.epub.zip.XmlUtils;
import com.amazon.error.CheckedLoggingException;
import com.amazon.error.LogUtil;
import com.amazon.error.UncheckedLoggingException;
import com.amazon.Q.style.FixupType;
import com.amazon.Q.style.StyleFixer;
import com.amazon.fixer.state.FixerState;
import com.amazon.html.analysis.AnalyzerResult;
import com.amazon.lang.LanguageGroups;
import com.amazon.logging.Logger2;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.StringConstants.ReflowType;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.rasterizer.cache.CacheDirectory;
import com.amazon.rasterizer.cache.RasterContext;
import com.amazon.rasterizer.cache.RasterizingVisitor;
import com.amazon.rasterizer.cache.SvgRasterizer;
import com.amazon.rasterizer.RasterElementType;
import com.amazon.rasterizer.model.RasterScriptReport;
import com.amazon.anchor.Anchor;
import com.amazon.text.style.TextStyle;
import com.amazon.validation3.HandlerDispatcher;
import com.amazon.yj.constants.enums.TableVersion;
import com.amazon.yj.container.util.ContainerUtils;
import com.amazon.yj.dictionary.InflectionRuleWriter;
import com.amazon.yj.notes.linker.PublisherNotesDetector;
import com.amazon.yj.v.optimiser.OptimiserConfig;
import com.amazon.yj.v.optimiser.OptimiserFactory;
import com.amazon.yj.view.style.OptimiserMode;
import com.amazon.yj.view.style.OptimiserStage;
import com.amazon.yj.view.style.RunMode;
import com.amazon.yj.v.stage.Optimiser;
import com.amazon.yj.pipeline.PipelineOptions;
import com.amazon.yj.pipeline.ProcessorChain;
import com.amazon.yj.processing.DocumentProcessor;
import com.amazon.yj.processing.ProcessingOptions;
import com.amazon.yj.processing.text.PrecedingTextUpdater;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.ContentFeatureVersion;
import com.amazon.yj.reflow.FeatureRegistry;
import com.amazon.yj.rules.FlagHolder;
import com.amazon.yj.rules.api.RuleCheck;
import com.amazon.yj.style.rules.StyleToggle;
import com.amazon.yj.style.rules.TableStyleVisitor;
import com.amazon.yj.table.analysis.TableSemanticAnalyzer;
import com.amazon.yj.i.f.normalize.NormalizingVisitor;
import com.amazon.yj.i.f.normalize.UnitNormalizerConfig;
import com.amazon.kfx.features.Pair;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.imaging.ImageFormat;
import org.apache.commons.imaging.ImageFormats;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.Validate;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Implements ContentSource so callers get a ConversionResult from getContent. The fields are set
 * in stages: the paths in the constructor, conversionOptions in setEditingMode, and yjDocument in
 * initYjDocument. Most later steps read all of them, so the steps depend on that order.
 */
public abstract class BookConverter implements ContentSource {
    /**
     * Pairs each content-state metric with the category it is filed under. reportConversionMetrics
     * records all three pairs on every successful run. The map is read-only after class loading.
     */
    private static final Map<MetricName, MetricCategory> cleanupStateMetrics = Collections.unmodifiableMap(new HashMap<MetricName, MetricCategory>() {
        {
            this.put(MetricName.IS_ANY_CONTENT_CLEANUP_DONE, MetricCategory.CONTENT_CLEANUP);
            this.put(MetricName.IS_ANY_CONTENT_IMPROVEMENT_FIXUP_DONE, MetricCategory.CONTENT_IMPROVEMENT);
            this.put(MetricName.CONTENT_SIMPLIFICATION_DONE, MetricCategory.CONTENT_SIMPLIFICATION);
        }
    });
    /**
     * Maps each TableVersion to the content feature registered when a table of that version is
     * found. Versions 1 to 11 share the name "yj_table" and differ only in major version; the two
     * viewer versions use "yj_table_viewer". applyTableFeatures looks up every version it is
     * passed in this map, and each version in the arrays built by registerTableFeatures has an
     * entry here.
     */
    private static final Map<TableVersion, ContentFeature> tableFeatureMap = Collections.unmodifiableMap(new HashMap<TableVersion, ContentFeature>() {
        {
            this.put(TableVersion.TABLE_V1, new ContentFeature("yj_table", new ContentFeatureVersion(1, 0)));
            this.put(TableVersion.TABLE_V2, new ContentFeature("yj_table", new ContentFeatureVersion(2, 0)));
            this.put(TableVersion.TABLE_V3, new ContentFeature("yj_table", new ContentFeatureVersion(3, 0)));
            this.put(TableVersion.TABLE_V4, new ContentFeature("yj_table", new ContentFeatureVersion(4, 0)));
            this.put(TableVersion.TABLE_V5, new ContentFeature("yj_table", new ContentFeatureVersion(5, 0)));
            this.put(TableVersion.TABLE_V6, new ContentFeature("yj_table", new ContentFeatureVersion(6, 0)));
            this.put(TableVersion.TABLE_V7, new ContentFeature("yj_table", new ContentFeatureVersion(7, 0)));
            this.put(TableVersion.TABLE_V8, new ContentFeature("yj_table", new ContentFeatureVersion(8, 0)));
            this.put(TableVersion.TABLE_V11, new ContentFeature("yj_table", new ContentFeatureVersion(11, 0)));
            this.put(TableVersion.TABLE_VIEWER_V1, new ContentFeature("yj_table_viewer", new ContentFeatureVersion(1, 0)));
            this.put(TableVersion.TABLE_VIEWER_V2, new ContentFeature("yj_table_viewer", new ContentFeatureVersion(2, 0)));
        }
    });
    /**
     * fixImagesInEpub checks and repairs only images whose guessed format is in this set. Files in
     * any other format, including SVG files that fail the href test, are skipped.
     */
    private static final Set<ImageFormats> supportedImageFormats = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(ImageFormats.PNG, ImageFormats.JPEG, ImageFormats.BMP, ImageFormats.GIF)));

    private static final Logger2 logger = MessageLoaderFactory.getInstance();
    protected String sourcePath;
    protected String tempDir;
    protected String outputDir;
    protected ConversionContext yjDocument;
    protected ConversionResult conversionResult;
    protected ReflowSettings appSettings;
    protected ConversionConfig editingMode;
    protected ActivityContext conversionOptions;
    /**
     * stepStartTime times the current step and is reset by markStepStart. conversionStartTime is
     * set once per run and measures the whole conversion for reportConversionMetrics.
     */
    private long stepStartTime;
    private long conversionStartTime;
    protected final MetricsRecorder metrics;
    /**
     * Set either by setReaderControlFixer or, on first use, by runReaderControlFixups. The same
     * instance then serves both fixup passes of a run.
     */
    private StyleFixer readerControlFixer;
    protected String srcIdInfoPath;

    /**
     * The result starts as a failure, so a run that throws before finishing reports failure.
     * conversionOptions is not assigned here; it is set only through setEditingMode, and many
     * later steps read it. The metrics recorder comes from the adapter held in AdapterHolder and
     * is shared by every step.
     */
    public BookConverter(final String sourcePath, final String outputDir, final String tempDir, final ReflowSettings appSettings) {
        this.sourcePath = sourcePath;
        this.tempDir = tempDir;
        this.outputDir = outputDir;
        // Pre-set to failure; getContentWithOption sets it to success only as its last step.
        this.conversionResult = ConversionResult.YJ_CONVERSION_FAILED_WITH_ERRORS;
        this.appSettings = appSettings;
        // Default configuration. runOptimizers compares the config type with EDITING_CYBORG_V1 to
        // choose cyborg run mode.
        this.editingMode = new ConversionConfig(ConversionConfig.ConfigType.EDITING_CYBORG_V1);
        logger.getContext().setSourceFile(new File(sourcePath).getAbsolutePath());
        this.metrics = AdapterHolder.getAdapter().getMetrics();
    }

    public final void setAppSettings(final ReflowSettings appSettings) {
        this.appSettings = appSettings;
    }

    public final void setEditingMode(final ConversionConfig editingMode) {
        this.editingMode = editingMode;
        // Rebuilds the activity context from the new config, so editingMode and conversionOptions
        // always change together. Call this before getContent, because the conversion steps pass
        // conversionOptions on and some of them dereference it.
        this.conversionOptions = ActivityFactory.createFromConfig(this.editingMode);
    }

    public final void setReaderControlFixer(final StyleFixer readerControlFixer) {
        this.readerControlFixer = readerControlFixer;
    }

    /**
     * FilenameUtils.getBaseName drops both the directory and the last extension. For example,
     * "/in/my.book.epub" gives "my.book", and the result is "my.book.yj".
     */
    protected final String getYjFileName() {
        final String fileName = FilenameUtils.getBaseName(this.sourcePath);
        return fileName + "." + "yj";
    }

    /**
     * Hands the links collected in the cache to the loader, which resolves them. It must run after
     * convertContent has filled the cache.
     */
    protected final void transferMetadata() throws CheckedLoggingException {
        this.yjDocument.getHyperlinkResolver().resolveLinks(this.yjDocument.getAnchorRegistry().getLinkEntries());
        this.yjDocument.getHyperlinkResolver().resolveElementLinks(this.yjDocument.getAnchorRegistry().getAnchorEntries());
    }

    /**
     * Checks the paths in order (source file, then temp directory, then output directory) and
     * throws at the first one that is missing. Each path that passes is replaced by its absolute
     * form, so later steps that build paths from these fields work from absolute paths. The temp
     * and output checks report the same message code.
     */
    protected final void validateInputPaths() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        final File convFile = new File(this.sourcePath);
        if (!convFile.isFile()) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_FILE_NOT_FOUND, this.sourcePath);
        }
        this.sourcePath = convFile.getAbsolutePath();
        final File tempFile = new File(this.tempDir);
        if (!tempFile.isDirectory()) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_DIRECTORY_NOT_FOUND_OR_IS_NOT_EMPTY, this.tempDir);
        }
        this.tempDir = tempFile.getAbsolutePath();
        final File outFile = new File(this.outputDir);
        if (!outFile.isDirectory()) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_DIRECTORY_NOT_FOUND_OR_IS_NOT_EMPTY, this.outputDir);
        }
        this.outputDir = outFile.getAbsolutePath();
        this.metrics.setTime(MetricName.PREPROCESS_ARGS, epubTimer.elapsedMillis());
    }

    /**
     * Must run after validateInputPaths, since it passes the now-absolute output and temp paths to
     * ConversionContext.create. Every later step reads the yjDocument created here.
     */
    protected final void initYjDocument() throws IOException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        final String yjFileName = this.getYjFileName();
        this.yjDocument = ConversionContext.create(this.outputDir, this.tempDir, yjFileName, this.appSettings, this.conversionOptions);
        this.metrics.setTime(MetricName.INIT_YJ_DOCUMENT_BUILDER, epubTimer.elapsedMillis());
    }

    /**
     * Applies the book layout before loading fonts. The whole step is timed under one metric.
     */
    protected final void postProcessYj() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        BookLayout.create(this.yjDocument).apply();
        this.yjDocument.loadFonts();
        this.metrics.setTime(MetricName.POST_PROCESS_YJ, epubTimer.elapsedMillis());
    }

    protected final void setContentCapabilities() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        FeatureReporter.create(this.yjDocument).run();
        this.metrics.setTime(MetricName.SET_CONTENT_CAPABILITIES, epubTimer.elapsedMillis());
    }

    /**
     * First lets the cover strategy selector build the cover, then reads the cover back through
     * applyEpubLayoutHints to write fixup info for its image container.
     */
    private final void createCoverSection() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        CoverStrategySelector coverStrategySelector = new CoverStrategySelector(this.yjDocument, null);
        coverStrategySelector.selectAndRun();
        applyEpubLayoutHints();
        this.metrics.setTime(MetricName.CREATE_COVER_SECTION, epubTimer.elapsedMillis());
    }

    protected abstract void loadContent() throws IOException, CheckedLoggingException;

    protected abstract void transformMetadata() throws CheckedLoggingException;

    protected abstract void transformNavigation() throws Exception;

    protected abstract Map<String, String> buildHtmlFileMap(String outputPath) throws Exception;

    protected abstract void convertContent() throws Exception;

    protected abstract String getBookLanguage() throws Exception;

    /**
     * The language comes from the subclass. The detector uses it to mark language-dependent
     * features on the document.
     */
    protected void stampBookLanguage() throws Exception {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        final String bookLanguage = this.getBookLanguage();
        new LanguageFeatureDetector(this.yjDocument, bookLanguage).detectLanguageFeatures();
        this.metrics.setTime(MetricName.STAMP_BOOK_LANGUAGE, epubTimer.elapsedMillis());
    }

    /**
     * Configures the logger's handlers for the detected reflow type. Any type other than None also
     * sets the reflow-detected content flag. A value of None leaves that flag unchanged rather
     * than clearing it.
     */
    protected void applyConversionFlags(final ReflowType reflowType) {
        HandlerDispatcher.configure(reflowType, logger.getConfig().getHandlers());
        if (reflowType != ReflowType.None) {
            this.yjDocument.getContentFlags().setReflowTypeDetected(true);
        }
    }

    /**
     * Adds the "yj_dictionary" feature only when the metadata marks the book as a dictionary and
     * has a lookup entry. The feature version is the index of the single script bit that is set.
     * If the source or target language is in the first group, INDIC (1) is set and the version is
     * 1.0. Otherwise, if either language is in the second group, ARABIC (2) is set and the version
     * is 2.0. If neither applies, no bit is set, the cardinality is 0, and no feature is added.
     */
    protected void addDictionaryFeature() {
        final PropertyMap metadata = this.yjDocument.getDocumentHandle().getMetadata();
        if (!metadata.hasProperty(PropertyKey.IS_DICTIONARY)) {
            return;
        }
        if (!metadata.getProperty(PropertyKey.IS_DICTIONARY).getBoolean()) {
            return;
        }
        // One bit per script; the feature version is the single script found
        final BitSet dictionaryScripts = new BitSet(ScriptType.LAST.getValue());
        // These stay empty unless a lookup entry exists; without one, no feature is added.
        String source = "";
        String target = "";
        if (metadata.hasProperty(PropertyKey.DICTIONARY_LOOKUP)) {
            final PropertyMap dictionaryLookup = metadata.getProperty(PropertyKey.DICTIONARY_LOOKUP).getComposite();
            source = dictionaryLookup.getProperty(PropertyKey.SOURCE).getString();
            target = dictionaryLookup.getProperty(PropertyKey.TARGET).getString();
            if (!LanguageGroups.isInFirstGroup(source) && !LanguageGroups.isInFirstGroup(target)) {
                if (LanguageGroups.isInSecondGroup(source) || LanguageGroups.isInSecondGroup(target)) {
                    dictionaryScripts.set(ScriptType.ARABIC.getValue());
                }
            } else {
                dictionaryScripts.set(ScriptType.INDIC.getValue());
            }

            if (dictionaryScripts.cardinality() != 1) {
                return;
            }
            // Searches backwards from LAST - 1 = 2, the highest real script index, so it finds the
            // one set bit. For example, with only ARABIC set, previousSetBit(2) returns 2.
            int startIndex = ScriptType.LAST.getValue() - 1;
            int firstSetBit = dictionaryScripts.previousSetBit(startIndex);
            ContentFeatureVersion version = new ContentFeatureVersion(firstSetBit, 0);
            this.yjDocument.addFeature("yj_dictionary", version, null);
        }
    }

    /**
     * Hook that subclasses may override. It runs after language stamping and before transformToYj.
     */
    protected void finishDocument() {
        this.yjDocument.recordIndicFeature();
    }

    @Override
    public final ConversionResult getContent() {
        return this.getContentWithOption(true);
    }

    @Override
    public final ConversionResult getContentWithOption(final boolean writeToDisk) {
        // Reset on every call so a reused converter never returns the previous run's success.
        this.conversionResult = ConversionResult.YJ_CONVERSION_FAILED_WITH_ERRORS;
        try {
            // Starts both timers. The step timer measures the stretch up to "conversion without
            // enrichment".
            this.markConversionStart();
            this.markStepStart();
            this.validateInputPaths();
            SystemMetrics.logMetrics("Preprocess Args");
            this.initYjDocument();
            SystemMetrics.logMetrics("Initialize YJ Document Builder");
            this.loadContent();
            SystemMetrics.logMetrics("Transform Metadata");
            this.applyDirectionSettings();
            this.loadSourceIdInfo();
            this.preprocessHtml();
            SystemMetrics.logMetrics("Preprocess HTML");
            this.fixImagesInEpub();
            SystemMetrics.logMetrics("Validate and Fix image for PDF Conversion");
            this.stampBookLanguage();
            SystemMetrics.logMetrics("Stamp Book Language");
            this.finishDocument();
            this.transformToYj();
            SystemMetrics.logMetrics("Transform To YJ");
            this.transformMetadata();
            this.addDictionaryFeature();
            this.adjustReflowStyle();
            this.createDictionaryRulesStep();
            SystemMetrics.logMetrics("Create Dictionary Rules");
            this.createDictionaryRules();
            SystemMetrics.logMetrics("Transform Navigation Information");
            this.transformNavigation();
            SystemMetrics.logMetrics("Transform Semantic Information");
            this.postProcessYj();
            SystemMetrics.logMetrics("Post Process YJ");
            // Covers the steps from markStepStart above through postProcessYj, because nothing in
            // between resets the step timer.
            final long time = this.getStepElapsedTime();
            logger.info(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, "Time taken for conversion without enrichment in milli seconds: " + time);
            this.metrics.setTime(MetricName.CONVERSION_WITHOUT_ENRICHMENT, time);
            this.dropStyles();
            SystemMetrics.logMetrics("Drop style handler");
            this.runOptimizers();
            SystemMetrics.logMetrics("Optimise YJ Document");
            this.createCoverSection();
            SystemMetrics.logMetrics("Create Cover Section");
            this.detectPublisherNotes();
            SystemMetrics.logMetrics("Detect And Inject Notes");
            this.resolveInternalPositions();
            SystemMetrics.logMetrics("Fix Up Anchors Linking To Ruby Text");
            this.doStyleFixup();
            SystemMetrics.logMetrics("Style Fixup");
            this.overrideKindleFont();
            SystemMetrics.logMetrics("Override Kindle Font Property");
            this.doTableSemanticAnalysis();
            SystemMetrics.logMetrics("Table Semantic Analysis");
            this.enableMathml();
            this.doUnitNormalization();
            SystemMetrics.logMetrics("Unit Normalization");
            this.doPostNormalizationFixup();
            SystemMetrics.logMetrics("Post Normalization Fixup");
            this.populateContentFeatures();
            SystemMetrics.logMetrics("Populate Content Features");
            this.setContentCapabilities();
            SystemMetrics.logMetrics("Set Content Capabilities");
            this.removeDualCover();
            SystemMetrics.logMetrics("Remove Dual Cover");
            this.doPostStyleOptimization();
            SystemMetrics.logMetrics("Post Style Optimization");
            this.createFixedRegions();
            SystemMetrics.logMetrics("Create Fixed Regions");
            this.validateYjDocument();
            this.applyLayoutOptions();
            SystemMetrics.logMetrics("Validate YJ Document");
            this.collectContentIds();
            if (writeToDisk) {
                this.writeYjDocument();
                SystemMetrics.logMetrics("Write YJ Document To Disk");
            }
            this.reportConversionMetrics();
            this.resetState();
            // Set only after every step above has completed without throwing.
            this.conversionResult = ConversionResult.YJ_CONVERSION_SUCCESSFUL;
        } catch (final CheckedLoggingException ex) {
            this.handleFailure(ex);
        } catch (final UncheckedLoggingException ex2) {
            this.handleFailure(ex2);
        } catch (final Exception ex3) {
            this.handleFailure(ex3);
        } catch (final Throwable t) {
            this.handleFailure(t);
        }
        return this.conversionResult;
    }

    /**
     * Passes the recorded log messages and the score table to PrecedingTextUpdater, together with
     * the largest key in the score table. For example, keys {7, 3, 12} sort to [3, 7, 12], so
     * lastSourceId is 12. An empty table gives -1.
     */
    private void collectContentIds() {
        List loggerIds = new ArrayList<>();
        // Copies the recorder's messages into a new list before passing them on.
        loggerIds.addAll(logger.getRecorder().getMessages());
        Map scoreTable = this.conversionOptions.getScoreTable();
        Integer[] anchorIds = null;
        if (scoreTable.keySet().size() > 0) {
            anchorIds = new Integer[scoreTable.keySet().size()];
            anchorIds = (Integer[]) scoreTable.keySet().toArray(anchorIds);
            Arrays.sort(anchorIds);
        }
        int lastSourceId = anchorIds == null ? -1 : anchorIds[anchorIds.length - 1];
        PrecedingTextUpdater precedingTextUpdater = new PrecedingTextUpdater(this.metrics);
        precedingTextUpdater.updatePrecedingText(loggerIds, scoreTable, lastSourceId);
    }

    /**
     * Builds the pipeline options from the document's writing mode, direction, beta features and
     * reader settings. It then runs the processor chain over the document handle to mark content
     * features in the document's feature set. The duration is logged and also stored as a metric.
     */
    private void populateContentFeatures() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        WritingMode writingMode = this.yjDocument.getDocumentHandle().getDirectionWritingMode();
        Direction direction = this.yjDocument.getDocumentHandle().getDirection();
        final PipelineOptions opt = new PipelineOptions(this.yjDocument.getBetaFeatures(), this.yjDocument.getReaderSettings().hasFontFallback(), writingMode, this.yjDocument.getReaderSettings().getPrimaryLanguage(), direction, this.yjDocument.getReaderSettings().isFixedLayout(), this.yjDocument.getReaderSettings().hasRubyText());
        final ProcessorChain chain = new ProcessorChain(this.yjDocument.getFeatureSet(), opt);
        chain.visitMark(this.yjDocument.getDocumentHandle());
        final long el = epubTimer.elapsedMillis();
        logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Time taken for Populating Content Features : " + el);
        this.metrics.setTime(MetricName.POPULATE_CONTENT_FEATURES, el);
    }

    /**
     * Runs the document's drop-style controller once, after postProcessYj and before the
     * optimisers.
     */
    private void dropStyles() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        this.yjDocument.getDropStyleController().process();
        final long el = epubTimer.elapsedMillis();
        logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Time taken for Drop Style : " + el);
        this.metrics.setTime(MetricName.DROP_STYLE, el);
    }

    protected abstract void createDictionaryRules() throws CheckedLoggingException;

    /**
     * Applies the font override through a fresh BookLayout. This runs after doStyleFixup.
     */
    private void overrideKindleFont() {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        BookLayout.create(this.yjDocument).applyFontOverride();
        this.metrics.setTime(MetricName.SET_OVERRIDE_KINDLE_FONT_PROPERTY, epubTimer.elapsedMillis());
    }

    private void resetState() {
        /* no context to cleanup */
    }

    /**
     * For EPUB or ZIP input, the source-id file is read from the "extractedEpub" folder under the
     * temp directory; for other input, it is read next to the source file. A failed load is only
     * logged as a warning, and the conversion continues. writeYjDocument later reuses
     * srcIdInfoPath.
     */
    private void loadSourceIdInfo() {
        if (EpubUtils.isEpubOrZip(this.sourcePath)) {
            this.srcIdInfoPath = FilenameUtils.concat(this.tempDir, "extractedEpub") + File.separator + "srcIdInfo.json";
        } else {
            this.srcIdInfoPath = new File(this.sourcePath).getParentFile() + File.separator + "srcIdInfo.json";
        }

        if (!SourceMap.getInstance().load(this.srcIdInfoPath)) {
            logger.warn(MessageCode.YJ_ADAPTER_UNABLE_TO_LOAD_SOURCE_ID_INFO);
        }
    }


    /**
     * Reports the error with the shared metrics and logger. It deletes the output file only when
     * keepOutput is off and a document exists. A failure inside validateInputPaths or
     * initYjDocument on a first run leaves yjDocument null, so nothing is deleted then.
     */
    private void handleFailure(final Throwable t) {
        this.resetState();
        ConversionUtils.reportConversionError(t, this.metrics, logger);
        if (!this.appSettings.isKeepOutput() && this.yjDocument != null) {
            FileUtils.deleteQuietly(new File(this.yjDocument.getOutputPath()));
        }
    }

    /**
     * A null or empty title in the app settings falls back to the reader settings' default title.
     */
    private String getTitleOrDefault() {
        final String appSettingsTitle = this.appSettings.getTitle();
        final String defaultTitle = this.yjDocument.getReaderSettings().getDefaultTitle();
        return (appSettingsTitle != null && !appSettingsTitle.isEmpty()) ? appSettingsTitle : defaultTitle;
    }

    /**
     * The subclass builds the map of HTML files to preprocess into the "preprocessed" folder under
     * the temp directory. mkdirs also returns false when the folder already exists, so a temp
     * directory that still holds that folder fails the conversion with a cannot-create-directory
     * error.
     */
    private void preprocessHtml() throws Exception {
        final HtmlPreprocessorWrapper preprocessor = new HtmlPreprocessorWrapper(yjDocument, this.appSettings, this.editingMode, conversionOptions, this.tempDir, this.metrics);
        final String outputPath = FilenameUtils.concat(this.tempDir, "preprocessed");
        if (!new File(outputPath).mkdirs()) {
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_CANNOT_CREATE_DIRECTORY, outputPath);
        }

        preprocessor.preprocessHTMLFiles(buildHtmlFileMap(outputPath), getTitleOrDefault());
    }

    /**
     * Returns true only when the SVG has at least one image element and every image element has an
     * xlink:href that is non-empty and not a data URI. An SVG with no image elements, or with any
     * inline or missing href, returns false.
     */
    private boolean allImagesHaveHrefs(final String filePath)
            throws ParserConfigurationException, IOException, SAXException {
        final DocumentBuilder db = XmlUtils.getDocumentBuilderFactory().newDocumentBuilder();
        final Document doc = db.parse(filePath);
        doc.getDocumentElement().normalize();

        final NodeList imageElements = doc.getElementsByTagName("image");
        if (imageElements.getLength() == 0) {
            return false;
        }

        for (int i = 0; i < imageElements.getLength(); ++i) {
            final Node image = imageElements.item(i);
            if (image.getAttributes() == null) {
                return false;
            }

            final Node href = image.getAttributes().getNamedItem("xlink:href");
            if (href == null || href.getNodeValue().isEmpty() || DataUris.isDataUri(href.getNodeValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks each image path collected in the document's path set. Files that are missing, SVGs
     * whose images all point to outside resources, and unsupported formats are skipped. Each
     * remaining image is loaded through PDFBox. One that fails to load, or loads with no image
     * data, is read again with ImageUtils and written back in its guessed format. Runtime and
     * logging exceptions propagate; other exceptions, such as I/O or XML parse errors, are logged
     * and the step ends without failing the conversion.
     */
    private void fixImagesInEpub() throws CheckedLoggingException {
        final Set<String> imageFiles;
        imageFiles = yjDocument.getPathSet();
        // An empty set records a zero duration. Returning here also skips creating the PDDocument.
        if (imageFiles.size() == 0){
            this.metrics.setTime(MetricName.FIX_IMAGES_IN_EPUB, 0L);
            return;
        }
        final ElapsedTimer epubTimer = new ElapsedTimer();
        // This PDDocument only provides the context that PDImageXObject.createFromFile needs to
        // load each image. It is closed when the loop ends.
        try (PDDocument dummyDoc = new PDDocument()) {
            for (final String path : imageFiles) {
                logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Validating Image : " + path);

                final File imageFile = new File(path);
                if (!imageFile.exists()) {
                    logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Image referenced in HTML is not present in disk : " + path);
                    continue;
                }

                // Such an SVG is only reported, never rewritten.
                if ("svg".equals(FilenameUtils.getExtension(path)) && allImagesHaveHrefs(path)) {
                    LogUtil.log(MessageCode.YJ_ADAPTER_SVG_WITH_EXTERNAL_RESOURCE,
                            new String[] {FilenameUtils.getName(path)});
                    continue;
                }

                final ImageFormat imageFormat = Imaging.guessFormat(imageFile);
                if (!BookConverter.supportedImageFormats.contains(imageFormat)) {
                    logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Skipping due to unsupported format for fixup - Image Path:  " + path);
                    continue;
                }

                boolean isCorrupt = false;
                try {
                    final PDImageXObject documentImage = PDImageXObject.createFromFile(path, dummyDoc);
                    // A null image throws inside this try, so it is treated the same as a load
                    // failure.
                    Validate.notNull(documentImage.getImage());
                } catch (final Exception ex) {
                    isCorrupt = true;
                    logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Unable to load the image at: " + path
                            + " . Recreating the corrupt image.");
                }

                /* In case of corrupted images, rewrite them */
                if (!isCorrupt) {
                    continue;
                }

                final BufferedImage imageContent = ImageUtils.readImage(path);
                // If the image still cannot be read, this throws a runtime exception, which the
                // catch below rethrows and which ends the conversion.
                Validate.notNull(imageContent);
                ImageUtils.writeImage(path, Imaging.guessFormat(new File(path)), imageContent);
            }
        } catch (final RuntimeException rte) {
            throw rte;
        } catch (final CheckedLoggingException e) {
            throw e;
        } catch (final Exception e) {
            final String message = "Error while fixing the images in the epub.";
            LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_IMAGE_OPTIMISATION,
                new String[] {String.format(message + " %s", e.getMessage())});
        } finally {
            // Cleared on every exit path, so the same paths are never processed again in a later
            // pass.
            this.yjDocument.getPathSet().clear();
            this.metrics.setTime(MetricName.FIX_IMAGES_IN_EPUB, epubTimer.elapsedMillis());
        }
    }

    /**
     * Runs the subclass's content conversion and then resolves the links gathered during it. Both
     * are timed together.
     */
    private void transformToYj() throws Exception {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        convertContent();
        transferMetadata();
        this.metrics.setTime(MetricName.TRANSFORM_TO_YJ, epubTimer.elapsedMillis());
    }

    /**
     * Turns dual reflows off when they are requested but reflow is disabled or there is no fixed
     * layout, and writes that choice back to the app config. It then adds "reflow-style" 10.0 for
     * fixed layout without dual reflows. For example, with dual=true, fixed=true and reflow
     * disabled, dual becomes false and the feature is added. With dual=true, fixed=true and reflow
     * enabled, nothing changes.
     */
    private void adjustReflowStyle() {
        boolean hasDualReflows = this.conversionOptions.getAppConfig().hasDualReflows();
        boolean hasFixedLayout = this.conversionOptions.getAppConfig().hasFixedLayout();

        if (hasDualReflows && (this.conversionOptions.getAppConfig().isReflowDisabled() || !hasFixedLayout)) {
            hasDualReflows = false;
            this.conversionOptions.getAppConfig().setDualReflows(hasDualReflows);
        }

        if (hasFixedLayout && !hasDualReflows) {
            final ContentFeatureVersion version = new ContentFeatureVersion(10, 0);
            this.yjDocument.addFeature("reflow-style", version, null);
        }
    }

    /**
     * "yj_mathml" 1.0 needs three things: app settings are present, MathML is enabled in them, and
     * the document contains MathML.
     */
    private void enableMathml() {
        final ReflowSettings settings = this.yjDocument.getAppConfig();
        if (settings != null && settings.isMathMLEnabled() && this.yjDocument.hasMathml()) {
            this.yjDocument.addFeature("yj_mathml", new ContentFeatureVersion(1, 0), null);
        }
    }

    /**
     * Runs only for dictionary books. A checked error from the rule writer is rethrown as a new
     * exception with the same level and args.
     */
    private void createDictionaryRulesStep() throws CheckedLoggingException {
        if (!this.yjDocument.getAppInfo().isDictionary()) {
            return;
        }
        final ElapsedTimer epubTimer = new ElapsedTimer();

        try {
            InflectionRuleWriter.addInflectionRules(this.yjDocument.getDocumentHandle(), this.editingMode.getRuleSet());
        } catch (final CheckedLoggingException ex) {
            throw new CheckedLoggingException(ex.getLevel(), ex, ex.getArgs());
        }

        this.metrics.setTime(MetricName.CREATE_DICTIONARY_RULES, epubTimer.elapsedMillis());
    }

    /**
     * Loads the page's DOM if needed, then reads the writing mode of the root element's first
     * child. VERTICAL_RL always sets a vertical, right-to-left writing direction in the reader
     * settings. The language group then decides whether vertical writing is turned on, vertical
     * fallback is set with an unsupported-mode log, or only the log is written. VERTICAL_LR is
     * only logged, and any other mode changes nothing.
     */
    protected void validateWritingMode(final PageData pageData) throws Exception {
        if (pageData.getDocument() == null) {
            pageData.loadDocument();
        }

        final String bookLanguage = getBookLanguage();

        final Document buildDocument = pageData.getDocument();
        final Node elementNode = buildDocument.getDocumentElement().getFirstChild();
        final StyledNode statedNode = new StyledNode(elementNode);
        final WritingMode getWritingMode = HtmlStyles.getWritingMode(statedNode);
        // Gives the log messages below a source location. It is resolved even when nothing is
        // logged.
        final TextStyle reference = SourceMap.getInstance().createSource(statedNode).resolve();

        if (getWritingMode == WritingMode.VERTICAL_RL) {
            final WritingDirection opfWritingDirection = new WritingDirection();
            opfWritingDirection.setWritingMode(WritingDirection.VERTICAL);
            opfWritingDirection.setPageProgression(WritingDirection.RL);
            yjDocument.getReaderSettings().setWritingDirection(opfWritingDirection);
            if (LanguageGroups.isEmptyTagFour(bookLanguage)) {
                yjDocument.getReaderSettings().setVerticalWriting(true);
            } else if (LanguageGroups.isChineseHant(bookLanguage)) {
                yjDocument.getReaderSettings().setVerticalFallback(true);
                LogUtil.log(MessageCode.YJ_ADAPTER_VERTICAL_UNSUPPORTED_CSS_WRITING_MODE, reference,
                        new String[] {getWritingMode.getWritingModeString()});
            } else {
                LogUtil.log(MessageCode.YJ_ADAPTER_VERTICAL_UNSUPPORTED_CSS_WRITING_MODE, reference,
                        new String[] {getWritingMode.getWritingModeString()});
            }
        } else if (getWritingMode == WritingMode.VERTICAL_LR) {
            LogUtil.log(MessageCode.YJ_ADAPTER_VERTICAL_UNSUPPORTED_CSS_WRITING_MODE, reference,
                    new String[] {getWritingMode.getWritingModeString()});
        }
    }

    /**
     * Skipped entirely when optimisation is disabled. Otherwise it builds the stage set, optimiser
     * mode and config from the app settings, then opens each optimiser on the document handle in
     * the order the factory returns them. Each optimiser is timed with the step timer and recorded
     * as "<optimizer metric>.<simple class name>". The step's total time is recorded in finally,
     * including when an error is thrown.
     */
    private void runOptimizers() throws CheckedLoggingException {
        if (appSettings.isOptimizationDisabled()) {
            return;
        }
        final ElapsedTimer epubTimer = new ElapsedTimer();
        try {
            RunMode runMode = RunMode.MODE_INGESTION;
            // The constructor's default config has this type, so cyborg mode applies unless
            // setEditingMode supplies another config.
            if (this.editingMode.getConfigTypeValue() == ConversionConfig.ConfigType.EDITING_CYBORG_V1) {
                runMode = RunMode.MODE_CYBORG;
            }

            Set<OptimiserStage> enabledPostProcessingOptions = new HashSet<OptimiserStage>();
            if (appSettings.isFragmentationEnabled()) {
                enabledPostProcessingOptions.add(OptimiserStage.YJ_FRAGMENTOR);
            }

            if (appSettings.isHeadingsNavigationEnabled()) {
                enabledPostProcessingOptions.add(OptimiserStage.YJ_HEADINGS_NAVIGATION_CREATOR);
            }

            OptimiserMode optimiserMode = OptimiserMode.MODE_OPTIMISER_ALL;
            // Fixed-layout books run only the fixed-layout optimiser set instead of all
            // optimisers.
            if (yjDocument.getReaderSettings().isFixedLayout()) {
                optimiserMode = OptimiserMode.MODE_FL;
            }

            final OptimiserConfig optimiserConfig = OptimiserFactory.newConfig();
            optimiserConfig.getOutput().setStyleClustering(appSettings.isStyleClustering());
            optimiserConfig.setEnabled(appSettings.isStrictValidation());
            // IDs are compacted only when the document is not editable.
            optimiserConfig.getOutput().setCompactIds(!yjDocument.isEditable());

            final List<Optimiser> optimisers = OptimiserFactory
                .createOptimisers(optimiserMode, runMode, optimiserConfig, enabledPostProcessingOptions,
                    this.metrics, this.yjDocument.getFeatureSet(), appSettings.isPreserveWhitespace(), this.conversionOptions, yjDocument.getBaseDirectory());

            for (final Optimiser optimiser : optimisers) {
                this.markStepStart();
                optimiser.open(this.yjDocument.getDocumentHandle());
                final long time = this.getStepElapsedTime();
                logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Time taken for optimizing using \"" + optimiser.getClass().getName() + "\" in milli seconds: " + time);
                this.metrics.setTime(MetricName.CONVERSION_OPTIMIZER.getValue() + "." + optimiser.getClass().getSimpleName(), time);
            }
        } catch (final CheckedLoggingException ex) {
            throw new CheckedLoggingException(ex.getLevel(), ex.getCategory(), ex, ex.getArgs());
        } finally {
            this.metrics.setTime(MetricName.CONVERSION_OPTIMIZER, epubTimer.elapsedMillis());
        }
    }

    /**
     * Builds the processing options from the app settings and reader settings, then processes the
     * document handle once. Images are skipped when the reader settings report none, or when the
     * app settings ask for it. The extra processing is enabled when there is font fallback,
     * vertical writing or ruby text. The duration is recorded in finally, so a failed validation
     * is timed too.
     */
    private void validateYjDocument() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        try {
            final ProcessingOptions options = new ProcessingOptions();

            options.setStripLinks(appSettings.isStrictValidation());
            options.setConvertFootnotes(appSettings.isConvertFootnotes());
            options.setPreserveStyles(appSettings.isOptimizationDisabled());
            options.setIncludeMetadata(appSettings.isIncludeMetadata());
            options.setKeepWhitespace(appSettings.isPreserveWhitespace());
            // Defaults apply only when the feature set already contains "ar-reflow-language",
            // which populateContentFeatures may have registered earlier.
            if (yjDocument.getFeatureSet().getFeatures().containsKey("ar-reflow-language")) {
                options.setUseDefaults(true);
            }
            boolean skipImagesValue = true;
            if (yjDocument.getReaderSettings().hasImages()) {
                skipImagesValue = false;
            }
            options.setSkipImages(skipImagesValue || appSettings.isSkipImages());
            if (yjDocument.getReaderSettings().hasFontFallback() ||
                    yjDocument.getReaderSettings().hasVerticalWriting() ||
                    yjDocument.getReaderSettings().hasRubyText()) {
                options.setEnabled(true);
            }
            final DocumentProcessor documentProcessor = DocumentProcessor.getInstance(options, this.conversionOptions);
            documentProcessor.processDocument(this.yjDocument.getDocumentHandle(), this.metrics);
        } catch (final CheckedLoggingException ex) {
            throw new CheckedLoggingException(ex.getLevel(),ex.getCategory(),ex,ex.getArgs());
        } finally {
            this.metrics.setTime(MetricName.VALIDATE_YJ_DOCUMENT, epubTimer.elapsedMillis());
        }
    }

    /**
     * Rasterises fixed regions and then converts the results in sequence. SVG nodes are converted,
     * content is updated, PDF nodes are converted, and finally the fixed-regions flag is set.
     * Every stage shares the generator's batch registry and the raster context. A checked error is
     * logged rather than rethrown, so the conversion continues without the later stages.
     */
    private void createFixedRegions() throws Exception {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        final File outputDir = new File(this.outputDir);
        // mkdirs returns false for an existing directory, so the error is logged only when the
        // directory still does not exist. Even then, the step goes on.
        if (!outputDir.mkdirs() && !outputDir.exists()) {
            LogUtil.log(MessageCode.YJ_ADAPTER_ERROR_INTERNAL, new String[] {"Unable to create directory " + outputDir});
        }

        RasterScriptReport conversionSettings = new RasterScriptReport();
        final CacheDirectory cacheDirectory = new CacheDirectory(this.tempDir, outputDir.getAbsolutePath());
        final DocumentModel document = this.yjDocument.getDocumentHandle();
        final ImageResourceFactory resourceFactory = this.yjDocument.getImageResourceFactory();
        final RasterContext rasterContext = new RasterContext(document, cacheDirectory, this.yjDocument.getEntries());
        rasterContext.setSettings(conversionSettings);
        rasterContext.setMetrics(this.metrics);

        final SvgRasterizer generator = new SvgRasterizer(rasterContext);
        final String bookLanguage = getBookLanguage();
        // isJapaneseBook is passed to the rasterizing visitor and also records a fallback metric.
        final boolean isJapaneseBook = LanguageGroups.isEmptyTagFour(bookLanguage);

        if (isJapaneseBook) {
            this.metrics.addValue(MetricName.RASTERIZER_FALLBACK_ENABLED_FOR_JP, 1.0);
            logger.info(MessageCode.YJ_RASTERIZER_INFO_JP_FALLBACK, "Rasterizer fallback enabled for Japanese book");
        }

        final RasterizingVisitor rasterizingVisitor = new RasterizingVisitor(rasterContext, generator, this.conversionOptions, this.appSettings.isRasterizerFallbackAllowed(), this.appSettings.isRasterizerCacheEnabled(), isJapaneseBook);
        try {
            rasterizingVisitor.rasterize();
            final SvgNodeConverter svgNodeConverter = new SvgNodeConverter(generator.getBatchRegistry(), rasterContext, resourceFactory);
            svgNodeConverter.convert();
            final ContentUpdater updater = new ContentUpdater(generator.getBatchRegistry(), rasterContext, resourceFactory);
            updater.update();

            final PdfNodeConverter pdfNodeConverter = new PdfNodeConverter(generator.getBatchRegistry(), rasterContext, resourceFactory);
            pdfNodeConverter.convert();

            this.updateFixedLayoutFlag(rasterContext,generator);
        } catch (final CheckedLoggingException ex) {
            // For JavaScript errors, the first argument is matched against two substrings to set
            // one of two specific metrics before the general log call.
            if (ex.getLevel() == MessageCode.YJRASTERIZER_ERROR_JAVASCRIPT_ERROR) {
                final String[] args = ex.getArgs();
                if (args != null && args.length > 0) {
                    if (args[0].contains("protocolTimeout")) {
                        this.metrics.setValue(MetricName.CHROMIUM_RASTERIZER_PROTOCOL_TIMEOUT, 1.0);
                    } else if (args[0].contains("getBoundingClientRect")) {
                        this.metrics.setValue(MetricName.CHROMIUM_RASTERIZER_RECT_ZERO, 1.0);
                    }
                }
            }
            LogUtil.log(ex.getLevel(),ex, ex.getArgs());
        } finally {
            this.metrics.setTime(MetricName.CREATE_FIXED_REGIONS, epubTimer.elapsedMillis());
        }
    }

    private void updateFixedLayoutFlag(final RasterContext rasterContext,final SvgRasterizer generator) {
        // PDF elements do not count as fixed regions
        final long count = generator.getBatchRegistry().getEngine().getRequests()
                .stream()
                .filter(e -> e.getJsRasterizerType() != RasterElementType.NODE_PDF)
                .count();

        // For example, three SVG requests and one PDF request give a count of 3. The flag is then
        // true only if the raster context reports fixed dimensions. A book with only PDF requests
        // never gets the flag.
        yjDocument.getContentFlags().setHasFixedRegions((count > 0) && rasterContext.isDimensionsFixed());
    }

	/**
	 * Skipped for fixed-layout books. The return comes before the try, so no duration is recorded
	 * then. The analyzer registers table features only when its priority is positive. Every
	 * logging exception is turned into a checked one, and an unchecked exception with a checked
	 * cause uses the cause's level, category and args.
	 */
	private void doTableSemanticAnalysis() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        if (yjDocument.getReaderSettings().isFixedLayout()) {
        	return;
        }
        final FlagHolder flagHolder = new FlagHolder();
        flagHolder.setEnabled(appSettings.isStrictValidation());
        RuleCheck ruleCheck;
		try {
			ruleCheck = new TableSemanticAnalyzer(this.yjDocument.getDocumentHandle(), this.conversionOptions);
			ruleCheck.check(flagHolder);
			if (ruleCheck.getPriority() > 0) {
				registerTableFeatures(ruleCheck);
			}
		} catch (CheckedLoggingException cle) {
			throw new CheckedLoggingException(cle.getLevel(), cle.getCategory(), cle, cle.getArgs());
		} catch (UncheckedLoggingException e) {
			CheckedLoggingException ple = e.getCheckedCause();
			if (ple != null) {
				throw new CheckedLoggingException(ple.getLevel(), ple.getCategory(), ple.getArgs());
			} else {
				throw new CheckedLoggingException(e.getLevel(), e.getCategory(), e.getArgs());
			}
		} finally {
            this.metrics.setTime(MetricName.DO_TABLE_SEMANTIC_ANALYSIS, epubTimer.elapsedMillis());
		}
	}

	/**
	 * Input tables are checked against versions 1, 2, 3 and 5. Output tables are checked against
	 * both viewer versions and versions 2, 3, 4, 5, 6, 8 and 11.
	 */
	private void registerTableFeatures(final RuleCheck ruleCheck) {
		applyTableFeatures(ruleCheck.getInputs(), new TableVersion[] {TableVersion.TABLE_V1,TableVersion.TABLE_V2,TableVersion.TABLE_V3,TableVersion.TABLE_V5});
		applyTableFeatures(ruleCheck.getOutputs(), new TableVersion[] {TableVersion.TABLE_VIEWER_V1,TableVersion.TABLE_VIEWER_V2,TableVersion.TABLE_V2,TableVersion.TABLE_V3,TableVersion.TABLE_V4,TableVersion.TABLE_V5,TableVersion.TABLE_V6,TableVersion.TABLE_V8,TableVersion.TABLE_V11});
	}

	/**
	 * For each version in turn, registers the feature once, at the source location of the first
	 * holder that carries that version. A set where several holders share a version therefore
	 * yields a single registration. The content enhancer flag is set if any registered version
	 * asks for it. An empty set registers nothing.
	 */
	private void applyTableFeatures(final Set<ItemHolder> set, final TableVersion[] tv) {
		FeatureRegistry fr = this.yjDocument.getFeatureSet();
		for (final TableVersion t : tv) {
			final ContentFeature cf = tableFeatureMap.get(t);
			for (final ItemHolder h : set) {
				 if (ContainerUtils.hasTableFeature(h, t)) {
					 Anchor s = SourceMap.getInstance().createSource(h, 0);
					 fr.register(cf.getName(), cf.getVersion(), s.resolve());
					 if (t.shouldRunContentEnhancer()) {
						 this.yjDocument.getContentFlags().setRunContentEnhancer(true);
					 }
					 break;
				 }
			}
		}
	}

	/**
	 * Skipped for fixed-layout books or when normalisation is disabled; no duration is recorded
	 * then. Two settings are inverted when copied: a fixed line height turns automatic line height
	 * off, and converting percentages turns keepPercent off. The visitor runs first, then its
	 * flags are copied to the document, and then its features are merged into the document's
	 * feature set.
	 */
	private void doUnitNormalization() throws CheckedLoggingException {
		final ElapsedTimer epubTimer = new ElapsedTimer();
		if (yjDocument.getReaderSettings().isFixedLayout() || this.appSettings.isUnitNormalizationDisabled()) {
			return;
		}

		final UnitNormalizerConfig nc = new UnitNormalizerConfig(this.appSettings.isPreserveWhitespace());
		nc.setRelativeFontSize(true);
		nc.setPercentOfParent(this.appSettings.isLineHeightRelativized());
		nc.setLineHeightAuto(!this.appSettings.isFixedLineHeight());
		nc.setNormalizeMargins(this.appSettings.isNormalizeMargins());
		nc.setKeepPercent(!this.appSettings.isConvertPercentages());
		nc.setStrictMode(this.appSettings.isStrictValidation());
		try {
			NormalizingVisitor visitor = new NormalizingVisitor(this.yjDocument.getDocumentHandle(), nc,
				 this.conversionOptions);
			visitor.describeCacheSizes();
			copyNormalizationFlags(visitor);
			mergeNormalizationResult(visitor);			
		} catch (UncheckedLoggingException ule) {
			throw new CheckedLoggingException(ule.getLevel(), ule.getCategory(), ule, ule.getArgs());
		} finally {
			this.metrics.setTime(MetricName.DO_UNIT_NORMALIZATION, epubTimer.elapsedMillis());
		}
	}

	/**
	 * Installs a table style visitor on the document. Its toggle is enabled only in strict
	 * validation.
	 */
	private void doPostStyleOptimization() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        final StyleToggle toggle = new StyleToggle();
        toggle.setEnabled(appSettings.isStrictValidation());
        new TableStyleVisitor(this.yjDocument.getDocumentHandle(), toggle, this.conversionOptions).install();
        this.metrics.setTime(MetricName.DO_POST_STYLE_OPTIMIZATION, epubTimer.elapsedMillis());
	}

	/**
	 * Merges the features gathered during normalisation into the document's feature set, so
	 * setContentCapabilities later sees them.
	 */
	private void mergeNormalizationResult(final NormalizingVisitor visitor) {
		FeatureRegistry result = visitor.getMetrics().getCache();
		yjDocument.getFeatureSet().mergeFrom(result);
	}

	/**
	 * Writes every normalisation flag once per HTML flow, so a document with no flows gets no
	 * flags. The horizontal-properties flag is ORed with the flow's own relativized flag whenever
	 * the flow is non-null. For example, a visitor value of false and a flow value of true writes
	 * true. Each later flow writes the flag again.
	 */
	private void copyNormalizationFlags(final NormalizingVisitor visitor) {
		for (final AnalyzerResult flow : yjDocument.getHtmlFlows()) {
			for (final Map.Entry entry : visitor.getMetrics().getFlags().entrySet()) {
				if (flow != null && entry.getKey() == MetricName.IS_HORIZONTAL_PROPERTIES_FIXED){
					yjDocument.putFlag(((MetricName) entry.getKey()).getValue(), ((Boolean) entry.getValue()).booleanValue() || flow.isHorizontalPropertyRelativizedFlag(), true);
					continue;
				}
				yjDocument.putFlag(((MetricName) entry.getKey()).getValue(), ((Boolean) entry.getValue()).booleanValue(), true);
			}
		}
	}

	/**
	 * Disabled detection returns before any metric is written. PUBLISHER_NOTES uses the step
	 * timer, which was last reset by runOptimizers (or at the start of the run if no optimiser
	 * ran). It therefore measures more than the detector alone.
	 */
	private void detectPublisherNotes() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        if (!this.appSettings.isPublisherNotesDetectionEnabled()) {
        	return;
        }
        final PublisherNotesDetector publisherNotesDetector = new PublisherNotesDetector(this.yjDocument.getDocumentHandle());
        publisherNotesDetector.execute();
        this.metrics.setTime(MetricName.DETECT_AND_INJECT_FOOTNOTES, epubTimer.elapsedMillis());
        final long time = this.getStepElapsedTime();
        logger.info(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, "Time taken for PublisherNotesDetection in milli seconds: " + time);
        this.metrics.setTime(MetricName.PUBLISHER_NOTES, time);
	}

	/**
	 * For each internal-position anchor, looks up the last link recorded for its container. It
	 * then points the anchor at that text holder and offset, so it no longer targets the
	 * container. Anchors whose container has no recorded link stay unchanged.
	 */
	private void resolveInternalPositions() {
		for (final com.amazon.document.model.anchor.Anchor anchor : this.yjDocument.getDocumentHandle().getAnchors()) {
			if (anchor.getPosition() == LinkType.INTERNAL_POSITION) {
				final InternalAnchor ia = (InternalAnchor) anchor;
				final Container2 container = ia.getContainer();
				// The pair holds the text holder first and the integer offset second. The casts
				// below depend on that layout.
				final Pair element = this.yjDocument.getRenderContext().getContainerLinks().findLastLink(container);
				if (element == null) {
					continue;
				}
				ia.setContainerAt((TextHolder) element.getFirst(), ((Integer) element.getSecond()).intValue());
			}
		}
	}

	/**
	 * Fixed-layout books need the fixed-layout removal setting and reflowable books need the
	 * general one; without the matching setting, the step returns without timing. An unchecked
	 * error from the remover is logged and the conversion continues.
	 */
	private void removeDualCover() throws CheckedLoggingException {
		final ElapsedTimer epubTimer = new ElapsedTimer();
		if (yjDocument.getReaderSettings().isFixedLayout() && !this.appSettings.isDualCoverRemovalForFixedLayout()) {
			return;
		}
		if (!yjDocument.getReaderSettings().isFixedLayout() && !this.appSettings.isDualCoverRemovalEnabled()) {
			return;
		}
		final DualCoverRemover remover = createDualCoverHandler();
		// -1 means no cover index was configured, so the remover keeps its own default.
		if (this.appSettings.getCoverIndex() != -1) {
			remover.setCoverIndex(this.appSettings.getCoverIndex());
		}
		try {
			remover.removeDuplicateCovers();
		} catch (final UncheckedLoggingException e) {
			LogUtil.log(e.getLevel(), e.getArgs());
		} finally {
            this.metrics.setTime(MetricName.REMOVE_DUAL_COVER, epubTimer.elapsedMillis());
		}
	}

	/**
	 * Protected so subclasses can supply a different remover; removeDualCover always gets its
	 * remover from here.
	 */
	protected DualCoverRemover createDualCoverHandler() {
		return new DualCoverRemover(this.yjDocument.getBaseDirectory(), this.tempDir, this.yjDocument.getDocumentHandle(), this.conversionOptions, this.appSettings.isStrictValidation());
	}

	/**
	 * Skipped for fixed-layout books. It builds the fixup list from settings that are not
	 * disabled, in this order: font family, line height, font color, color, then fallback list.
	 * When auto contrast is on, the font color fixup is replaced by setting the document's
	 * auto-contrast property to "all". The fallback-list fixup depends only on font fallback, not
	 * on any disable flag.
	 */
	private void doStyleFixup() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        if (this.yjDocument.getReaderSettings().isFixedLayout()) {
        	return;
        }
        final List<FixupType> styleFixups = new ArrayList<FixupType>();
        if (!this.appSettings.isFontFamilyFixupDisabled()) {
        	styleFixups.add(FixupType.FONT_FAMILY_FIXUP);
        }
        if (!this.appSettings.isLineHeightFixupDisabled()) {
        	styleFixups.add(FixupType.LINE_HEIGHT_FIXUP);
        }
        if (!this.appSettings.isFontColorFixupDisabled()) {
        if (this.yjDocument.getReaderSettings().isAutoContrastEnabled()) {
            final PropertyValue2 autoValue = this.yjDocument.getValueFactory().createStringValue("all");
            this.yjDocument.getDocumentHandle().getProperties().setProperty(PropertyKey.AUTO_CONTRAST, autoValue);
        } else {
            styleFixups.add(FixupType.FONT_COLOR_FIXUP);
        }
        }
        if (!this.appSettings.isColorFixupDisabled()) {
        	styleFixups.add(FixupType.COLOR_FIXUP);
        }
        if (this.yjDocument.getReaderSettings().hasFontFallback()) {
            styleFixups.add(FixupType.FONT_FAMILY_FALLBACK_LIST_FIXUP);
        }
        runReaderControlFixups(styleFixups);
        this.metrics.setTime(MetricName.DO_STYLE_FIXUP, epubTimer.elapsedMillis());
	}

	/**
	 * The list comes from FixupBuilder, using the reader and app settings. It runs after unit
	 * normalisation, so these fixups see the normalised values.
	 */
	private void doPostNormalizationFixup() throws CheckedLoggingException {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        runReaderControlFixups(FixupBuilder.build(this.yjDocument.getReaderSettings(), this.appSettings));
		this.metrics.setTime(MetricName.DO_POST_NORMALIZATION_FIXUP, epubTimer.elapsedMillis());
	}

    /**
     * An empty list returns before any fixer is built. The fixer is created once from the app
     * settings unless one was injected, and the same fixer serves later calls. Unchecked fixup
     * errors are only logged. Any other exception is logged with its stack trace and replaced by a
     * generic internal error, which ends the conversion.
     */
    private void runReaderControlFixups(final List<FixupType> styleFixups) throws CheckedLoggingException, UncheckedLoggingException {
        if (styleFixups.size() <= 0) {
            return;
        }

        if (this.readerControlFixer == null) {
            FixerState fs = new FixerState();
            fs.setEnabled(this.appSettings.isFixerEnabled());
            fs.setDirty(this.appSettings.isFixerDirty());
            fs.setLocked(this.appSettings.isStrictValidation());
            fs.setInitialized(this.appSettings.isFixerInitialized());
            this.readerControlFixer = new StyleFixer(this.yjDocument.getDocumentHandle(), fs, this.metrics, this.conversionOptions);
        }

        try {
            this.readerControlFixer.applyFixups(styleFixups);
        } catch (final UncheckedLoggingException e) {
            logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Reader control fixer failure : " + e.getLevel() + "\n" + ConversionUtils.stackTraceToString(e));
            LogUtil.log(e.getLevel(), e.getCategory(), e.getArgs());
        } catch (final Exception e2) {
            logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "stack trace of save document failure\n" + ConversionUtils.stackTraceToString(e2));
            logger.error(MessageCode.YJ_ADAPTER_EXCEPTION_DETAILS, e2.getClass().getSimpleName(), ConversionUtils.getAmazonStackFrame(e2));
            throw new CheckedLoggingException(MessageCode.YJ_ADAPTER_ERROR_INTERNAL);
        }
    }

    /**
     * Resets the step timer so the save time covers only setTitle and convertBook. The per-call
     * timings gathered by TimingTracker are then copied into the metrics.
     */
    private void writeYjDocument() throws CheckedLoggingException {
        this.markStepStart();
        this.yjDocument.setTitle(this.srcIdInfoPath);
        this.yjDocument.convertBook();
        final long time = this.getStepElapsedTime();
        TimingTracker.getInstance().reportTo(this.metrics);
        logger.info(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, "Time taken for save document in SDK in milli seconds: " + time);
        this.metrics.setTime(MetricName.SAVE_DOC, time);
    }

    /**
     * Records the CMX flag as 1 or 0, copies every document timestamp as a metric value, and files
     * the cleanup metrics under their categories. It then records the total conversion time under
     * a general name, plus one rasterizer-specific name in plain and per-platform forms. In the
     * fallback branch it also records the total minus the preprocessing time. For example, 9000 ms
     * minus 2500 ms is 6500 ms; with no recorded preprocessing time, the two values are equal.
     */
    private void reportConversionMetrics() {
        final ElapsedTimer epubTimer = new ElapsedTimer();
        this.metrics.setValue(MetricName.IS_CMX_BOOK, (double) (this.yjDocument.getReaderSettings().isCmxBook() ? 1 : 0));

        for (final Map.Entry<String, Long> cb : yjDocument.getTimestamps().entrySet()) {
            this.metrics.setValue(cb.getKey(), (double) cb.getValue().longValue());
        }
        for (final Map.Entry<MetricName, MetricCategory> categoryEntry : cleanupStateMetrics.entrySet()) {
            this.metrics.recordCategory(categoryEntry.getKey(), categoryEntry.getValue());
        }
        this.metrics.setTime(MetricName.PROFILE_END_CONVERSION_LOGS_AND_METRICS, epubTimer.elapsedMillis());

        // Measured from markConversionStart, so it includes every step up to this one.
        final long completeConversionTime = getConversionElapsedTime();
        logger.info(MessageCode.YJ_ADAPTER_INFO_PROFILE_INFO, "Time taken for entire conversion in milli seconds: " + completeConversionTime);
        this.metrics.setTime(MetricName.CONVERSION, completeConversionTime);

        if (this.appSettings.isChromiumRasterizer()) {
            this.metrics.setTime(MetricName.CONVERSION_CHROMIUM, completeConversionTime);
            this.metrics.setTime(MetricName.CONVERSION_CHROMIUM + "_" + logger.getContext().getPlatform(), completeConversionTime);
        } else if (!this.appSettings.isChromiumFallback()) {
            this.metrics.setTime(MetricName.CONVERSION_PHANTOMJS, completeConversionTime);
            this.metrics.setTime(MetricName.CONVERSION_PHANTOMJS + "_" + logger.getContext().getPlatform(), completeConversionTime);
        } else {
            this.metrics.setTime(MetricName.CONVERSION_FALLBACK_WITH_CHROMIUM, completeConversionTime);
            this.metrics.setTime(MetricName.CONVERSION_FALLBACK_WITH_CHROMIUM + "_" + logger.getContext().getPlatform(), completeConversionTime);
            long completeConversionTimeWithoutAggregating = completeConversionTime - getChromiumPreprocessingTime();
            this.metrics.setTime(MetricName.CONVERSION_FALLBACK_WITHOUT_CHROMIUM, completeConversionTimeWithoutAggregating);
            this.metrics.setTime(MetricName.CONVERSION_FALLBACK_WITHOUT_CHROMIUM + "_" + logger.getContext().getPlatform(), completeConversionTimeWithoutAggregating);
        }
    }

    /**
     * Static, so any converter or helper can apply reader settings to a document. Direction and
     * writing mode are stored as string properties on the document. The writing mode here is the
     * YJ constants enum, not the document-model WritingMode imported above.
     */
    public static void setDirectionAndWritingMode(final ConversionContext document, final ReaderSettings readerSettings) {
        final Direction direction = readerSettings.getDirection();
        final PropertyValue2 dir = document.getValueFactory().createStringValue(direction.getValueAsString());
        document.getDocumentHandle().getProperties().setProperty(PropertyKey.DIRECTION, dir);

        final com.amazon.yj.constants.enums.WritingMode writingMode = readerSettings.getLayoutDirection();
        final PropertyValue2 layoutDirection = document.getValueFactory().createStringValue(writingMode.getValueAsString());
        document.getDocumentHandle().getProperties().setProperty(PropertyKey.WRITING_MODE, layoutDirection);
    }

    /**
     * Called right after loadContent, so it sees the reader settings that the subclass filled in.
     */
    protected void applyDirectionSettings() {
        setDirectionAndWritingMode(this.yjDocument, this.yjDocument.getReaderSettings());
    }

    public final ConversionContext getYjDocument() {
        return this.yjDocument;
    }

    private void markConversionStart() {
        this.conversionStartTime = System.currentTimeMillis();
    }

    private long getConversionElapsedTime() {
        return System.currentTimeMillis() - this.conversionStartTime;
    }

    private void markStepStart() {
        this.stepStartTime = System.currentTimeMillis();
    }

    private long getStepElapsedTime() {
        return System.currentTimeMillis() - this.stepStartTime;
    }

    /**
     * Writes cover fixup info only when a cover was found and it has an image container; otherwise
     * nothing is written.
     */
    private void applyEpubLayoutHints() throws CheckedLoggingException {
        final DocumentModel m = this.yjDocument.getDocumentHandle();
        final CoverInfo cInfo = CoverExtractor.extract(m, this.yjDocument.getBaseDirectory());
        if (cInfo == null || cInfo.getImageContainer() == null) {
            return;
        }
        new FixupInfoWriter(this.yjDocument, cInfo.getImageContainer()).applyCoverFixupInfo();
    }

    /**
     * Builds the dotted path "<adapter prefix>.<fallback preprocessing time>.<time>" and reads the
     * recorded time. A missing value, or any error while reading it, gives 0, so the subtraction
     * in reportConversionMetrics leaves the total unchanged.
     */
    private long getChromiumPreprocessingTime() {
        try {
            String metricPath = MetricName.ADAPTER_METRICS_PREFIX.getValue() +
                                "." +
                                MetricName.CHROMIUM_PREPROCESSING_TIME_DURING_FALLBACK.getValue() +
                                "." +
                                MetricName.TIME.getValue();

            Long value = this.metrics.getTime(metricPath);
            return value != null ? value.longValue() : 0L;
        } catch (Exception e) {
            logger.info(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Unable to retrieve Chromium preprocessing time from metrics: " + e.getMessage());
            return 0L;
        }
    }

    /**
     * Takes a copy of the recorded log messages and evaluates the force-failure condition from the
     * app settings and whether page dimensions were specified. It then hands these and the
     * fixed-layout flag to enforceForceFailure. A checked error from that call reaches
     * getContentWithOption and fails the conversion after validation.
     */
    private void applyLayoutOptions() throws CheckedLoggingException {
        final Boolean isFixedLayout = this.yjDocument.getReaderSettings().isFixedLayout();
        final List loggerIds = new ArrayList<>();
        loggerIds.addAll(logger.getRecorder().getMessages());
        boolean pageDimensionsSet = ForceFailureCheck.evaluateCondition(this.appSettings.isForceFailure(), this.appSettings.isForceFailureOnErrors(), this.yjDocument.getReaderSettings().isPageDimensionsSpecified());
        ForceFailureCheck.enforceForceFailure(isFixedLayout, loggerIds, Boolean.valueOf(pageDimensionsSet));
    }

    /**
     * The values are bit indexes in addDictionaryFeature. LAST is not a script: it sizes the
     * BitSet, and LAST - 1 is the index where the backward search starts.
     */
    public enum ScriptType {
        INDIC(1), ARABIC(2), LAST(3);

        private final int val;

        ScriptType(final int integer) {
            this.val = integer;
        }

        public int getValue() {
            return this.val;
        }
    }
}
