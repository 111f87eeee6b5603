/*
 * Holds the switches and a few text, list and enum values that steer a reflow conversion, as a
 * mutable bean with no validation or synchronization. Apart from setConfigTypeByName, which looks
 * a name up, each setter stores its argument. Each getter returns a field or a simple expression
 * of one. Many flags are reachable through two or three differently named methods (is/get,
 * set/update, get/fetch) that share one field, so a write through any of them is seen by all. Font
 * size, line height and style clustering each have two separate fields, an Option one and a flag
 * one, with different defaults.
 */
package com.amazon.adapter.common.app;

import com.amazon.document.model.enums.BetaFeature;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.StringConstants.PublisherType;

import annotations.Accessor;

import java.util.ArrayList;
import java.util.List;

public class ReflowSettings {
  /**
   * The protected fields can be read and written directly by subclasses and by classes in this
   * package, bypassing the accessors below.
   */
  protected boolean relativeEnabled;
  /**
   * fontSizeRelativized and lineHeightRelativized back only the Option accessors and start false.
   * They are distinct from fontSizeRelativizedFlag and lineHeightRelativizedFlag, which back
   * isFontSizeRelativized and isLineHeightRelativized and start true.
   */
  protected boolean fontSizeRelativized = false;
  protected boolean lineHeightRelativized = false;
  /**
   * Stored on its own: no relativization getter here ORs it in, so setting it turns none of them
   * on.
   */
  private boolean completeRelativized = false;
  private boolean textIndentRelativized = false;
  /**
   * Backs isStyleClusteringOption and getStyleClusteringOption, whereas isStyleClustering and
   * getStyleClustering read styleClusteringFlag. Both start false.
   */
  protected boolean styleClustering = false;
  protected boolean semanticAnalysis = false;
  protected boolean defaultStyleTemplate = false;
  /**
   * Starts false here, while the ConversionConfig flag of the same name starts true, so the two
   * objects disagree until a value is copied across.
   */
  protected boolean failForNonValidatedStyles = false;
  private boolean marginRelativized = false;
  protected boolean fixedLayoutMode = false;
  protected boolean failForKpr = false;
  /**
   * Null until setPageLabel stores a value; getPageLabel returns it as given.
   */
  protected String pageLabel = null;
  private boolean preserveWhitespace = false;
  private boolean mergeAdjacentSpans = false;
  private boolean putCompletedAtCompletedSection = false;
  private boolean disableBlacklistTags = false;
  private boolean includeTagNameInTagInfo = false;
  /**
   * generateNavigation, resolveLinks and allowBlankRenderIntentToFeatureValuesConversion start
   * true, so a fresh instance reports them on until a setter clears them.
   */
  private boolean generateNavigation = true;
  private boolean generateDebugStrings = false;
  private boolean includeHiddenContent = false;
  private boolean collapseEmptyBlocks = false;
  private boolean resolveLinks = true;
  private boolean inlineImages = false;
  private boolean keepOriginalIds = false;
  private boolean normalizeUnicode = false;
  private boolean splitLargeSections = false;
  private boolean allowBlankRenderIntentToFeatureValuesConversion = true;
  /**
   * These two start true while their Option counterparts start false. On a fresh instance
   * isFontSizeRelativized is therefore true and isFontSizeRelativizedOption is false.
   */
  private boolean lineHeightRelativizedFlag = true;
  private boolean fontSizeRelativizedFlag = true;
  private boolean styleClusteringFlag = false;
  private boolean detectTables = false;
  /**
   * Has no initializer; the constructor sets it false through setDetectLists.
   */
  private boolean detectLists;
  private boolean detectHeadings = false;
  private boolean detectFootnotes = false;
  /**
   * Starts true, so hyphenation is reported on until setApplyHyphenation(false).
   */
  private boolean applyHyphenation = true;
  private boolean preserveLineBreaks;
  private boolean mergeParagraphs;
  private boolean flattenTables;
  private boolean appendableSection;
  /**
   * Starts at -1 until setVersion stores a value.
   */
  private int version = -1;
  private boolean flagEnabled;
  private boolean detectSidebars = false;
  private boolean computeSpotReadingGuide = false;
  private boolean detectCaptions = false;
  /**
   * Stored as a negative: isDropCapsEnabled inverts it, while getDropCapsDisabled returns it as
   * stored.
   */
  private boolean dropCapsDisabled = false;
  private boolean detectPoetry = false;
  private boolean detectTextBoxes;
  private boolean detectRegions;
  private boolean detectColumns;
  private boolean detectReadingOrder;
  private boolean detectPageNumbers = false;
  private boolean detectHeaders = false;
  private boolean detectFooters = false;
  /**
   * Starts true here, separate from the ConversionConfig field of the same name, which starts
   * false.
   */
  private boolean keepEmptyParagraphs = true;
  private String title = null;
  private boolean divsAsBirds;
  /**
   * Null until setRenderLayout, so readers of getRenderLayout must allow for null.
   */
  private RenderLayout renderLayout = null;
  private String sourceFormat = null;
  /**
   * Defaults to LogLevel.DEBUG and is independent of consoleVerbosity, which starts null and
   * drives getConsoleVerbosity.
   */
  private LogLevel logLevel = LogLevel.DEBUG;
  private boolean includeOriginStyles = false;
  private boolean includeOriginHtml = false;
  private boolean includeOriginInfo = false;
  /**
   * Starts true, so isValidateOutput and getValidateOutput both report true on a fresh instance.
   */
  private boolean validateOutput = true;
  private boolean reflowActive;
  private String contentLanguage;
  private String contentDirection;
  private boolean imageScanEnabled = false;
  private boolean textScanEnabled = false;
  private boolean autoScanEnabled = false;
  private boolean snapScanEnabled = false;
  private boolean panelViewEnabled = false;
  private boolean guidedViewEnabled = false;
  private boolean spreadViewEnabled = false;
  private boolean fitWidthEnabled = false;
  /**
   * Each instance starts with its own empty ArrayList. getBookmarks hands out this same list, so
   * additions through it show up here. setBookmarks replaces it with the caller's reference, null
   * included.
   */
  private List<BetaFeature> bookmarks = new ArrayList<BetaFeature>();
  private String bookTitle;
  /**
   * Starts as an empty string, so getBookAuthor returns non-null on a fresh instance, whereas
   * getBookTitle returns null until set.
   */
  private String bookAuthor = "";
  /**
   * PublisherType.Default until setConfigType or a successful setConfigTypeByName replaces it.
   */
  private PublisherType configType = PublisherType.Default;
  private boolean quantizedScanStartScrollAmount;
  private boolean bionicModeEnabled;
  private boolean reverseScanEnabled;
  private boolean zoomInModeEnabled;
  private boolean whitePageScanEnabled;
  private boolean hardParagraphBreakEnabled;
  private boolean zoomOutScaleSnapping;
  private boolean fastZoomOutEnabled = false;
  private String consoleTag;
  /**
   * Starts at -1 and is returned unchanged by getCoverIndex.
   */
  private int coverIndex = -1;
  private String creatorVersion;
  private String fileCreator;
  private String logFileName;
  private String metadataCover;
  private String renditionConfig;
  private boolean allowLineBreak;
  private boolean allowOverflow;
  private boolean am;
  private boolean chromiumFallback;
  private boolean chromiumPreprocessorEnabled;
  private boolean chromiumRasterizer;
  private boolean colorFixupDisabled;
  private boolean compressImages;
  private boolean convertFootnotes;
  private boolean convertPercentages;
  private boolean debugMode;
  private boolean dualCoverRemovalEnabled;
  private boolean dualCoverRemovalForFixedLayout;
  private boolean epubToPdf;
  private boolean errorMetricsEnabled;
  /**
   * exportEnabled, pageNumberingEnabled, reflowEnabled and textAllowed start true; boolean fields
   * declared without an initializer start false.
   */
  private boolean exportEnabled = true;
  private boolean exportOnly;
  private boolean failForArabic;
  private boolean failForChinese;
  private boolean fixedLayoutOnly;
  private boolean fixedLineHeight;
  private boolean fixerDirty;
  private boolean fixerEnabled;
  private boolean fixerInitialized;
  private boolean flagR2;
  private boolean fontColorFixupDisabled;
  private boolean fontFamilyFixupDisabled;
  private boolean fontSizeFixupDisabled;
  private boolean forceConversion;
  private boolean forceFailure;
  private boolean forceFailureOnErrors;
  private boolean fragmentationEnabled;
  private boolean handleOffset;
  private boolean headingsNavigationEnabled;
  private boolean ignoreErrors;
  private boolean includeMetadata;
  private boolean keepOutput;
  private boolean kindleDeviceFormat;
  private boolean lineHeightFixupDisabled;
  private boolean marginFixupEnabled;
  private boolean mathMLEnabled;
  private boolean mathSpeechEnabled;
  private boolean mathSupported;
  private boolean mediaFallbackEnabled;
  private boolean normalizeMargins;
  private boolean optimizationDisabled;
  private boolean pageNumberingEnabled = true;
  private boolean pdfBacked;
  private boolean phantomJsFallbackEnabled;
  private boolean preprocessingDisabled;
  private boolean printPageModelMap;
  private boolean publisherNotesDetectionEnabled;
  private boolean rasterizerCacheEnabled;
  private boolean rasterizerFallbackAllowed;
  private boolean reflowEnabled = true;
  private boolean relativizeMarginsAndPadding;
  private boolean renditionEnabled;
  private boolean richMediaSupported;
  private boolean skipImages;
  private boolean skipKeepTogetherBreakInside;
  private boolean specialFormat;
  private boolean srlEnabled;
  private boolean srlLandmarkEnabled;
  private boolean textAllowed = true;
  private boolean textOnly;
  private boolean traceMode;
  private boolean unitNormalizationDisabled;
  private boolean useRelease42;
  private boolean verticalRtlEnabled;
  private boolean videoProbingEnabled;
  private boolean preprocessing;
  private boolean accessibilityCheck;
  private boolean addToManifest;
  private boolean analyzeFonts;
  private boolean autoCrop;
  private boolean blendSpanCr;
  /**
   * Starts true; setContinueOnFailure is the accessor that writes it.
   */
  private boolean continueOnFailure = true;
  private boolean convertToRelativeBlockImageUnits;
  private boolean convertToRelativeInlineImageUnits;
  private boolean disableTmps;
  private boolean domEscaping;
  private boolean dryRun;
  private boolean dumpDom;
  private boolean dumpEvents;
  private boolean dumpFeatures;
  private boolean dumpFonts;
  private boolean dumpGlyphs;
  private boolean dumpGraph;
  private boolean dumpHierarchy;
  private boolean dumpHyphenation;
  private boolean dumpJoins;
  private boolean dumpJson;
  private boolean dumpKeys;
  private boolean dumpLayout;
  private boolean dumpLinks;
  private boolean dumpMarkers;
  private boolean dumpMetadata;
  private boolean dumpNavigation;
  private boolean dumpStyles;
  private boolean dynamicFileUpdate;
  private boolean elementNestingAnalysis;
  private boolean enable13r;
  private boolean escapeWhiteSpaceSequence;
  private boolean extremeXmlEscaping;
  private boolean horizontalStyleCleanup;
  private boolean horizontalStyleFixup;
  private boolean horizontalStyleUnitConversion;
  private boolean ignoreCleanMode;
  private boolean ignoreXmlSpaces;
  private String imageAnchorPosition;
  private boolean imageOptimization;
  private String inputDomPath;
  private boolean legacyMode;
  private boolean lenientParsing;
  private boolean listConversion;
  private String logDirectory;
  private boolean noAnchoredMirrors;
  private boolean outlineMode;
  private boolean preserveIds;
  private boolean previewMode;
  private boolean printContainerData;
  private boolean printContainerMap;
  private boolean printRegionMap;
  private boolean printResourceData;
  private boolean quickMode;
  private boolean rocEnabled;
  private boolean skipLayoutAnalysis;
  private boolean spacingNormalization;
  private String styleSheetPath;
  private boolean svdEnabled;
  private boolean tableConversion;
  private boolean textContrastOff;
  private boolean validateHtml;
  private boolean validateHtmlAgainstDtd;
  private boolean verticalStyleFixup;
  private boolean sourceNavigation;
  /**
   * Null means no console level was asked for, and getConsoleVerbosity then returns false.
   */
  private LogLevel consoleVerbosity = null;
  private boolean cover;
  private boolean strictValidation;
  private boolean expandable;
  private boolean linkBasedHeuristics;

