/*
 * Builds the settings for one conversion run from a named configuration map. The first
 * construction calls a synchronized loader that fetches one map per ConfigType from AppEnvironment
 * and keeps them in a static cache. Each constructor then copies the string values of known keys
 * into boolean fields, parsing them with Boolean.valueOf. After that the object is a mutable bean
 * that callers adjust through setters. The relativization getters combine each specific flag with
 * completeRelativization. getCategoryStyles pairs content feature versions with language-group
 * sets that are read once, when the class initializes.
 */
package com.amazon.adapter.common.app;

import config.loader.AppEnvironment;
import com.amazon.lang.LanguageGroups;
import com.amazon.yj.reflow.ContentFeatureVersion;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConversionConfig {

  /**
   * Each set is built once, at class initialization, from the array LanguageGroups returns.
   * Copying into a HashSet drops duplicate codes. The unmodifiable wrapper lets getCategoryStyles
   * hand the same set to every caller, while any attempt to change it throws
   * UnsupportedOperationException.
   */
  private static final Set<String> groupTwoLanguages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(LanguageGroups.getGroupTwo())));
  private static final Set<String> groupThreeLanguages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(LanguageGroups.getGroupThree())));
  private static final Set<String> groupFourLanguages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(LanguageGroups.getGroupFour())));
  private static final Set<String> groupOneLanguages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(LanguageGroups.getGroupOne())));

  /**
   * Stays false after construction; the setter below is how this class turns it on.
   */
  public boolean isEnableBookKeywordTaggingInShowMe() {
    return enableBookKeywordTaggingInShowMe;
  }

  public void setEnableBookKeywordTaggingInShowMe(boolean argEnableBookKeywordTaggingInShowMe) {
    enableBookKeywordTaggingInShowMe = argEnableBookKeywordTaggingInShowMe;
  }

  /**
   * Each constant carries the name under which loadConfigCache fetches that type's map from
   * AppEnvironment and files it in the cache.
   */
  public enum ConfigType {
    EDITING_CYBORG_V1("EditingConversion-cyborg-v1"),
    REFLOWABLE_INGESTION("Reflowable-conversion-Ingestion"),
    FIXED_LAYOUT_INGESTION("FixedLayout-conversion-Ingestion");

    String m_name;

    ConfigType(String argName) {
      m_name = argName;
    }

    public String getName() {
      return m_name;
    }

    /**
     * Compares the name, ignoring case, against the three constant strings, so
     * "reflowable-conversion-ingestion" yields REFLOWABLE_INGESTION. Null or any other text yields
     * null, because equalsIgnoreCase returns false for a null argument, so callers must check the
     * result.
     */
    public static ConfigType getConversionConfigType(String argName) {
      if (EDITING_CYBORG_V1_NAME.equalsIgnoreCase(argName)) {
        return EDITING_CYBORG_V1;
      } else if (REFLOWABLE_INGESTION_NAME.equalsIgnoreCase(argName)) {
        return REFLOWABLE_INGESTION;
      } else if (FIXED_LAYOUT_INGESTION_NAME.equalsIgnoreCase(argName)) {
        return FIXED_LAYOUT_INGESTION;
      } else {
        return null;
      }

    }
  }

  /**
   * These hold the same text as the enum names and getConversionConfigType compares against them,
   * so a renamed enum name must be changed here too or lookups by name stop matching.
   */
  private static final String EDITING_CYBORG_V1_NAME = "EditingConversion-cyborg-v1";
  private static final String REFLOWABLE_INGESTION_NAME = "Reflowable-conversion-Ingestion";
  private static final String FIXED_LAYOUT_INGESTION_NAME = "FixedLayout-conversion-Ingestion";

  // Keys looked up in the per-type configuration map
  private static final String COMPLETE_RELATIVIZATION_KEY = "CompleteRelativization";
  /**
   * Each boolean here with a key constant just above it keeps its initializer unless the loaded
   * map has a non-null value for that key.
   */
  private boolean completeRelativization = false;
  private static final String FONT_SIZE_RELATIVIZATION_KEY = "Font-size-relativization";
  private boolean fontSizeRelativization = false;
  private static final String LINE_HEIGHT_RELATIVIZATION_KEY = "Line-height-relativization";
  private boolean lineHeightRelativization = false;
  private static final String TEXT_INDENT_RELATIVIZATION_KEY = "Text-indent-relativization";
  private boolean textIndentRelativization = false;
  private static final String MARGIN_RELATIVIZATION_KEY = "margin-relativization";
  private boolean marginRelativization = false;
  private static final String STYLE_CLUSTERING_KEY = "Style-Clustering";
  private boolean styleClustering = false;
  private static final String SEMANTIC_ANALYSIS_KEY = "Semantic-Analysis";
  private boolean semanticAnalysis = false;
  private static final String DEFAULT_STYLE_TEMPLATE_APPLICATION_KEY = "Default-Style-Template-Application";
  private boolean defaultStyleTemplateApplication = false;
  private static final String FAIL_FOR_NON_VALIDATED_STYLES_KEY = "Fail-For-Non-Validated-Styles";
  /**
   * Starts true, unlike its neighbours, so isFailForNonValidatedStyles reports true when the key
   * is absent or when no map was loaded at all.
   */
  private boolean failForNonValidatedStyles = true;
  /**
   * Stays null when the constructor finds no cached map for the requested type, which marks a
   * config built without loaded settings.
   */
  private ConfigType configType = null;
  /**
   * No key constant feeds this field and the constructor does not assign it, so after construction
   * isPaddingRelativization follows completeRelativization alone.
   */
  private boolean paddingRelativization;
  private static final String FAIL_FL_FOR_KPR_KEY = "Fail-FL-For-KPR";
  private boolean failForKpr = false;
  private boolean preserveInlineStyles;
  private boolean mergeStyles = false;
  private boolean removeUnusedStyles;
  private boolean normalizeColors;
  private boolean includeFixedLayoutStyles;
  private boolean convertFonts;
  private int version;
  private boolean embedFonts;
  private boolean subsetFonts;
  private boolean strictMode;
  private boolean inlineStyleSheets;
  private boolean optimizeImages;
  private boolean enableBookKeywordTaggingInShowMe;
  private boolean generatePreview;
  private boolean validateInput;
  private boolean dictionary;
  /**
   * Starts true and the constructor leaves it alone, so isDictionaryConversionEnabled returns true
   * on a new instance.
   */
  private boolean dictionaryConversionEnabled = true;
  private boolean yjDictionaryFormat;
  private boolean dictionaryConverted;
  private boolean dualReflows;
  private boolean fixedLayout;
  private boolean reflowDisabled;
  private boolean anchorTextFound;
  /**
   * Also starts true and is not set by the constructor, so isDbOutput returns true for a fresh
   * instance.
   */
  private boolean dbOutput = true;
  private boolean splitOutput;
  private boolean keepTempFiles;
  private boolean fontRemovalEnabled;
  private boolean nestingAllowed;
  private boolean nonRtlTextEnabled;
  private boolean sourceFilenameEnabled;
  private boolean hasFootnotes;
  private boolean sidecarEnabled;
  private boolean catalogEnabled;
  private boolean jpgEnabled;
  private boolean graphBasedMarkdown;
  private boolean multiFontHandling;
  private boolean mergeAdjacentSpans;
  private boolean clearCssHandling;
  private boolean dynamicBlank;
  private boolean keepEmptyParagraphs;
  private boolean optimizationEnabled = true;
  private boolean relativeEnabled;
  private boolean handleOffset;
  private boolean compressImages;
  /**
   * Written by setBookmarkVersion and read back through getRuleSet; zero until set.
   */
  private int bookmarkVersion;
  private boolean validated = true;
  private boolean featureUsed;
  private boolean sourceInfoEnabled;

  /**
   * Keyed by ConfigType name, with each value exactly what AppEnvironment.getMap returned,
   * possibly null. Null until the first constructor call fills it, and not reloaded afterwards.
   */
  private static Map<String, Map<String, Object>> configCache = null;

  /**
   * Synchronized, so concurrent first constructions fill the cache once, and the early return
   * makes later calls cheap. It loads a map for each ConfigType constant, so a new constant is
   * picked up here without further changes.
   */
  private static synchronized void loadConfigCache() {
    if (configCache != null)return;
    configCache = new HashMap<>();
    for (ConfigType type : ConfigType.values()) {
      configCache.put(type.getName(), AppEnvironment.getMap(type.getName()));
    }
  }

  /**
   * argType must not be null, since argType.getName() would throw NullPointerException. When the
   * cache holds no map for the type, the constructor returns at once. The object then keeps its
   * initializers: configType null, optimizeImages and validateInput false,
   * failForNonValidatedStyles true.
   */
  public ConversionConfig(ConfigType argType) {
    loadConfigCache();
    Map<String, Object> cachedConfig = configCache.get(argType.getName());
    if (cachedConfig == null) {
      return;
    }
    // A map exists from here on: fixed values are written first, then any keys present override
    // the matching flags.
    configType = argType;
    strictMode = false;
    inlineStyleSheets = false;
    optimizeImages = true;
    validateInput = true;
    String val;
    // Each key is read twice, once to test for null and once to cast, and a value that is not a
    // String throws ClassCastException. Boolean.valueOf is true only for "true" in any letter
    // case, so "TRUE" gives true while "yes" or "1" gives false.
    if (cachedConfig.get(COMPLETE_RELATIVIZATION_KEY) != null) {
      val = (String)cachedConfig.get(COMPLETE_RELATIVIZATION_KEY);
      completeRelativization = Boolean.valueOf(val);
    }
    if (cachedConfig.get(FONT_SIZE_RELATIVIZATION_KEY) != null) {
      val = (String)cachedConfig.get(FONT_SIZE_RELATIVIZATION_KEY);
      fontSizeRelativization = Boolean.valueOf(val);
    }
    if (cachedConfig.get(LINE_HEIGHT_RELATIVIZATION_KEY) != null) {
      val = (String)cachedConfig.get(LINE_HEIGHT_RELATIVIZATION_KEY);
      lineHeightRelativization = Boolean.valueOf(val);
    }
    if (cachedConfig.get(TEXT_INDENT_RELATIVIZATION_KEY) != null) {
      val = (String)cachedConfig.get(TEXT_INDENT_RELATIVIZATION_KEY);
      textIndentRelativization = Boolean.valueOf(val);
    }
    if (cachedConfig.get(MARGIN_RELATIVIZATION_KEY) != null) {
      val = (String)cachedConfig.get(MARGIN_RELATIVIZATION_KEY);
      marginRelativization = Boolean.valueOf(val);
    }
    if (cachedConfig.get(STYLE_CLUSTERING_KEY) != null) {
      val = (String)cachedConfig.get(STYLE_CLUSTERING_KEY);
      styleClustering = Boolean.valueOf(val);
    }
    if (cachedConfig.get(SEMANTIC_ANALYSIS_KEY) != null) {
      val = (String)cachedConfig.get(SEMANTIC_ANALYSIS_KEY);
      semanticAnalysis = Boolean.valueOf(val);
    }
    if (cachedConfig.get(DEFAULT_STYLE_TEMPLATE_APPLICATION_KEY) != null) {
      val = (String)cachedConfig.get(DEFAULT_STYLE_TEMPLATE_APPLICATION_KEY);
      defaultStyleTemplateApplication = Boolean.valueOf(val);
    }
    // A present key can clear the true default here: a value of "false" makes
    // isFailForNonValidatedStyles return false.
    if (cachedConfig.get(FAIL_FOR_NON_VALIDATED_STYLES_KEY) != null) {
      val = (String)cachedConfig.get(FAIL_FOR_NON_VALIDATED_STYLES_KEY);
      failForNonValidatedStyles = Boolean.valueOf(val);
    }
    if (cachedConfig.get(FAIL_FL_FOR_KPR_KEY) != null) {
      val = (String)cachedConfig.get(FAIL_FL_FOR_KPR_KEY);
      failForKpr = Boolean.valueOf(val);
    }
    // These match the field defaults and run only when a map was found.
    generatePreview = false;
    enableBookKeywordTaggingInShowMe = false;
  }

  public void setVersion(int argVersion) {
    version = argVersion;
  }

  public int getVersion() {
    return version;
  }

  public boolean isStyleClustering() {
    return styleClustering;
  }

  public void setSemanticAnalysis(boolean argSemanticAnalysis) {
    semanticAnalysis = argSemanticAnalysis;
  }

  public boolean isSemanticAnalysis() {
    return semanticAnalysis;
  }

  public void setDefaultStyleTemplateApplication(boolean argDefaultStyleTemplateApplication) {
    defaultStyleTemplateApplication = argDefaultStyleTemplateApplication;
  }

  public void setLineHeightRelativization(boolean argLineHeightRelativization) {
    lineHeightRelativization = argLineHeightRelativization;
  }

  public boolean isDefaultStyleTemplateApplication() {
    return defaultStyleTemplateApplication;
  }

  public boolean isCompleteRelativization() {
    return completeRelativization;
  }

  public void setFailForKpr(boolean argFailForKpr) {
    failForKpr = argFailForKpr;
  }

  /**
   * completeRelativization overrides the specific flag. With CompleteRelativization "true" and
   * Font-size-relativization "false", this returns true. The same OR holds in the line-height,
   * text-indent, margin and padding getters, so setLineHeightRelativization(false) cannot switch
   * its getter off while the complete flag is set.
   */
  public boolean isFontSizeRelativization() {
    return completeRelativization || fontSizeRelativization;
  }

  public void setPreserveInlineStyles(boolean argPreserveInlineStyles) {
    preserveInlineStyles = argPreserveInlineStyles;
  }

  public boolean isLineHeightRelativization() {
    return completeRelativization || lineHeightRelativization;
  }

  public void setRemoveUnusedStyles(boolean argRemoveUnusedStyles) {
    removeUnusedStyles = argRemoveUnusedStyles;
  }

  public boolean isTextIndentRelativization() {
    return completeRelativization || textIndentRelativization;
  }

  public void setMergeStyles(boolean argMergeStyles) {
    mergeStyles = argMergeStyles;
  }

  public boolean isMarginRelativization() {
    return completeRelativization || marginRelativization;
  }

  public void setNormalizeColors(boolean argNormalizeColors) {
    normalizeColors = argNormalizeColors;
  }

  /**
   * Null when the constructor found no map, otherwise the type passed in.
   */
  public ConfigType getConfigTypeValue() {
    return configType;
  }

  public boolean isFailForNonValidatedStyles() {
    return failForNonValidatedStyles;
  }

  public void setFailForNonValidatedStyles(boolean argFailForNonValidatedStyles) {
    failForNonValidatedStyles = argFailForNonValidatedStyles;
  }

  public void setStrictMode(boolean argStrictMode) {
    strictMode = argStrictMode;
  }

  public boolean isFailForKpr() {
    return failForKpr;
  }

  public void setInlineStyleSheets(boolean argInlineStyleSheets) {
    inlineStyleSheets = argInlineStyleSheets;
  }

  public boolean isPaddingRelativization() {
    return completeRelativization || paddingRelativization;
  }

  public void setOptimizeImages(boolean argOptimizeImages) {
    optimizeImages = argOptimizeImages;
  }

  public boolean isPreserveInlineStyles() {
    return preserveInlineStyles;
  }

  public void setConvertFonts(boolean argConvertFonts) {
    convertFonts = argConvertFonts;
  }

  public boolean isNormalizeColors() {
    return normalizeColors;
  }

  public void setEmbedFonts(boolean argEmbedFonts) {
    embedFonts = argEmbedFonts;
  }

  public boolean isRemoveUnusedStyles() {
    return removeUnusedStyles;
  }

  public void setSubsetFonts(boolean argSubsetFonts) {
    subsetFonts = argSubsetFonts;
  }

  public boolean isMergeStyles() {
    return mergeStyles;
  }

  public void setValidateInput(boolean argValidateInput) {
    validateInput = argValidateInput;
  }

  public boolean isIncludeFixedLayoutStyles() {
    return includeFixedLayoutStyles;
  }

  public void setIncludeFixedLayoutStyles(boolean argIncludeFixedLayoutStyles) {
    includeFixedLayoutStyles = argIncludeFixedLayoutStyles;
  }

  public boolean isStrictMode() {
    return strictMode;
  }

  public boolean isInlineStyleSheets() {
    return inlineStyleSheets;
  }

  public boolean isOptimizeImages() {
    return optimizeImages;
  }

  public boolean isConvertFonts() {
    return convertFonts;
  }

  public boolean isEmbedFonts() {
    return embedFonts;
  }

  public boolean isSubsetFonts() {
    return subsetFonts;
  }

  public boolean isValidateInput() {
    return validateInput;
  }

  /**
   * Builds a new HashMap on each call, so a caller may change the returned map without affecting
   * later calls. The values, however, are the shared unmodifiable sets. Versions 1.0, 2.0 and 3.0
   * map to groups two, three and four. Group one is added under ContentFeatureVersion.MAX only
   * when includeFixedLayoutStyles is true.
   */
  public Map<ContentFeatureVersion, Set<String>> getCategoryStyles() {
    Map<ContentFeatureVersion, Set<String>> categoryMap = new HashMap<>();

    categoryMap.put(new ContentFeatureVersion(1,0), groupTwoLanguages);
    categoryMap.put(new ContentFeatureVersion(2,0), groupThreeLanguages);
    categoryMap.put(new ContentFeatureVersion(3,0), groupFourLanguages);
    if (includeFixedLayoutStyles)
      categoryMap.put(ContentFeatureVersion.MAX, groupOneLanguages);
    return categoryMap;
  }

  public boolean isGeneratePreview() {
    return generatePreview;
  }

  public void setGeneratePreview(boolean argGeneratePreview) {
    generatePreview = argGeneratePreview;
  }

  public boolean isDictionary() {
    return dictionary;
  }

  public void setDictionary(boolean argDictionary) {
    dictionary = argDictionary;
  }

  public boolean isDictionaryConversionEnabled() {
    return dictionaryConversionEnabled;
  }

  public boolean isYjDictionaryFormat() {
    return yjDictionaryFormat;
  }

  public void setDictionaryConverted(boolean argDictionaryConverted) {
    dictionaryConverted = argDictionaryConverted;
  }

  public boolean hasDualReflows() {
    return dualReflows;
  }

  public void setDualReflows(boolean argDualReflows) {
    dualReflows = argDualReflows;
  }

  public boolean hasFixedLayout() {
    return fixedLayout;
  }

  public boolean isReflowDisabled() {
    return reflowDisabled;
  }

  public boolean isAnchorTextFound() {
    return anchorTextFound;
  }

  public void setAnchorTextFound(boolean argAnchorTextFound) {
    anchorTextFound = argAnchorTextFound;
  }

  public boolean isDbOutput() {
    return dbOutput;
  }

  public boolean isSplitOutput() {
    return splitOutput;
  }

  public boolean isKeepTempFiles() {
    return keepTempFiles;
  }

  public boolean isFontRemovalEnabled() {
    return fontRemovalEnabled;
  }

  public boolean isNestingAllowed() {
    return nestingAllowed;
  }

  public boolean isNonRtlTextEnabled() {
    return nonRtlTextEnabled;
  }

  public boolean isSourceFilenameEnabled() {
    return sourceFilenameEnabled;
  }

  public void setHasFootnotes(boolean argHasFootnotes) {
    hasFootnotes = argHasFootnotes;
  }

  public void setSidecarEnabled(boolean argSidecarEnabled) {
    sidecarEnabled = argSidecarEnabled;
  }

  public void setCatalogEnabled(boolean argCatalogEnabled) {
    catalogEnabled = argCatalogEnabled;
  }

  public void setJpgEnabled(boolean argJpgEnabled) {
    jpgEnabled = argJpgEnabled;
  }

  public void setGraphBasedMarkdown(boolean argGraphBasedMarkdown) {
    graphBasedMarkdown = argGraphBasedMarkdown;
  }

  public void setMultiFontHandling(boolean argMultiFontHandling) {
    multiFontHandling = argMultiFontHandling;
  }

  public void setMergeAdjacentSpans(boolean argMergeAdjacentSpans) {
    mergeAdjacentSpans = argMergeAdjacentSpans;
  }

  public void setClearCssHandling(boolean argClearCssHandling) {
    clearCssHandling = argClearCssHandling;
  }

  public void setDynamicBlank(boolean argDynamicBlank) {
    dynamicBlank = argDynamicBlank;
  }

  public void setKeepEmptyParagraphs(boolean argKeepEmptyParagraphs) {
    keepEmptyParagraphs = argKeepEmptyParagraphs;
  }

  public void setOptimizationEnabled(boolean argOptimizationEnabled) {
    optimizationEnabled = argOptimizationEnabled;
  }

  public void setRelativeEnabled(boolean argRelativeEnabled) {
    relativeEnabled = argRelativeEnabled;
  }

  public void setHandleOffset(boolean argHandleOffset) {
    handleOffset = argHandleOffset;
  }

  public void setCompressImages(boolean argCompressImages) {
    compressImages = argCompressImages;
  }

  /**
   * The dictionary rule count given on the command line: the number of inflection rules written.
   */
  public int getRuleSet() {
    // Returns the value stored by setBookmarkVersion; zero until that setter is called.
    return bookmarkVersion;
  }

  public void setBookmarkVersion(int argBookmarkVersion) {
    bookmarkVersion = argBookmarkVersion;
  }

  public void setValidated(boolean argValidated) {
    validated = argValidated;
  }

  public void setFeatureUsed(boolean argFeatureUsed) {
    featureUsed = argFeatureUsed;
  }

  public boolean isSourceInfoEnabled() {
    return sourceInfoEnabled;
  }
}
