package com.amazon.adapter.common.app;

import com.amazon.document.model.enums.BetaFeature;
import com.amazon.adapter.render.RenderLayout;
import com.amazon.conversion.errors.LogLevel;
import com.amazon.conversion.errors.StringConstants.PublisherType;

import annotations.Accessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable holder for reflow and rendering options. Several properties are stored twice: the
 * "Relativized" accessors read the *Flag fields, while the "...Option" accessors read the plain
 * fields, so the two pairs change independently.
 */
public class ReflowSettings {
  /**
   * Has no initializer, so it starts false until setRelativeEnabled is called.
   */
  protected boolean relativeEnabled;
  /**
   * Read and written only through the ...Option accessors; isFontSizeRelativized reads
   * fontSizeRelativizedFlag instead.
   */
  protected boolean fontSizeRelativized = false;
  /**
   * Read and written only through the ...Option accessors; isLineHeightRelativized reads
   * lineHeightRelativizedFlag instead.
   */
  protected boolean lineHeightRelativized = false;
  /**
   * Stored on its own here and never combined with the individual relativization flags when they
   * are read.
   */
  private boolean completeRelativized = false;
  private boolean textIndentRelativized = false;
  /**
   * Reached through setStyleClusteringOption and getStyleClusteringOption; isStyleClustering reads
   * styleClusteringFlag instead.
   */
  protected boolean styleClustering = false;
  protected boolean semanticAnalysis = false;
  protected boolean defaultStyleTemplate = false;
  protected boolean failForNonValidatedStyles = false;
  private boolean marginRelativized = false;
  protected boolean fixedLayoutMode = false;
  /**
   * Written by both setFailForKpr and updateFailForKpr, so whichever runs last wins.
   */
  protected boolean failForKpr = false;
  protected String pageLabel = null;
  private boolean preserveWhitespace = false;
  private boolean mergeAdjacentSpans = false;
  /**
   * Written by both setPutCompletedAtCompletedSection and updatePutCompletedAtCompletedSection.
   */
  private boolean putCompletedAtCompletedSection = false;
  private boolean disableBlacklistTags = false;
  private boolean includeTagNameInTagInfo = false;
  /**
   * Starts true, so navigation is generated unless a caller turns it off.
   */
  private boolean generateNavigation = true;
  private boolean generateDebugStrings = false;
  private boolean includeHiddenContent = false;
  private boolean collapseEmptyBlocks = false;
  /**
   * Starts true, so links are resolved unless a caller turns it off.
   */
  private boolean resolveLinks = true;
  private boolean inlineImages = false;
  private boolean keepOriginalIds = false;
  private boolean normalizeUnicode = false;
  private boolean splitLargeSections = false;
  /**
   * Starts true. It is written by both the set... and update... variants and read by both the
   * is... and get... variants.
   */
  private boolean allowBlankRenderIntentToFeatureValuesConversion = true;
  /**
   * Starts true, unlike lineHeightRelativized, so isLineHeightRelativized reports true on a fresh
   * instance while isLineHeightRelativizedOption reports false.
   */
  private boolean lineHeightRelativizedFlag = true;
  /**
   * Starts true, unlike fontSizeRelativized, so isFontSizeRelativized and
   * isFontSizeRelativizedOption disagree on a fresh instance.
   */
  private boolean fontSizeRelativizedFlag = true;
  private boolean styleClusteringFlag = false;
  private boolean detectTables = false;
  private boolean detectLists;
  private boolean detectHeadings = false;
  private boolean detectFootnotes = false;
  /**
   * Starts true, so hyphenation is applied unless a caller turns it off.
   */
  private boolean applyHyphenation = true;
  private boolean preserveLineBreaks;
  private boolean mergeParagraphs;
  private boolean flattenTables;
  private boolean appendableSection;
  /**
   * Starts at -1 until setVersion is called; zero is a distinct value that a caller sets on
   * purpose.
   */
  private int version = -1;
  private boolean flagEnabled;
  private boolean detectSidebars = false;
  private boolean computeSpotReadingGuide = false;
  private boolean detectCaptions = false;
  /**
   * Stored in negated form: isDropCapsEnabled returns its inverse, while getDropCapsDisabled
   * returns it unchanged.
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
   * Starts true, so empty paragraphs are kept unless a caller turns this off.
   */
  private boolean keepEmptyParagraphs = true;
  private String title = null;
  private boolean divsAsBirds;
  private RenderLayout renderLayout = null;
  private String sourceFormat = null;
  /**
   * Starts at DEBUG; setLogLevel accepts null and stores it as given.
   */
  private LogLevel logLevel = LogLevel.DEBUG;
  private boolean includeOriginStyles = false;
  private boolean includeOriginHtml = false;
  private boolean includeOriginInfo = false;
  /**
   * Starts true, so output is validated unless a caller turns this off.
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
   * Starts as an empty list. setBookmarks replaces the reference, and getBookmarks returns that
   * same list, so callers that change it change this instance's state.
   */
  private List<BetaFeature> bookmarks = new ArrayList<BetaFeature>();
  private String bookTitle;
  /**
   * Starts as an empty string rather than null, unlike bookTitle.
   */
  private String bookAuthor = "";
  /**
   * Starts at PublisherType.Default. setConfigTypeByName leaves it unchanged when no name matches.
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

  /**
   * These calls store the same false value the fields would already hold, so constructing an
   * instance leaves both flags false.
   */
  public ReflowSettings() {
    setFlagEnabled(false);
    setDetectLists(false);
  }