  /**
   * Both setters store false, the value these fields already hold. Because they are overridable
   * public methods, a subclass override of either runs here, before that subclass's own field
   * initializers.
   */
  public ReflowSettings() {
    setFlagEnabled(false);
    setDetectLists(false);
  }

  /**
   * Returns false without change for null or empty input. Otherwise it compares the name, ignoring
   * case, with each PublisherType's toString in declaration order and stores the first match. With
   * no match configType keeps its previous value and the method returns false, so callers must
   * check the result.
   */
  public boolean setConfigTypeByName(String argType) {
    if (argType == null || argType.isEmpty()) {
      return false;
    }
    for (PublisherType publisherType : PublisherType.values()) {
      if (!publisherType.toString().equalsIgnoreCase(argType)) {
        continue;
      }
      configType = publisherType;
      return true;
    }
    return false;
  }

  public void setReflowActive(boolean argReflowActive) {
    reflowActive = argReflowActive;
  }

  public boolean isReflowActive() {
    return reflowActive;
  }

  public boolean isRelativeEnabled() {
    return relativeEnabled;
  }

  public void setRelativeEnabled(boolean argRelative) {
    relativeEnabled = argRelative;
  }

  /**
   * Reads lineHeightRelativizedFlag, not lineHeightRelativized; the Option accessors reach the
   * other field.
   */
  public boolean isLineHeightRelativized() {
    return lineHeightRelativizedFlag;
  }

  public void setLineHeightRelativized(boolean argLineHeightRelativized) {
    lineHeightRelativizedFlag = argLineHeightRelativized;
  }

  /**
   * Reads fontSizeRelativizedFlag, which starts true; setFontSizeRelativizedOption does not change
   * this result.
   */
  public boolean isFontSizeRelativized() {
    return fontSizeRelativizedFlag;
  }

  public void setFontSizeRelativized(boolean argFontSizeRelativized) {
    fontSizeRelativizedFlag = argFontSizeRelativized;
  }

  /**
   * Reads styleClusteringFlag; setStyleClusteringOption writes a different field and does not
   * change this result.
   */
  public boolean isStyleClustering() {
    return styleClusteringFlag;
  }

  public void setStyleClustering(boolean b) {
    styleClusteringFlag = b;
  }

  public void setCollapseEmptyBlocks(boolean b) {
    collapseEmptyBlocks = b;
  }

  /**
   * Writes the protected Option field only; isFontSizeRelativized keeps returning the flag field.
   */
  public void setFontSizeRelativizedOption(boolean b) {
    fontSizeRelativized = b;
  }

  public boolean isFontSizeRelativizedOption() {
    return fontSizeRelativized;
  }

  public void setLineHeightRelativizedOption(boolean b) {
    lineHeightRelativized = b;
  }

  public boolean isLineHeightRelativizedOption() {
    return lineHeightRelativized;
  }

  /**
   * Stores the flag only; unlike ConversionConfig, isFontSizeRelativized, isLineHeightRelativized,
   * isMarginRelativized and isTextIndentRelativized each return their own field regardless of this
   * one.
   */
  public void setCompleteRelativized(boolean b) {
    completeRelativized = b;
  }

  public boolean isCompleteRelativized() {
    return completeRelativized;
  }

  /**
   * Writes the protected styleClustering field; isStyleClustering still reads styleClusteringFlag.
   */
  public void setStyleClusteringOption(boolean b) {
    styleClustering = b;
  }

  public boolean isStyleClusteringOption() {
    return styleClustering;
  }

  public boolean isSemanticAnalysis() {
    return semanticAnalysis;
  }

  public void setSemanticAnalysis(boolean b) {
    semanticAnalysis = b;
  }

  public void setDefaultStyleTemplate(boolean b) {
    defaultStyleTemplate = b;
  }

  public boolean isDefaultStyleTemplate() {
    return defaultStyleTemplate;
  }

  public void setPageLabel(String argPageLabel) {
    pageLabel = argPageLabel;
  }

  public String getPageLabel() {
    return pageLabel;
  }

  /**
   * Also reachable as getFailForNonValidatedStyles; both read the same protected field.
   */
  public void setFailForNonValidatedStyles(boolean b) {
    failForNonValidatedStyles = b;
  }

  public boolean isFailForNonValidatedStyles() {
    return failForNonValidatedStyles;
  }

  public void setMarginRelativized(boolean b) {
    marginRelativized = b;
  }

  public boolean isMarginRelativized() {
    return marginRelativized;
  }

  public void setFixedLayoutMode(boolean b) {
    fixedLayoutMode = b;
  }

  public boolean isFixedLayoutMode() {
    return fixedLayoutMode;
  }

  public void setPutCompletedAtCompletedSection(boolean b) {
    putCompletedAtCompletedSection = b;
  }

  /**
   * updateFailForKpr writes the same field, so whichever of the two runs last decides isFailForKpr
   * and getFailForKpr.
   */
  public void setFailForKpr(boolean argFailForKpr) {
    failForKpr = argFailForKpr;
  }

  public boolean isFailForKpr() {
    return failForKpr;
  }

  public boolean isPutCompletedAtCompletedSection() {
    return putCompletedAtCompletedSection;
  }

  public boolean isDisableBlacklistTags() {
    return disableBlacklistTags;
  }

  public boolean isGenerateDebugStrings() {
    return generateDebugStrings;
  }

  public boolean isIncludeHiddenContent() {
    return includeHiddenContent;
  }

  public void setDisableBlacklistTags(boolean b) {
    disableBlacklistTags = b;
  }

  public void setGenerateDebugStrings(boolean b) {
    generateDebugStrings = b;
  }

  public void setIncludeHiddenContent(boolean b) {
    includeHiddenContent = b;
  }

  public void setIncludeTagNameInTagInfo(boolean b) {
    includeTagNameInTagInfo = b;
  }

  public boolean isIncludeTagNameInTagInfo() {
    return includeTagNameInTagInfo;
  }

  public void setPreserveWhitespace(boolean b) {
    preserveWhitespace = b;
  }

  public void setMergeAdjacentSpans(boolean b) {
    mergeAdjacentSpans = b;
  }

  public boolean isMergeAdjacentSpans() {
    return mergeAdjacentSpans;
  }

  public boolean isPreserveWhitespace() {
    return preserveWhitespace;
  }

  /**
   * Clearing this flips the true default; getGenerateNavigation reads the same field.
   */
  public void setGenerateNavigation(boolean b) {
    generateNavigation = b;
  }

  public boolean isGenerateNavigation() {
    return generateNavigation;
  }

  public void setResolveLinks(boolean b) {
    resolveLinks = b;
  }

  public boolean isResolveLinks() {
    return resolveLinks;
  }

  public boolean isCollapseEmptyBlocks() {
    return collapseEmptyBlocks;
  }

  public void setInlineImages(boolean b) {
    inlineImages = b;
  }

  public boolean isInlineImages() {
    return inlineImages;
  }

  public void setKeepOriginalIds(boolean b) {
    keepOriginalIds = b;
  }

  public boolean isKeepOriginalIds() {
    return keepOriginalIds;
  }

  /**
   * The getter for this flag, isNormalizeUnicode, appears further down, alongside
   * getNormalizeUnicode.
   */
  public void setNormalizeUnicode(boolean b) {
    normalizeUnicode = b;
  }

  public boolean isSplitLargeSections() {
    return splitLargeSections;
  }

  public void setSplitLargeSections(boolean b) {
    splitLargeSections = b;
  }

  public void setAllowBlankRenderIntentToFeatureValuesConversion(boolean b) {
    allowBlankRenderIntentToFeatureValuesConversion = b;
  }

  public boolean isAllowBlankRenderIntentToFeatureValuesConversion() {
    return allowBlankRenderIntentToFeatureValuesConversion;
  }

  public boolean isDetectHeadings() {
    return detectHeadings;
  }

  public void setDetectHeadings(boolean b) {
    detectHeadings = b;
  }

  public boolean isDetectFootnotes() {
    return detectFootnotes;
  }

  public void setDetectFootnotes(boolean b) {
    detectFootnotes = b;
  }

  public void setApplyHyphenation(boolean b) {
    applyHyphenation = b;
  }

  public boolean isApplyHyphenation() {
    return applyHyphenation;
  }

  public void setPreserveLineBreaks(boolean b) {
    preserveLineBreaks = b;
  }

  public boolean isPreserveLineBreaks() {
    return preserveLineBreaks;
  }

  public void setMergeParagraphs(boolean b) {
    mergeParagraphs = b;
  }

  public boolean isMergeParagraphs() {
    return mergeParagraphs;
  }

  public boolean isFlattenTables() {
    return flattenTables;
  }

  public void setFlattenTables(boolean b) {
    flattenTables = b;
  }

  public boolean isAppendableSection() {
    return appendableSection;
  }

  public void setAppendableSection(boolean b) {
    appendableSection = b;
  }

  /**
   * Replaces the -1 initial value; any int is accepted as given.
   */
  public void setVersion(int argVersion) {
    version = argVersion;
  }

  public int getVersion() {
    return version;
  }

  public boolean isDetectTables() {
    return detectTables;
  }

  public void setDetectTables(boolean b) {
    detectTables = b;
  }

  public boolean isDetectLists() {
    return detectLists;
  }

  public void setDetectLists(boolean b) {
    detectLists = b;
  }

  public boolean isFlagEnabled() {
    return flagEnabled;
  }

  public void setFlagEnabled(boolean b) {
    flagEnabled = b;
  }