  /**
   * Returns true and sets configType only when argType matches some PublisherType's toString()
   * ignoring case. Null, empty or unknown names return false and leave the current value in place.
   */
  public boolean setConfigTypeByName(String argType) {
    if (argType == null || argType.isEmpty()) {
      return false;
    }
    // Walks the values in declaration order and keeps the first case-insensitive match, so if two
    // constants differ only in case, the earlier one is chosen.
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
   * Reads lineHeightRelativizedFlag, not lineHeightRelativized; use isLineHeightRelativizedOption
   * for the other field.
   */
  public boolean isLineHeightRelativized() {
    return lineHeightRelativizedFlag;
  }

  public void setLineHeightRelativized(boolean argLineHeightRelativized) {
    lineHeightRelativizedFlag = argLineHeightRelativized;
  }

  /**
   * Reads fontSizeRelativizedFlag, not fontSizeRelativized; use isFontSizeRelativizedOption for
   * the other field.
   */
  public boolean isFontSizeRelativized() {
    return fontSizeRelativizedFlag;
  }

  public void setFontSizeRelativized(boolean argFontSizeRelativized) {
    fontSizeRelativizedFlag = argFontSizeRelativized;
  }

  /**
   * Reads styleClusteringFlag, not styleClustering; use isStyleClusteringOption for the other
   * field.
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

  public void setCompleteRelativized(boolean b) {
    completeRelativized = b;
  }

  public boolean isCompleteRelativized() {
    return completeRelativized;
  }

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
   * Returns the inverse of the stored flag, so it is true by default.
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

  public String getContentLanguage() {
    return contentLanguage;
  }

  public void setContentDirection(String s) {
    contentDirection = s;
  }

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
   * Returns fontSizeRelativizedFlag, the same value as isFontSizeRelativized.
   */
  @Accessor
  public boolean getFontSizeRelativized() {
    return fontSizeRelativizedFlag;
  }

  /**
   * Returns styleClusteringFlag, the same value as isStyleClustering.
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
   * Returns the raw disabled flag, the inverse of isDropCapsEnabled.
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

  @Accessor
  public boolean getReflowActive() {
    return reflowActive;
  }

  /**
   * Uses a "fetch" name but returns the same field as getContentLanguage.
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

  @Accessor
  public void setConfigType(PublisherType type) {
    configType = type;
  }

  /**
   * Returns the live list rather than a copy.
   */
  @Accessor
  public List<BetaFeature> getBookmarks() {
    return bookmarks;
  }

  @Accessor
  public void setBookmarks(List<BetaFeature> argBookmarks) {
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
}