  public void setDetectSidebars(boolean b) {
    detectSidebars = b;
  }

  public boolean isDetectSidebars() {
    return detectSidebars;
  }

  public void setComputeSpotReadingGuide(boolean b) {
    computeSpotReadingGuide = b;
  }

  public boolean isComputeSpotReadingGuide() {
    return computeSpotReadingGuide;
  }

  public void setDetectPageNumbers(boolean b) {
    detectPageNumbers = b;
  }

  public boolean isDetectPageNumbers() {
    return detectPageNumbers;
  }

  public void setDetectCaptions(boolean b) {
    detectCaptions = b;
  }

  public boolean isDetectCaptions() {
    return detectCaptions;
  }

  public void setDropCapsDisabled(boolean b) {
    dropCapsDisabled = b;
  }

  /**
   * Inverts the stored flag. After setDropCapsDisabled(true) this returns false and
   * getDropCapsDisabled returns true; on a fresh instance this returns true.
   */
  public boolean isDropCapsEnabled() {
    return !dropCapsDisabled;
  }

  public void setDetectPoetry(boolean b) {
    detectPoetry = b;
  }

  public boolean isDetectPoetry() {
    return detectPoetry;
  }

  public void setDetectHeaders(boolean b) {
    detectHeaders = b;
  }

  public boolean isDetectHeaders() {
    return detectHeaders;
  }

  public void setDetectFooters(boolean b) {
    detectFooters = b;
  }

  public boolean isDetectFooters() {
    return detectFooters;
  }

  /**
   * title is also written by updateTitle and is separate from bookTitle, which has its own
   * accessors.
   */
  public String getTitle() {
    return title;
  }

  public void setTitle(String t) {
    title = t;
  }

  public boolean isNormalizeUnicode() {
    return normalizeUnicode;
  }

  public boolean isDivsAsBirds() {
    return divsAsBirds;
  }

  public void setDivsAsBirds(boolean b) {
    divsAsBirds = b;
  }

  public void setRenderLayout(RenderLayout layout) {
    renderLayout = layout;
  }

  public RenderLayout getRenderLayout() {
    return renderLayout;
  }

  public void setSourceFormat(String s) {
    sourceFormat = s;
  }

  public String getSourceFormat() {
    return sourceFormat;
  }

  /**
   * Stores the level as given, null included, replacing the DEBUG default.
   */
  public void setLogLevel(LogLevel l) {
    logLevel = l;
  }

  public LogLevel getLogLevel() {
    return logLevel;
  }

  public boolean isIncludeOriginStyles() {
    return includeOriginStyles;
  }

  public void setIncludeOriginStyles(boolean b) {
    includeOriginStyles = b;
  }

  public boolean isIncludeOriginHtml() {
    return includeOriginHtml;
  }

  public void setIncludeOriginHtml(boolean b) {
    includeOriginHtml = b;
  }

  public boolean isIncludeOriginInfo() {
    return includeOriginInfo;
  }

  public void setIncludeOriginInfo(boolean b) {
    includeOriginInfo = b;
  }

  public boolean isKeepEmptyParagraphs() {
    return keepEmptyParagraphs;
  }

  public void setKeepEmptyParagraphs(boolean b) {
    keepEmptyParagraphs = b;
  }

  public boolean isValidateOutput() {
    return validateOutput;
  }

  public void setValidateOutput(boolean b) {
    validateOutput = b;
  }

  public void setContentLanguage(String s) {
    contentLanguage = s;
  }

  /**
   * fetchContentLanguage returns the same field, and updateContentLanguage writes it like
   * setContentLanguage does.
   */
  public String getContentLanguage() {
    return contentLanguage;
  }

  public void setContentDirection(String s) {
    contentDirection = s;
  }

  /**
   * fetchContentDirection reads the same field, and updateContentDirection writes it.
   */
  public String getContentDirection() {
    return contentDirection;
  }

  public void setImageScanEnabled(boolean b) {
    imageScanEnabled = b;
  }

  public boolean isImageScanEnabled() {
    return imageScanEnabled;
  }

  public void setTextScanEnabled(boolean b) {
    textScanEnabled = b;
  }

  public void setAutoScanEnabled(boolean b) {
    autoScanEnabled = b;
  }

  public boolean isTextScanEnabled() {
    return textScanEnabled;
  }

  public boolean isAutoScanEnabled() {
    return autoScanEnabled;
  }

  public void setSnapScanEnabled(boolean b) {
    snapScanEnabled = b;
  }

  public boolean isSnapScanEnabled() {
    return snapScanEnabled;
  }

  public void setPanelViewEnabled(boolean b) {
    panelViewEnabled = b;
  }

  public boolean isPanelViewEnabled() {
    return panelViewEnabled;
  }

  public void setGuidedViewEnabled(boolean b) {
    guidedViewEnabled = b;
  }

  public boolean isGuidedViewEnabled() {
    return guidedViewEnabled;
  }

  public void setSpreadViewEnabled(boolean b) {
    spreadViewEnabled = b;
  }

  public void setFitWidthEnabled(boolean b) {
    fitWidthEnabled = b;
  }

  public boolean isSpreadViewEnabled() {
    return spreadViewEnabled;
  }

  public boolean isFitWidthEnabled() {
    return fitWidthEnabled;
  }

  public boolean isDetectTextBoxes() {
    return detectTextBoxes;
  }

  public void setDetectTextBoxes(boolean b) {
    detectTextBoxes = b;
  }

  public boolean isDetectRegions() {
    return detectRegions;
  }

  public void setDetectRegions(boolean b) {
    detectRegions = b;
  }

  public boolean isDetectColumns() {
    return detectColumns;
  }

  public void setDetectColumns(boolean b) {
    detectColumns = b;
  }

  public void setDetectReadingOrder(boolean b) {
    detectReadingOrder = b;
  }

  public boolean isDetectReadingOrder() {
    return detectReadingOrder;
  }

  @Accessor
  public boolean getAllowBlankRenderIntentToFeatureValuesConversion() {
    return allowBlankRenderIntentToFeatureValuesConversion;
  }

  @Accessor
  public boolean getSplitLargeSections() {
    return splitLargeSections;
  }

  /**
   * Returns fontSizeRelativizedFlag, matching isFontSizeRelativized, not the Option field.
   */
  @Accessor
  public boolean getFontSizeRelativized() {
    return fontSizeRelativizedFlag;
  }

  /**
   * Returns styleClusteringFlag, matching isStyleClustering rather than getStyleClusteringOption.
   */
  @Accessor
  public boolean getStyleClustering() {
    return styleClusteringFlag;
  }

  @Accessor
  public boolean getDetectHeadings() {
    return detectHeadings;
  }

  @Accessor
  public boolean getDetectFootnotes() {
    return detectFootnotes;
  }

  @Accessor
  public boolean getApplyHyphenation() {
    return applyHyphenation;
  }

  @Accessor
  public boolean getPreserveLineBreaks() {
    return preserveLineBreaks;
  }

  @Accessor
  public boolean getMergeParagraphs() {
    return mergeParagraphs;
  }

  @Accessor
  public boolean getFlattenTables() {
    return flattenTables;
  }

  @Accessor
  public boolean getAppendableSection() {
    return appendableSection;
  }

  @Accessor
  public boolean getComputeSpotReadingGuide() {
    return computeSpotReadingGuide;
  }

  /**
   * Returns the stored negative unchanged, the opposite of isDropCapsEnabled.
   */
  @Accessor
  public boolean getDropCapsDisabled() {
    return dropCapsDisabled;
  }

  @Accessor
  public boolean getDetectReadingOrder() {
    return detectReadingOrder;
  }

  @Accessor
  public boolean getDetectFooters() {
    return detectFooters;
  }

  @Accessor
  public boolean getKeepEmptyParagraphs() {
    return keepEmptyParagraphs;
  }

  @Accessor
  public boolean getDivsAsBirds() {
    return divsAsBirds;
  }

  @Accessor
  public boolean getIncludeOriginStyles() {
    return includeOriginStyles;
  }

  @Accessor
  public boolean getIncludeOriginHtml() {
    return includeOriginHtml;
  }

  @Accessor
  public boolean getIncludeOriginInfo() {
    return includeOriginInfo;
  }

  @Accessor
  public boolean getValidateOutput() {
    return validateOutput;
  }

  /**
   * Same field as isReflowActive and independent of isReflowEnabled, which reads reflowEnabled.
   */
  @Accessor
  public boolean getReflowActive() {
    return reflowActive;
  }

  /**
   * Same field as getContentLanguage, under a different name.
   */
  @Accessor
  public String fetchContentLanguage() {
    return contentLanguage;
  }

  @Accessor
  public String fetchContentDirection() {
    return contentDirection;
  }

  @Accessor
  public boolean getTextScanEnabled() {
    return textScanEnabled;
  }

  @Accessor
  public boolean getAutoScanEnabled() {
    return autoScanEnabled;
  }

  @Accessor
  public boolean getSnapScanEnabled() {
    return snapScanEnabled;
  }

  @Accessor
  public boolean getPanelViewEnabled() {
    return panelViewEnabled;
  }

  @Accessor
  public boolean getGuidedViewEnabled() {
    return guidedViewEnabled;
  }

  @Accessor
  public boolean getSpreadViewEnabled() {
    return spreadViewEnabled;
  }

  @Accessor
  public boolean getFitWidthEnabled() {
    return fitWidthEnabled;
  }

  /**
   * Returns the Option field, which starts false, unlike getFontSizeRelativized.
   */
  @Accessor
  public boolean getFontSizeRelativizedOption() {
    return fontSizeRelativized;
  }

  @Accessor
  public boolean getLineHeightRelativizedOption() {
    return lineHeightRelativized;
  }

  @Accessor
  public boolean getCompleteRelativized() {
    return completeRelativized;
  }

  @Accessor
  public boolean isTextIndentRelativized() {
    return textIndentRelativized;
  }

  /**
   * Returns the protected styleClustering field, the counterpart of setStyleClusteringOption.
   */
  @Accessor
  public boolean getStyleClusteringOption() {
    return styleClustering;
  }

  @Accessor
  public boolean getSemanticAnalysis() {
    return semanticAnalysis;
  }

  @Accessor
  public boolean getDefaultStyleTemplate() {
    return defaultStyleTemplate;
  }

  @Accessor
  public boolean getFailForNonValidatedStyles() {
    return failForNonValidatedStyles;
  }

  @Accessor
  public boolean getMarginRelativized() {
    return marginRelativized;
  }

  @Accessor
  public boolean getFixedLayoutMode() {
    return fixedLayoutMode;
  }

  @Accessor
  public boolean getFailForKpr() {
    return failForKpr;
  }

  @Accessor
  public boolean getMergeAdjacentSpans() {
    return mergeAdjacentSpans;
  }

  @Accessor
  public boolean getPutCompletedAtCompletedSection() {
    return putCompletedAtCompletedSection;
  }

  @Accessor
  public boolean getDisableBlacklistTags() {
    return disableBlacklistTags;
  }

  @Accessor
  public boolean getIncludeTagNameInTagInfo() {
    return includeTagNameInTagInfo;
  }

  @Accessor
  public boolean getGenerateNavigation() {
    return generateNavigation;
  }

  @Accessor
  public boolean getGenerateDebugStrings() {
    return generateDebugStrings;
  }

  @Accessor
  public boolean getIncludeHiddenContent() {
    return includeHiddenContent;
  }

  @Accessor
  public boolean getCollapseEmptyBlocks() {
    return collapseEmptyBlocks;
  }

  @Accessor
  public boolean getResolveLinks() {
    return resolveLinks;
  }

  @Accessor
  public boolean getInlineImages() {
    return inlineImages;
  }

  @Accessor
  public boolean getKeepOriginalIds() {
    return keepOriginalIds;
  }

  @Accessor
  public boolean getNormalizeUnicode() {
    return normalizeUnicode;
  }

  @Accessor
  public void setTextIndentRelativized(boolean argValue) {
    textIndentRelativized = argValue;
  }

  /**
   * Same effect as setFailForKpr; both write failForKpr.
   */
  @Accessor
  public void updateFailForKpr(boolean argFailFLForKPR) {
    failForKpr = argFailFLForKPR;
  }

  @Accessor
  public void updatePutCompletedAtCompletedSection(boolean argPutCompletedAtCompletedSection) {
    putCompletedAtCompletedSection = argPutCompletedAtCompletedSection;
  }

  @Accessor
  public void updateDisableBlacklistTags(boolean argDisableBlacklistTags) {
    disableBlacklistTags = argDisableBlacklistTags;
  }

  @Accessor
  public void updateIncludeTagNameInTagInfo(boolean argIncludeTagNameInTagInfo) {
    includeTagNameInTagInfo = argIncludeTagNameInTagInfo;
  }

  @Accessor
  public void updateGenerateDebugStrings(boolean argGenerateDebugStrings) {
    generateDebugStrings = argGenerateDebugStrings;
  }

  @Accessor
  public void updateAllowBlankRenderIntentToFeatureValuesConversion(boolean argAllowBlankRenderIntentToFeatureValuesConversion) {
    allowBlankRenderIntentToFeatureValuesConversion = argAllowBlankRenderIntentToFeatureValuesConversion;
  }

  @Accessor
  public void updateAppendableSection(boolean argAppendableSection) {
    appendableSection = argAppendableSection;
  }

  @Accessor
  public void updateComputeSpotReadingGuide(boolean argComputeSpotReadingGuide) {
    computeSpotReadingGuide = argComputeSpotReadingGuide;
  }

  /**
   * Same effect as setTitle; both write title.
   */
  @Accessor
  public void updateTitle(String s) {
    title = s;
  }

  @Accessor
  public void updateDivsAsBirds(boolean argDivsAsBirds) {
    divsAsBirds = argDivsAsBirds;
  }

  @Accessor
  public void updateIncludeOriginHtml(boolean argIncludeOriginHtml) {
    includeOriginHtml = argIncludeOriginHtml;
  }

  @Accessor
  public void updateIncludeOriginInfo(boolean argIncludeOriginInfo) {
    includeOriginInfo = argIncludeOriginInfo;
  }

  @Accessor
  public void updateContentLanguage(String s) {
    contentLanguage = s;
  }

  @Accessor
  public void updateContentDirection(String s) {
    contentDirection = s;
  }

  @Accessor
  public void updateTextScanEnabled(boolean b) {
    textScanEnabled = b;
  }

  /**
   * Same effect as setAutoScanEnabled; both write autoScanEnabled.
   */
  @Accessor
  public void updateAutoScanEnabled(boolean u) {
    autoScanEnabled = u;
  }

  @Accessor
  public void updateSnapScanEnabled(boolean b) {
    snapScanEnabled = b;
  }

  @Accessor
  public void updatePanelViewEnabled(boolean b) {
    panelViewEnabled = b;
  }

  @Accessor
  public void updateGuidedViewEnabled(boolean b) {
    guidedViewEnabled = b;
  }

  /**
   * Stores the enum directly, null included. setConfigTypeByName instead refuses empty or unknown
   * names and keeps the old value.
   */
  @Accessor
  public void setConfigType(PublisherType type) {
    configType = type;
  }

  /**
   * Returns the list object itself, so changes made through it alter this instance's bookmarks.
   */
  @Accessor
  public List<BetaFeature> getBookmarks() {
    return bookmarks;
  }

  @Accessor
  public void setBookmarks(List<BetaFeature> argBookmarks) {
    // Keeps the caller's reference, so later changes the caller makes to that list are seen here.
    bookmarks = argBookmarks;
  }

  @Accessor
  public String getBookTitle() {
    return bookTitle;
  }

  @Accessor
  public void setBookTitle(String argBookTitle) {
    bookTitle = argBookTitle;
  }

  @Accessor
  public String getBookAuthor() {
    return bookAuthor;
  }

  @Accessor
  public void setBookAuthor(String argBookAuthor) {
    bookAuthor = argBookAuthor;
  }

  /**
   * PublisherType.Default on a fresh instance; may be null after setConfigType(null).
   */
  @Accessor
  public PublisherType getConfigType() {
    return configType;
  }

  @Accessor
  public boolean isQuantizedScanStartScrollAmount() {
    return quantizedScanStartScrollAmount;
  }

  @Accessor
  public void setQuantizedScanStartScrollAmount(boolean argQuantizedScanStartScrollAmount) {
    quantizedScanStartScrollAmount = argQuantizedScanStartScrollAmount;
  }

  @Accessor
  public boolean isReverseScanEnabled() {
    return reverseScanEnabled;
  }

  @Accessor
  public void setReverseScanEnabled(boolean argReverseScanEnabled) {
    reverseScanEnabled = argReverseScanEnabled;
  }

  @Accessor
  public boolean isBionicModeEnabled() {
    return bionicModeEnabled;
  }

  @Accessor
  public void setBionicModeEnabled(boolean argEnableBionicMode) {
    bionicModeEnabled = argEnableBionicMode;
  }

  @Accessor
  public boolean isZoomInModeEnabled() {
    return zoomInModeEnabled;
  }

  @Accessor
  public void setZoomInModeEnabled(boolean argEnableZoomInMode) {
    zoomInModeEnabled = argEnableZoomInMode;
  }

  @Accessor
  public boolean isWhitePageScanEnabled() {
    return whitePageScanEnabled;
  }

  @Accessor
  public void setWhitePageScanEnabled(boolean argEnableWhitePageScan) {
    whitePageScanEnabled = argEnableWhitePageScan;
  }

  @Accessor
  public boolean isHardParagraphBreakEnabled() {
    return hardParagraphBreakEnabled;
  }

  @Accessor
  public void setHardParagraphBreakEnabled(boolean argHardParagraphBreakEnabled) {
    hardParagraphBreakEnabled = argHardParagraphBreakEnabled;
  }

  @Accessor
  public boolean isZoomOutScaleSnapping() {
    return zoomOutScaleSnapping;
  }

  @Accessor
  public void setZoomOutScaleSnapping(boolean argZoomOutScaleSnapping) {
    zoomOutScaleSnapping = argZoomOutScaleSnapping;
  }

  @Accessor
  public boolean isFastZoomOutEnabled() {
    return fastZoomOutEnabled;
  }

  @Accessor
  public void setFastZoomOutEnabled(boolean argEnableFastZoomOut) {
    fastZoomOutEnabled = argEnableFastZoomOut;
  }

  /**
   * For several getters below, this one included, the field has no setter here, so a fresh
   * instance returns its initial value: null for strings, -1 for coverIndex, and false or the true
   * initializer for flags.
   */
  public String getConsoleTag() {
    return consoleTag;
  }

  public int getCoverIndex() {
    return coverIndex;
  }

  public String getCreatorVersion() {
    return creatorVersion;
  }

  public String getFileCreator() {
    return fileCreator;
  }

  public String getLogFileName() {
    return logFileName;
  }

  public String getMetadataCover() {
    return metadataCover;
  }

  public String getRenditionConfig() {
    return renditionConfig;
  }

  public boolean isAllowLineBreak() {
    return allowLineBreak;
  }

  public boolean isAllowOverflow() {
    return allowOverflow;
  }

  public boolean isAm() {
    return am;
  }

  public boolean isChromiumFallback() {
    return chromiumFallback;
  }

  public boolean isChromiumPreprocessorEnabled() {
    return chromiumPreprocessorEnabled;
  }

  /**
   * Also decides useChromium, which returns this same field.
   */
  public void setChromiumPreprocessorEnabled(boolean argChromiumPreprocessorEnabled) {
    chromiumPreprocessorEnabled = argChromiumPreprocessorEnabled;
  }

  public boolean isChromiumRasterizer() {
    return chromiumRasterizer;
  }

  public boolean isColorFixupDisabled() {
    return colorFixupDisabled;
  }

  public boolean isCompressImages() {
    return compressImages;
  }

  /**
   * Writes the field read by isCompressImages; it is separate from the ConversionConfig field of
   * the same name.
   */
  public void setCompressImages(boolean argCompressImages) {
    compressImages = argCompressImages;
  }

  public boolean isConvertFootnotes() {
    return convertFootnotes;
  }

  public boolean isConvertPercentages() {
    return convertPercentages;
  }

  public boolean isDebugMode() {
    return debugMode;
  }

  public void setDebugMode(boolean argDebugMode) {
    debugMode = argDebugMode;
  }

  public boolean isDualCoverRemovalEnabled() {
    return dualCoverRemovalEnabled;
  }

  public boolean isDualCoverRemovalForFixedLayout() {
    return dualCoverRemovalForFixedLayout;
  }

  public boolean isEpubToPdf() {
    return epubToPdf;
  }

  public boolean isErrorMetricsEnabled() {
    return errorMetricsEnabled;
  }

  /**
   * Starts true, so this returns true on a fresh instance.
   */
  public boolean isExportEnabled() {
    return exportEnabled;
  }

  public boolean isExportOnly() {
    return exportOnly;
  }

  public boolean isFailForArabic() {
    return failForArabic;
  }

  public boolean isFailForChinese() {
    return failForChinese;
  }

  public boolean isFixedLayoutOnly() {
    return fixedLayoutOnly;
  }

  public boolean isFixedLineHeight() {
    return fixedLineHeight;
  }

  public boolean isFixerDirty() {
    return fixerDirty;
  }

  public boolean isFixerEnabled() {
    return fixerEnabled;
  }

  public boolean isFixerInitialized() {
    return fixerInitialized;
  }

  public boolean isFlagR2() {
    return flagR2;
  }

  public boolean isFontColorFixupDisabled() {
    return fontColorFixupDisabled;
  }

  public boolean isFontFamilyFixupDisabled() {
    return fontFamilyFixupDisabled;
  }

  public boolean isFontSizeFixupDisabled() {
    return fontSizeFixupDisabled;
  }

  public boolean isForceConversion() {
    return forceConversion;
  }

  public boolean isForceFailure() {
    return forceFailure;
  }

  public boolean isForceFailureOnErrors() {
    return forceFailureOnErrors;
  }

  public boolean isFragmentationEnabled() {
    return fragmentationEnabled;
  }

  public boolean isHandleOffset() {
    return handleOffset;
  }

  public void setHandleOffset(boolean argHandleOffset) {
    handleOffset = argHandleOffset;
  }

  public boolean isHeadingsNavigationEnabled() {
    return headingsNavigationEnabled;
  }

  public boolean isIgnoreErrors() {
    return ignoreErrors;
  }

  public boolean isIncludeMetadata() {
    return includeMetadata;
  }

  public boolean isKeepOutput() {
    return keepOutput;
  }

  public void setKeepOutput(boolean argKeepOutput) {
    keepOutput = argKeepOutput;
  }

  public boolean isKindleDeviceFormat() {
    return kindleDeviceFormat;
  }

  public boolean isLineHeightFixupDisabled() {
    return lineHeightFixupDisabled;
  }

  public boolean isMarginFixupEnabled() {
    return marginFixupEnabled;
  }

  public boolean isMathMLEnabled() {
    return mathMLEnabled;
  }

  public boolean isMathSpeechEnabled() {
    return mathSpeechEnabled;
  }

  public boolean isMathSupported() {
    return mathSupported;
  }

  public boolean isMediaFallbackEnabled() {
    return mediaFallbackEnabled;
  }

  public boolean isNormalizeMargins() {
    return normalizeMargins;
  }

  public boolean isOptimizationDisabled() {
    return optimizationDisabled;
  }

  /**
   * Starts true, so this returns true on a fresh instance.
   */
  public boolean isPageNumberingEnabled() {
    return pageNumberingEnabled;
  }

  public boolean isPdfBacked() {
    return pdfBacked;
  }

  public boolean isPhantomJsFallbackEnabled() {
    return phantomJsFallbackEnabled;
  }

  public void setPhantomJsFallbackEnabled(boolean argPhantomJsFallbackEnabled) {
    phantomJsFallbackEnabled = argPhantomJsFallbackEnabled;
  }

  public boolean isPreprocessingDisabled() {
    return preprocessingDisabled;
  }

  public boolean isPrintPageModelMap() {
    return printPageModelMap;
  }

  public void setPrintPageModelMap(boolean argPrintPageModelMap) {
    printPageModelMap = argPrintPageModelMap;
  }

  public boolean isPublisherNotesDetectionEnabled() {
    return publisherNotesDetectionEnabled;
  }

  public boolean isRasterizerCacheEnabled() {
    return rasterizerCacheEnabled;
  }

  public boolean isRasterizerFallbackAllowed() {
    return rasterizerFallbackAllowed;
  }

  /**
   * Starts true and is separate from reflowActive, which starts false and is read by
   * isReflowActive.
   */
  public boolean isReflowEnabled() {
    return reflowEnabled;
  }

  public boolean isRelativizeMarginsAndPadding() {
    return relativizeMarginsAndPadding;
  }

  public boolean isRenditionEnabled() {
    return renditionEnabled;
  }

  public boolean isRichMediaSupported() {
    return richMediaSupported;
  }

  public boolean isSkipImages() {
    return skipImages;
  }

  public boolean isSkipKeepTogetherBreakInside() {
    return skipKeepTogetherBreakInside;
  }

  public boolean isSpecialFormat() {
    return specialFormat;
  }

  public boolean isSrlEnabled() {
    return srlEnabled;
  }

  public boolean isSrlLandmarkEnabled() {
    return srlLandmarkEnabled;
  }

  /**
   * Starts true and is independent of textOnly; both can be true at once.
   */
  public boolean isTextAllowed() {
    return textAllowed;
  }

  public boolean isTextOnly() {
    return textOnly;
  }

  public boolean isTraceMode() {
    return traceMode;
  }

  public void setTraceMode(boolean argTraceMode) {
    traceMode = argTraceMode;
  }

  public boolean isUnitNormalizationDisabled() {
    return unitNormalizationDisabled;
  }

  public boolean isUseRelease42() {
    return useRelease42;
  }

  public boolean isVerticalRtlEnabled() {
    return verticalRtlEnabled;
  }

  public boolean isVideoProbingEnabled() {
    return videoProbingEnabled;
  }

  /**
   * Returns preprocessing, which is stored separately from preprocessingDisabled, so the two can
   * disagree.
   */
  public boolean needsPreprocessing() {
    return preprocessing;
  }

  /**
   * Most setters from here store their argument only. Where a reader exists under a different
   * name, it is noted: setPreviewMode feeds isKprPreview and setLegacyMode feeds isLegacyFormat.
   */
  public void setAccessibilityCheck(boolean argAccessibilityCheck) {
    accessibilityCheck = argAccessibilityCheck;
  }

  public void setAddToManifest(boolean argAddToManifest) {
    addToManifest = argAddToManifest;
  }

  public void setAnalyzeFonts(boolean argAnalyzeFonts) {
    analyzeFonts = argAnalyzeFonts;
  }

  public void setAutoCrop(boolean argAutoCrop) {
    autoCrop = argAutoCrop;
  }

  public void setBlendSpanCr(boolean argBlendSpanCr) {
    blendSpanCr = argBlendSpanCr;
  }

  /**
   * Passing false clears the true initial value.
   */
  public void setContinueOnFailure(boolean argContinueOnFailure) {
    continueOnFailure = argContinueOnFailure;
  }

  public void setConvertToRelativeBlockImageUnits(boolean argConvertToRelativeBlockImageUnits) {
    convertToRelativeBlockImageUnits = argConvertToRelativeBlockImageUnits;
  }

  public void setConvertToRelativeInlineImageUnits(boolean argConvertToRelativeInlineImageUnits) {
    convertToRelativeInlineImageUnits = argConvertToRelativeInlineImageUnits;
  }

  public void setDisableTmps(boolean argDisableTmps) {
    disableTmps = argDisableTmps;
  }

  public void setDomEscaping(boolean argDomEscaping) {
    domEscaping = argDomEscaping;
  }

  public void setDryRun(boolean argDryRun) {
    dryRun = argDryRun;
  }

  public void setDumpDom(boolean argDumpDom) {
    dumpDom = argDumpDom;
  }

  public void setDumpEvents(boolean argDumpEvents) {
    dumpEvents = argDumpEvents;
  }

  public void setDumpFeatures(boolean argDumpFeatures) {
    dumpFeatures = argDumpFeatures;
  }

  public void setDumpFonts(boolean argDumpFonts) {
    dumpFonts = argDumpFonts;
  }

  public void setDumpGlyphs(boolean argDumpGlyphs) {
    dumpGlyphs = argDumpGlyphs;
  }

  public void setDumpGraph(boolean argDumpGraph) {
    dumpGraph = argDumpGraph;
  }

  public void setDumpHierarchy(boolean argDumpHierarchy) {
    dumpHierarchy = argDumpHierarchy;
  }

  public void setDumpHyphenation(boolean argDumpHyphenation) {
    dumpHyphenation = argDumpHyphenation;
  }

  public void setDumpJoins(boolean argDumpJoins) {
    dumpJoins = argDumpJoins;
  }

  public void setDumpJson(boolean argDumpJson) {
    dumpJson = argDumpJson;
  }

  public void setDumpKeys(boolean argDumpKeys) {
    dumpKeys = argDumpKeys;
  }

  public void setDumpLayout(boolean argDumpLayout) {
    dumpLayout = argDumpLayout;
  }

  public void setDumpLinks(boolean argDumpLinks) {
    dumpLinks = argDumpLinks;
  }

  public void setDumpMarkers(boolean argDumpMarkers) {
    dumpMarkers = argDumpMarkers;
  }

  public void setDumpMetadata(boolean argDumpMetadata) {
    dumpMetadata = argDumpMetadata;
  }

  public void setDumpNavigation(boolean argDumpNavigation) {
    dumpNavigation = argDumpNavigation;
  }

  public void setDumpStyles(boolean argDumpStyles) {
    dumpStyles = argDumpStyles;
  }

  public void setDynamicFileUpdate(boolean argDynamicFileUpdate) {
    dynamicFileUpdate = argDynamicFileUpdate;
  }

  public void setElementNestingAnalysis(boolean argElementNestingAnalysis) {
    elementNestingAnalysis = argElementNestingAnalysis;
  }

  public void setEnable13r(boolean argEnable13r) {
    enable13r = argEnable13r;
  }

  public void setEscapeWhiteSpaceSequence(boolean argEscapeWhiteSpaceSequence) {
    escapeWhiteSpaceSequence = argEscapeWhiteSpaceSequence;
  }

  public void setExtremeXmlEscaping(boolean argExtremeXmlEscaping) {
    extremeXmlEscaping = argExtremeXmlEscaping;
  }

  public void setHorizontalStyleCleanup(boolean argHorizontalStyleCleanup) {
    horizontalStyleCleanup = argHorizontalStyleCleanup;
  }

  public void setHorizontalStyleFixup(boolean argHorizontalStyleFixup) {
    horizontalStyleFixup = argHorizontalStyleFixup;
  }

  public void setHorizontalStyleUnitConversion(boolean argHorizontalStyleUnitConversion) {
    horizontalStyleUnitConversion = argHorizontalStyleUnitConversion;
  }

  public void setIgnoreCleanMode(boolean argIgnoreCleanMode) {
    ignoreCleanMode = argIgnoreCleanMode;
  }

  public void setIgnoreXmlSpaces(boolean argIgnoreXmlSpaces) {
    ignoreXmlSpaces = argIgnoreXmlSpaces;
  }

  public void setImageAnchorPosition(String argImageAnchorPosition) {
    imageAnchorPosition = argImageAnchorPosition;
  }

  public void setImageOptimization(boolean argImageOptimization) {
    imageOptimization = argImageOptimization;
  }

  public void setInputDomPath(String argInputDomPath) {
    inputDomPath = argInputDomPath;
  }

  /**
   * Read back through isLegacyFormat.
   */
  public void setLegacyMode(boolean argLegacyMode) {
    legacyMode = argLegacyMode;
  }

  public void setLenientParsing(boolean argLenientParsing) {
    lenientParsing = argLenientParsing;
  }

  public void setListConversion(boolean argListConversion) {
    listConversion = argListConversion;
  }

  public void setLogDirectory(String argLogDirectory) {
    logDirectory = argLogDirectory;
  }

  public void setNoAnchoredMirrors(boolean argNoAnchoredMirrors) {
    noAnchoredMirrors = argNoAnchoredMirrors;
  }

  public void setOutlineMode(boolean argOutlineMode) {
    outlineMode = argOutlineMode;
  }

  public void setPreserveIds(boolean argPreserveIds) {
    preserveIds = argPreserveIds;
  }

  /**
   * Read back through isKprPreview.
   */
  public void setPreviewMode(boolean argPreviewMode) {
    previewMode = argPreviewMode;
  }

  public void setPrintContainerData(boolean argPrintContainerData) {
    printContainerData = argPrintContainerData;
  }

  public void setPrintContainerMap(boolean argPrintContainerMap) {
    printContainerMap = argPrintContainerMap;
  }

  public void setPrintRegionMap(boolean argPrintRegionMap) {
    printRegionMap = argPrintRegionMap;
  }

  public void setPrintResourceData(boolean argPrintResourceData) {
    printResourceData = argPrintResourceData;
  }

  public void setQuickMode(boolean argQuickMode) {
    quickMode = argQuickMode;
  }

  public void setRocEnabled(boolean argRocEnabled) {
    rocEnabled = argRocEnabled;
  }

  public void setSkipLayoutAnalysis(boolean argSkipLayoutAnalysis) {
    skipLayoutAnalysis = argSkipLayoutAnalysis;
  }

  public void setSpacingNormalization(boolean argSpacingNormalization) {
    spacingNormalization = argSpacingNormalization;
  }

  public void setStyleSheetPath(String argStyleSheetPath) {
    styleSheetPath = argStyleSheetPath;
  }

  public void setSvdEnabled(boolean argSvdEnabled) {
    svdEnabled = argSvdEnabled;
  }

  public void setTableConversion(boolean argTableConversion) {
    tableConversion = argTableConversion;
  }

  public void setTextContrastOff(boolean argTextContrastOff) {
    textContrastOff = argTextContrastOff;
  }

  public void setValidateHtml(boolean argValidateHtml) {
    validateHtml = argValidateHtml;
  }

  public void setValidateHtmlAgainstDtd(boolean argValidateHtmlAgainstDtd) {
    validateHtmlAgainstDtd = argValidateHtmlAgainstDtd;
  }

  public void setVerticalStyleFixup(boolean argVerticalStyleFixup) {
    verticalStyleFixup = argVerticalStyleFixup;
  }

  /**
   * Returns sourceNavigation, which is false on a fresh instance since no setter here assigns it.
   */
  public boolean useSourceNavigation() {
    return sourceNavigation;
  }

  public void setStrictValidation(boolean argStrictValidation) {
    strictValidation = argStrictValidation;
  }

  public boolean isStrictValidation() {
    return strictValidation;
  }

  /**
   * Passing null makes getConsoleVerbosity return false again.
   */
  public void setConsoleVerbosity(LogLevel argConsoleVerbosity) {
    consoleVerbosity = argConsoleVerbosity;
  }

  /**
   * True when a console level below WARNING was asked for: the console then prints every
   * message, not only warnings and errors.
   */
  public boolean getConsoleVerbosity() {
    // Null returns false before getLevel is called. A level whose number equals WARNING's also
    // returns false, since the comparison is strict.
    return consoleVerbosity != null && consoleVerbosity.getLevel() < LogLevel.WARNING.getLevel();
  }

  /** Off, as nothing sets it: the images then get their pixel sizes (ImageResourceFactory). */
  public boolean hasCover() {
    return cover;
  }

  /** Preview mode is the KPR preview run. */
  public boolean isKprPreview() {
    return previewMode;
  }

  /**
   * Returns the field written by setLegacyMode.
   */
  public boolean isLegacyFormat() {
    return legacyMode;
  }

  /** The Chromium engine is used wherever the Chromium preprocessor is enabled. */
  public boolean useChromium() {
    return chromiumPreprocessorEnabled;
  }

  /**
   * false on a fresh instance; returns the field as it stands.
   */
  public boolean isExpandable() {
    return expandable;
  }

  /**
   * Stores the flag only; the value is kept on this instance.
   */
  public void setLinkBasedHeuristics(boolean argLinkBasedHeuristics) {
    linkBasedHeuristics = argLinkBasedHeuristics;
  }
}
