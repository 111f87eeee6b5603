/*
 * Pairs each metric constant with a fixed string value and an optional MetricCategory, so code can
 * name a metric by constant and still get its string back. The constructor stores both arguments;
 * getValue and getCategory return them as stored. getValueOf maps a string back to a constant by
 * scanning the constants in declaration order and comparing case-insensitively. Most entries pass
 * null as the category, so a category exists only where an entry names one. Nothing in the enum
 * reassigns either field after construction, so the calls need no particular order.
 */
package com.amazon.adapter.epub2;

import com.amazon.conversion.errors.MessageCode;
import org.apache.commons.lang3.StringUtils;

/**
 * Declaration order matters. getValueOf walks values() from the first constant to the last and
 * stops at the first match, so moving or inserting a constant can change which one a string
 * resolves to when two entries share a value.
 */
public enum MetricName {
    //Metric Prefixes
    ADAPTER_METRICS_PREFIX("Html2YJSh",null),
    /**
     * The prefix entries are ordinary constants, so getValueOf resolves their strings like any
     * other. For example, "createposmap" returns POSMAP_METRICS_PREFIX.
     */
    POSMAP_METRICS_PREFIX("CreatePosMap", null),
    M7DECOMPLER_METRICS_PREFIX("M72EpubSh",null),
    KC_WORDCONVERTER_METRICS_PREFIX("Word2HtmlSh", null),

    //Metric Categories
    SUCCESS("success",null),
    /**
     * COUNT_METRICS, TIME_METRICS and ERROR_METRICS are distinct from TIME and ERROR below only by
     * their strings, for example "TimeMetrics" against "time". Lookup compares whole strings, so
     * "time" never resolves to TIME_METRICS.
     */
    COUNT_METRICS("CountMetrics",null),
    TIME_METRICS("TimeMetrics",null),
    ERROR_METRICS("ErrorMetrics",null),
    TIME("time",null),
    ERROR("error",null),
    FEATURE("feature",null),
    /**
     * Shares the value "success" with SUCCESS above. Because getValueOf returns the first match in
     * declaration order, getValueOf("success") or getValueOf("SUCCESS") always yields SUCCESS and
     * never this constant, which can only be reached by its name.
     */
    HTML_2YJ_SUCCESS("success",null),
    TOC_INFERRED_FROM_NCX("TocFromNCX",null),
    CHAPTER_TITLE_IN_NCX("ChapterTitleInNCX",null),
    SECTION_TITLE_IN_NCX("SectionTitleInNCX",null),
    TITLE_IN_NCX("TitleInNCX",null),
    TOC_DETECTED("TocDetected",null),
    /**
     * The stored string need not follow the constant name. Lookup for this entry must use
     * "BTDetected", in any case, not the identifier.
     */
    BODY_TEXT_DETECTED("BTDetected",null),

    //Time metrics
    PREPROCESS("Preprocess",null),
    CONVERSION_WITHOUT_ENRICHMENT("ConversionWithoutEnrichment",null),
    SEMANTIC_ANALYSIS("SemanticAnalysis",null),
    STYLE_NORMALIZATION("StyleNormalization",null),
    DEFAULT_STYLES("DefaultStyles",null),
    CONVERSION("Conversion",null),
    CONVERSION_PHANTOMJS("Conversion_PhantomJS",null),
    /**
     * OUT_OF_MEMORY_ERROR and RETURN_CODE sit under the time heading, but the enum stores no
     * heading. Only the category argument is kept, and here it is null like the rest of this
     * block.
     */
    OUT_OF_MEMORY_ERROR("OOMError",null),
    RETURN_CODE("ReturnCode",null),
    WRITE_CONVERSION_LOGS("WriteConversionLogs", null),
    WRITE_ERROR_LOGS("WriteErrorLogs", null),

    //For profiling book conversion time
    CONVERSION_OPTIMIZER("ConversionOptimizer",null),
    DROP_STYLE("DropStyleHandler",null),

    PREPROCESS_ARGS("PreProcessArgs",null),
    INIT_YJ_DOCUMENT_BUILDER("InitYJDocumentBuilder",null),
    STAMP_BOOK_LANGUAGE("StampBookLanguage",null),
    PROCESS_HTML_FILES("ProcessHTMLFiles",null),
    PROCESS_HTML_FILES_WITH_PHANTOMJS("ProcessHTMLFilesWithPhantomJS", null),
    PROCESS_HTML_FILES_UNSUP_MQ("ProcessHTMLFilesForUSMQ", null),

    //These counts for PROCESS_HTML_UNSUP_MQ
    PROCESS_HTML_FILES_UNSUP_MQ_COUNT("DroppedMediaQueriesCount", null),

    //PhantomJS timing metrics
    PHANTOMJS_STARTUP_TIME("PhantomJsStartupTime", null),
    PHANTOMJS_LAYER_TIME("PhantomJsLayerTime", null),
    PHANTOMJS_EXIT_TIME("PhantomJsExitTime", null),

    TRANSFORM_TO_YJ("TransformToYJ",null),
    POST_PROCESS_YJ("PostProcessYJ",null),
    CREATE_COVER_SECTION("CreateCoverSection",null),
    DO_TEXT_ANALYSIS("DoTextAnalysis",null),
    DETECT_AND_INJECT_FOOTNOTES("DetectedAndInjectFootnotes",null),
    DO_STYLE_FIXUP("DoStyleFixup",null),
    SET_OVERRIDE_KINDLE_FONT_PROPERTY("SetOverrideKindleFontProperty",null),
    DO_TABLE_SEMANTIC_ANALYSIS("DoTableSemanticAnalysis",null),
    DO_UNIT_NORMALIZATION("DoUnitNormalization",null),
    DO_POST_STYLE_OPTIMIZATION("DoPostStyleOptimization",null),
    DO_POST_NORMALIZATION_FIXUP("DoPostNormalizationFixup",null),
    SET_CONTENT_CAPABILITIES("SetContentCapabilities",null),
    POPULATE_CONTENT_FEATURES("PopulateContentFeatures",null),
    REMOVE_DUAL_COVER("RemoveDualCover",null),
    CREATE_FIXED_REGIONS("CreateFixedRegions",null),
    /**
     * The value starts in lower case, but lookup ignores case, so "FixImagesInEpub" and
     * "FIXIMAGESINEPUB" both resolve to FIX_IMAGES_IN_EPUB.
     */
    FIX_IMAGES_IN_EPUB("fixImagesInEpub",null),
    VALIDATE_YJ_DOCUMENT("ValidateYJDocument",null),
    PROFILE_END_CONVERSION_LOGS_AND_METRICS("ProfileEndConversionLogsAndMetrics",null),

    TRANSFORM_NAVIGATION_INFORMATION("TransformNavigationInformation",null),
    TRANSFORM_SEMANTIC_INFORMATION("TransformSemanticInformation",null),
    NCX("NCX",null),
    SAVE_DOC("SaveDocument",null),
    DOCUMENT_NOT_SUPPORTED("DocumentNotSupported",null),
    SDK_SERIALIZE_DOC("SerializeDocument",null),
    SDK_API("TimeInSDKAPIs", null),


    //Content Improvement
    NBSP_CLEANUP_PERFORMED("NbspCleanupPerformed",MetricCategory.CONTENT_CLEANUP),

    /**
     * NBSP_CLEANUP_PERFORMED just above carries CONTENT_CLEANUP, while these two carry
     * CONTENT_IMPROVEMENT. getCategory returns exactly the constructor argument, whatever heading
     * an entry is listed under.
     */
    DUPCOVER_REMOVED("DupCoverRemoved", MetricCategory.CONTENT_IMPROVEMENT),
    COMPUTE_SPEECH_TEXT_FOR_MATH_ML_NODE("ComputeSpeechTextForMathMLNodes", MetricCategory.CONTENT_IMPROVEMENT),

    /**
     * These two size entries pass null. getCategory returns null for them even though they sit
     * beside DUPCOVER_REMOVED, so code grouping by category must allow for null.
     */
    DUPCOVER_REMOVED_FILE_SIZE("DupCoverRemovedFileSize",null),
    DUPCOVER_SOURCE_YJ_FILE_SIZE("DupCoverSourceYJFileSize",null),

    /*Paragraph Space Normalization */
    PARAGRAPH_SPACE_NORMALZIATION("ParagraphSpaceNormalization", MetricCategory.CONTENT_IMPROVEMENT),
    PARAGRAPH_SPACE_MOSTOCURRENCE_ALGO_HEURISTIC_RUN("ParagraphSpaceMostOccurrenceAlgoHeuristicCount", MetricCategory.CONTENT_IMPROVEMENT),
    /**
     * The values of this entry and the next are "ThresholdAlgoHeuristicCount" and
     * "ThresholdAlgoNonHeuristicCount". They differ only by "Non", and equalsIgnoreCase needs the
     * whole string to match, so one never resolves to the other.
     */
    PARAGRAPH_SPACE_THRESHOLD_HEURISTIC_RUN("ThresholdAlgoHeuristicCount", MetricCategory.CONTENT_IMPROVEMENT),
    PARAGRAPH_SPACE_NON_HEURISTIC_RUN("ThresholdAlgoNonHeuristicCount", MetricCategory.CONTENT_IMPROVEMENT),

    //Metrics related to publisher notes
    PUBLISHER_NOTES_COUNT("PublisherNotesCount", null),
    /**
     * "PublisherNotes" is the start of several other values in this block. getValueOf matches
     * whole strings, not prefixes, so "PublisherNotesCount" resolves to PUBLISHER_NOTES_COUNT and
     * not to this entry.
     */
    PUBLISHER_NOTES("PublisherNotes", null),
    /**
     * Of the publisher-notes entries, this is the only one with a category. All the others in the
     * block pass null.
     */
    PUBLISHER_NOTES_DETECTED("PublisherNotesDetected", MetricCategory.CONTENT_IMPROVEMENT),
    PUBLISHER_NOTES_SUPERSCRIPT_WITH_LINKS("PublisherNotesSuperScriptWithLinks", null),
    PUBLISHER_NOTES_ASPOSE_LINKS("PublisherNotesAsposeLinks", null),
    PUBLISHER_NOTES_REMOVE_TOC("PublisherNotesRemoveTOC", null),
    PUBLISHER_NOTES_SUPERSCRIPT_WITHOUT_LINK("PublisherNotesWithSuperScriptWithOutLinks", null),
    PUBLISHER_NOTES_EPUB3_SEMANTICS("PublisherNotesWithEpub3Semantics", null),
    NO_PUBLISHER_NOTES("NoPublisherNotes", null),

    /**Paragraph Space Text Indented GapReset Algo metric*/
    PARAGRAPH_SPACE_TEXT_INDENTED_GAP_RESET_ALGO("TextIndentedGapResettingAlgoCount", MetricCategory.CONTENT_IMPROVEMENT),

    /**
     * Every entry from here through IS_HORIZONTAL_PROPERTIES_FIXED passes CONTENT_IMPROVEMENT. Any
     * of them therefore returns that category from getCategory.
     */
    COLOR_FIXUP("ColorFixup", MetricCategory.CONTENT_IMPROVEMENT),
    LINE_HEIGHT_FIXUP("LineHeightFixup", MetricCategory.CONTENT_IMPROVEMENT),
    FONT_FAMILY_FIXUP("FontFamilyFixup", MetricCategory.CONTENT_IMPROVEMENT),
    IS_PUA_CHAR_FIXED("PUACharFixed", MetricCategory.CONTENT_IMPROVEMENT),
    FONT_SIZE_FIXUP("FontSizeFixup", MetricCategory.CONTENT_IMPROVEMENT),
    FONT_COLOR_FIXUP("FontColorFixup", MetricCategory.CONTENT_IMPROVEMENT),
    /**
     * The lower and upper bound entries are stored under the short forms "LineHeightLBFixup" and
     * "LineHeightUPFixup". Lookups must use those strings, in any case.
     */
    LOWER_BOUND_LINE_HEIGHT_FIXUP("LineHeightLBFixup", MetricCategory.CONTENT_IMPROVEMENT),
    UPPER_BOUND_LINE_HEIGHT_FIXUP("LineHeightUPFixup", MetricCategory.CONTENT_IMPROVEMENT),
    BORDER_COLOR_FIXUP("BorderColorFixup", MetricCategory.CONTENT_IMPROVEMENT),
    BG_COLOR_FIXUP("BackgroundColorFixup", MetricCategory.CONTENT_IMPROVEMENT),
    BORDER_BOTTOM_COLOR_FIXUP("BorderBottomColorFixup", MetricCategory.CONTENT_IMPROVEMENT),
    BORDER_LEFT_COLOR_FIXUP("BorderLeftColorFixup", MetricCategory.CONTENT_IMPROVEMENT),
    BORDER_RIGHT_COLOR_FIXUP("BorderRightColorFixup", MetricCategory.CONTENT_IMPROVEMENT),
    BORDER_TOP_COLOR_FIXUP("BorderTopColorFixup", MetricCategory.CONTENT_IMPROVEMENT),
    FILL_COLOR_FIXUP("FillColorFixup", MetricCategory.CONTENT_IMPROVEMENT),
    LINK_UNVISITED_COLOR_FIXUP("LinkUnvisitedColorFixup", MetricCategory.CONTENT_IMPROVEMENT),
    LINK_VISITED_COLOR_FIXUP("LinkVisitedColorFixup",  MetricCategory.CONTENT_IMPROVEMENT),
    TEXT_COLOR_FIXUP("TextColorFixup",  MetricCategory.CONTENT_IMPROVEMENT),
    NON_FONT_COLOR_FIXUP("NonFontColorFixup",  MetricCategory.CONTENT_IMPROVEMENT),
    DROP_CAP("DropCap", MetricCategory.CONTENT_IMPROVEMENT),
    IS_INLINE_IMAGE_FIXED("InlineImageFixed", MetricCategory.CONTENT_IMPROVEMENT),
    IS_BLOCK_IMAGE_FIXED("BlockImageFixed", MetricCategory.CONTENT_IMPROVEMENT),
    IS_NBSP_CONVERTED_TO_TEXT_INDENT("IsNbspConvertedToTextIndent", MetricCategory.CONTENT_IMPROVEMENT),
    IS_TEXT_INDENT_CONVERTED_TO_EM("IsTextIndentConvertedToEm", MetricCategory.CONTENT_IMPROVEMENT),
    IS_TEXT_INDENT_CONVERTED_TO_PERCENT("IsTextIndentConvertedToPercent", MetricCategory.CONTENT_IMPROVEMENT),
    IS_VERTICAL_BLOCK_PROPERTIES_FIXED("IsVerticalBlockPropertiesFixed", MetricCategory.CONTENT_IMPROVEMENT),
    IS_HORIZONTAL_PROPERTIES_FIXED("IsHorizontalPropertiesFixed", MetricCategory.CONTENT_IMPROVEMENT),

    //Content Cleanup
    NO_OF_NEW_SECTIONS_ADDED("NoOfNewSectionsAdded", null),
    /**
     * Listed under the cleanup heading but passes null, so getCategory gives null. Its value also
     * starts in lower case, which lookup ignores.
     */
    DUPLICATE_FONT_FAMILIES_FIXED("duplicateFontFamiliesFixed", null),

    /**
     * Only this flag carries CONTENT_CLEANUP. The two section counts that follow pass null.
     */
    IS_NEW_SECTIONS_ADDED("IsNewSectionsAdded", MetricCategory.CONTENT_CLEANUP),
    NO_OF_ORG_SECTIONS("NoOfOrgSections", null),
    NO_OF_NEW_SECTIONS("NoOfNewSections", null),
    IS_EMPTY_CONTAINER_FIXED("EmptyContainerFixed", MetricCategory.CONTENT_CLEANUP),
    /**
     * Its value lacks the "YJEncoger" start that the four entries after it have. A lookup by
     * "YJEncogerGlyphValidationFailure" therefore finds nothing; only "GlyphValidationFailure"
     * resolves here.
     */
    YJENCOGER_GLYPH_VALIDATION_FAILED("GlyphValidationFailure", MetricCategory.CONTENT_CLEANUP),
    YJENCOGER_RENDERER_CRASH_ON_INPUT_YJ("YJEncogerRendererCrashOnInputYJ", MetricCategory.CONTENT_CLEANUP),
    YJENCOGER_RENDERER_CRASH_ON_OUTPUT_YJ("YJEncogerRendererCrashOnOutputYJ", MetricCategory.CONTENT_CLEANUP),
    YJENCOGER_GLYPH_COLLECTOR_FAILED("YJEncogerGlyphCollectorFailure", MetricCategory.CONTENT_CLEANUP),
    YJENCOGER_UNKNOWN_EXCEPTION("YJEncogerUnknownException", MetricCategory.CONTENT_CLEANUP),



    EPUB_VERSION("EpubVersion", null),
    EPUB_MAJOR_VERSION("EpubMajorVersion", null),

    //Reflow Style
    REFLOW_STYLE_SECTION_CONTENT_FEATURE("ReflowStyleLargeSection", null),

    /**
     * Margin normalization outcome based metrics
     */
    MARGIN_NORMALIZATTION_MAX_MARGIN_LIMIT_EXCEEDS("MarginNormalizationMaxMarginLimitExceeds", null),
    /**
     * Of the outcome entries in this block, only MARGIN_NORMALIZATTION_SUCCESS has a category. The
     * four failure-type entries pass null.
     */
    MARGIN_NORMALIZATTION_NEGATIVE_MARGIN("MarginNormalizationNegativeMargin", null),
    MARGIN_NORMALIZATTION_NEGATIVE_TEXT_INDENT("MarginNormalizationNegativeTextIndent", null),
    MARGIN_NORMALIZATTION_WHITELISTED_SECTION_WORKFLOW_BROKEN("MarginNormalizationWhitelistedSectionWorkflowBroken", null),
    /**
     * The value is "MarginNormalizationFixup", so getValueOf("MarginNormalizationSuccess") returns
     * null. The lookup key is always the stored value, never the constant's name.
     */
    MARGIN_NORMALIZATTION_SUCCESS("MarginNormalizationFixup", MetricCategory.CONTENT_IMPROVEMENT),

    /**
     * Margin normalization content impact based metrics
     */
    MARGIN_NORMALIZATTION_N_NO_CONTENT_CUT_EINK("MNV2nNoContentCutEink", MetricCategory.CONTENT_IMPROVEMENT),
    /**
     * These values differ from their neighbours only by an extra "n" after "MNV2", and lookup
     * ignores case. They still stay apart because the lengths differ: "mnv2nocontentcuteink"
     * matches only MARGIN_NORMALIZATTION_NO_CONTENT_CUT_EINK, and "mnv2nnocontentcuteink" matches
     * only the entry above it.
     */
    MARGIN_NORMALIZATTION_NO_CONTENT_CUT_EINK("MNV2noContentCutEink", MetricCategory.CONTENT_IMPROVEMENT),
    MARGIN_NORMALIZATTION_N_NO_CONTENT_CUT_KF8("MNV2nNoContentCutKF8", MetricCategory.CONTENT_IMPROVEMENT),
    MARGIN_NORMALIZATTION_NO_CONTENT_CUT_KF8("MNV2noContentCutKF8", MetricCategory.CONTENT_IMPROVEMENT),
    MARGIN_NORMALIZATTION_N_MORE_MARGIN_REMOVED_EINK("MNV2nMoreMarginsRemovedEink", MetricCategory.CONTENT_IMPROVEMENT),
    MARGIN_NORMALIZATTION_MORE_MARGIN_REMOVED_EINK("MNV2moreMarginsRemovedEink", MetricCategory.CONTENT_IMPROVEMENT),
    /**
     * Unlike the six entries above, the two percentage entries pass null as their category.
     */
    MARGIN_NORMALIZATTION_PERCENT_SECTIONS_FIXED("MNV2percentSectionsFixed", null),
    MARGIN_NORMALIZATTION_PERCENT_SECTIONS_IMPORTANT("MNV2percentSectionsImportant", null),

    /**
     * Content improvement indicator metrics
     */
    IS_ANY_CONTENT_IMPROVEMENT_FIXUP_DONE("ContentImproved", null),
    /**
     * Like the improvement indicator above, this entry passes null. It does not itself fall under
     * CONTENT_CLEANUP, and getCategory returns null for it.
     */
    IS_ANY_CONTENT_CLEANUP_DONE("ContentCleaned", null),

    /***
     * Metrics for html tag usage
     */
    HTML_TAG_USAGE("HtmlTagUsage", null),
    FIGCAPTION_TAG_USAGE("FigCaptionTagUsage", null),
    FOOTER_TAG_USAGE("FooterTagUsage", null),

    /***
     * Metrics from Word Conversion(KC) adapter
     */
    KC_WORD_CONVERSION("WordToHtmlConversion", null),
    /**
     * The KC entries drop that start from their strings. For example, KC_TABLE_FOUND_COUNT is
     * stored as "TableFoundCount", and lookups must use the stored form.
     */
    KC_STYLES_DROPPED_COUNT("StylesDroppedCount", null),
    KC_STYLES_GRACEFULLY_DEGRADED_COUNT("StylesGracefullyDegradedCount", null),
    KC_TABLE_FOUND_COUNT("TableFoundCount", null),
    KC_ANCHOR_LINK_INVALID_COUNT("AnchorLinkInvalidCount", null),
    KC_LIST_FOUND_COUNT("ListFoundCount", null),
    KC_FORM_FOUND_COUNT("FormFoundCount", null),

    /**
     * Fixed Layout metrics
     */
    FL_ORIENTATION_LOCKED("OrientationLockedForFL", null),
    /**
     * The constant names here are shorter than their stored strings. For example, DPS_COUNT is
     * stored as "DPSpreadsInBook", and getValueOf only recognises the stored form.
     */
    CPS_COUNT("ConnectedSpreadsInBook", null),
    DPS_COUNT("DPSpreadsInBook", null),
    FP_COUNT("FacingPagesInBook", null),
    DPS_WITH_PANELS("DPSWithPanelBook", null),
    FP_WITH_PANELS("FPWithPanelBook", null),
    CMX_ORIENTATION_LOCKED("CMXOrientationLocked", null),
    CMX_DPS_COUNT("DPSpreadsInCMXBook", null),
    CMX_FP_COUNT("FacingPagesInCMXBook", null),
    IS_CMX_BOOK("IsCMXBook",null),
    HAS_EPUB3_PANELS("HasEpub3Panels",null),

    /*Layout metrics*/
    IS_REFLOW_BOOK("IsReflowBook",null),
    SPINE_ITEMS_IN_REFLOW("ReflowSpineItemCount",null),
    IS_COMIC_BOOK("IsComicBook",null),
    SPINE_ITEMS_IN_COMIC("ComicSpineItemCount",null),
    IS_MANGA_BOOK("IsMangaBook",null),
    SPINE_ITEMS_IN_MANGA("MangaSpineItemCount",null),

    //Alt-text metrics
    IS_ALTTEXT_USED("IsAltTextUsed",MetricCategory.CONTENT_IMPROVEMENT),
    /**
     * The count passes null, while IS_ALTTEXT_USED above carries CONTENT_IMPROVEMENT. The two
     * resolve to different categories even though they belong together.
     */
    ALTTEXT_COUNT("AltTextCount",null),


    PUA_TOFU_ADDED("PUATofuAdded", null),

    PUA_TOFU_COUNT("PUATofuCount", null),

    //Content simplification metrics
    CONTENT_SIMPLIFICATION_DONE("ContentSimplificationDone",null),
    /**
     * The four layout entries carry CONTENT_SIMPLIFICATION. CONTENT_SIMPLIFICATION_DONE above
     * passes null, so getCategory returns null for that entry alone in this group.
     */
    CONTENT_SIMPLIFIED_TO_BLOCK_LAYOUT("ContentSimplifiedToBlockLayout",MetricCategory.CONTENT_SIMPLIFICATION),
    CONTENT_SIMPLIFIED_TO_INLINE_LAYOUT("ContentSimplifiedToInlineLayout",MetricCategory.CONTENT_SIMPLIFICATION),
    CONTENT_SIMPLIFIED_TO_LIST_LAYOUT("ContentSimplifiedToListLayout",MetricCategory.CONTENT_SIMPLIFICATION),
    CONTENT_SIMPLIFIED_TO_TABLE_LAYOUT("ContentSimplifiedToTableLayout",MetricCategory.CONTENT_SIMPLIFICATION),


    //KI metrics
    KI_CSS_STYLES_IN_YJLR_BOOKS("AmznStylesInYJLR", null),
    KI_CSS_STYLES_IN_KI_BOOKS("AmznStylesInKIBooks", null),
    MASTER_PAGES_IN_YJLR_BOOKS("MasterPagesInYJLR", null),
    MASTER_PAGES_IN_KI_BOOKS("MasterPagesInKIBooks", null),

    //Metric related to margin fixups
    FLOAT_MARGIN_TOP_REMOVED("FloatMarginTopRemoved", MetricCategory.CONTENT_IMPROVEMENT),
    /**
     * Only FLOAT_MARGIN_TOP_REMOVED above carries a category. Also, the last two counts here do
     * not begin with "MarginNormalization", although their constant names do.
     */
    MARGIN_NORMALIZATTION_FLOAT_INSTANCES("MarginNormalizationFloatInstanceCount", null),
    MARGIN_NORMALIZATTION_FLOAT_INSTANCES_WITH_MARGIN_TOP("FloatWithMarginTopInstanceCount", null),
    MARGIN_NORMALIZATTION_FLOAT_INSTANCES_WITH_MARGIN_TOP_REMOVED("FloatWithMarginRemovedInstanceCount", null),

    /**
     * The value comes from MessageCode when MetricName is first initialized, so that first use
     * also initializes MessageCode. getValueOf calls equalsIgnoreCase on every value it reaches,
     * so this string must be non-null for lookups that get this far.
     */
    EPUB_PROCESSOR_FAILED(MessageCode.EPUB_PROCESSOR_FAILED.getStringCode(), null),

    //Position map and iterator metrics
    POSITION_MAP("PositionMap", null),
    GRACEFUL_POSITION_MAP("GracefulPositionMap", null),
    REFRESH_POSITION_MAP_FAILED("RefreshPositionMapFailed", null),
    LOAD_YJ_ITERATOR_FAILED("LoadYJIteratorFailed", null),
    LOAD_MOBI_ITERATOR_FAILED("LoadMobiIteratorFailed", null),
    LOAD_ITERATOR_TIMED_OUT("LoadIteratorTimedOut", null),
    LOAD_ITERATOR_FAILED("LoadIteratorFailed", null),
    LOAD_ITERATOR_INTERRUPTED("LoadIteratorInterrupted", null),

    //Accuracy score metric
    ACCURACY_SCORE("AccuracyScore", null),

    //Page progression direction check fail
    PWM_PPD_NOT_AVAILABLE("PrimaryWritingModePageProgressionDirectionNotAvailable", null),

    //Floating List items
    FLOATING_LI_COUNT("FloatingLICount", MetricCategory.CONTENT_CLEANUP),
    /**
     * From FLOATING_LI_COUNT through FLOATING_TFOOTER_BOOKS, each count entry is followed by its
     * books entry, and every one of them carries CONTENT_CLEANUP.
     */
    FLOATING_LI_BOOKS("FloatingLIBooks", MetricCategory.CONTENT_CLEANUP),

    //Floats in Lists or Tables
    FLOAT_IN_LIST_OR_TABLE_COUNT("FloatInListOrTableCount", MetricCategory.CONTENT_CLEANUP),
    FLOAT_IN_LIST_OR_TABLE_BOOKS("FloatInListOrTableBooks", MetricCategory.CONTENT_CLEANUP),

    //Nested Floats
    NESTED_FLOAT_COUNT("NestedFloatCount", MetricCategory.CONTENT_CLEANUP),
    NESTED_FLOAT_BOOKS("NestedFloatBooks", MetricCategory.CONTENT_CLEANUP),

    //Excessive nesting of elements inside float
    EXCESSIVE_NESTING_IN_FLOAT_COUNT("ExcessiveNestingInFloatCount", MetricCategory.CONTENT_CLEANUP),
    EXCESSIVE_NESTING_IN_FLOAT_BOOKS("ExcessiveNestingInFloatBooks", MetricCategory.CONTENT_CLEANUP),

    //Complex float
    COMPLEX_FLOAT_COUNT("ComplexFloatCount", MetricCategory.CONTENT_CLEANUP),
    COMPLEX_FLOAT_BOOKS("ComplexFloatBooks", MetricCategory.CONTENT_CLEANUP),
    LIST_INSIDE_FLOAT_COUNT("ListInsideFloatCount", MetricCategory.CONTENT_CLEANUP),
    LIST_INSIDE_FLOAT_BOOKS("ListInsideFloatBooks", MetricCategory.CONTENT_CLEANUP),
    FLOATING_LIST_COUNT("FloatingListCount", MetricCategory.CONTENT_CLEANUP),
    FLOATING_LIST_BOOKS("FloatingListBooks", MetricCategory.CONTENT_CLEANUP),
    TABLE_INSIDE_FLOAT_COUNT("TableInsideFloatCount", MetricCategory.CONTENT_CLEANUP),
    TABLE_INSIDE_FLOAT_BOOKS("TableInsideFloatBooks", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TABLE_COUNT("FloatingTableCount", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TABLE_BOOKS("FloatingTableBooks", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TABLE_CAPTION_COUNT("FloatingTableCaptionCount", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TABLE_CAPTION_BOOKS("FloatingTableCaptionBooks", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TR_COUNT("FloatingTRCount", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TR_BOOKS("FloatingTRBooks", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TH_COUNT("FloatingTHCount", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TH_BOOKS("FloatingTHBooks", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TBODY_COUNT("FloatingTBodyCount", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TBODY_BOOKS("FloatingTBodyBooks", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TFOOTER_COUNT("FloatingTFooterCount", MetricCategory.CONTENT_CLEANUP),
    FLOATING_TFOOTER_BOOKS("FloatingTFooterBooks", MetricCategory.CONTENT_CLEANUP),

    //Cyrillic characters are detected are continuous or not
    HAS_CONTINUOUS_CYRILLIC_CHARACTERS("HasContinuousCyrillicChars", MetricCategory.CONTENT_CLEANUP),
    NUM_CONTINUOUS_CYRILLIC_CHARACTERS("NumContinuousCyrillicChars", MetricCategory.CONTENT_CLEANUP),

    //Word Conversion Related Metrics
    ERR_CODE_PRE_WORD97_FILEFORMAT(MessageCode.WORD_CONV_PRE_WORD97_FILEFORMAT.getStringCode(), null),
    /**
     * Like ERR_CODE_PRE_WORD97_FILEFORMAT above, these take their strings from MessageCode codes
     * at class initialization. They are matched against whatever those calls returned, so they
     * must be non-null.
     */
    ERR_CODE_UNSUPPORTED_FILEFORMAT(MessageCode.WORD_CONV_UNSUPPORTED_FILEFORMAT.getStringCode(), null),
    ERR_CODE_FILE_CORRUPTED(MessageCode.WORD_CONV_FILE_CORRUPTED.getStringCode(), null),
    ERR_CODE_FILE_PASSWORD_PROTECTED(MessageCode.WORD_CONV_FILE_PASSWORD_PROTECTED.getStringCode(), null),
    ERR_CODE_FAILED_INTERNAL(MessageCode.WORD_CONV_FAILED_INTERNAL.getStringCode(), null),
    ERR_CODE_EMPTY_DOCUMENT(MessageCode.WORD_CONV_EMPTY_DOCUMENT_ERROR.getStringCode(), null),
    ERR_CODE_WORD_TRACKING_CHANGE(MessageCode.WORD_CONV_TRACKING_CHANGES_ERROR.getStringCode(),null),
    /**
     * Unlike the error-code entries above, this one uses a literal string. Its value stays the
     * same whatever MessageCode holds.
     */
    WORD_CONVERSION_FAILED("WordConversionFailed",null),

    //Chromium Integration Metrics
    CONVERSION_CHROMIUM("Conversion_Chromium", null),
    PROCESS_HTML_FILES_WITH_CHROMIUM("ProcessHTMLFilesWithChromium", null),
    CHROMIUM_PREPROCESSING_ERROR("ChromiumPreprocessingError", null),
    CHROMIUM_PREPROCESSING_FAILURE_PHANTOMJS_FALLBACK_ENABLED("ChromiumPreprocessingFailurePhantomJsFallbackEnabled", null),
    CHROMIUM_PREPROCESSING_FAILURE_PHANTOMJS_FALLBACK_SUCCEEDED("ChromiumPreprocessingFailurePhantomJsFallbackSucceeded", null),
    CHROMIUM_PREPROCESSING_FAILURE_PHANTOMJS_FALLBACK_FAILED("ChromiumPreprocessingFailurePhantomJsFallbackFailed", null),
    /**
     * The values of this entry and the next begin with the value of
     * CHROMIUM_PREPROCESSING_FAILURE_PHANTOMJS_FALLBACK_ENABLED. Lookup needs the full string, so
     * "chromiumpreprocessingfailurephantomjsfallbackenabled" resolves only to that shorter entry.
     */
    CHROMIUM_PREPROCESSING_FAILURE_PHANTOMJS_FALLBACK_ENABLED_FOR_MATHML("ChromiumPreprocessingFailurePhantomJsFallbackEnabledForMathML", null),
    CHROMIUM_PREPROCESSING_FAILURE_PHANTOMJS_FALLBACK_ENABLED_FOR_COUNTER("ChromiumPreprocessingFailurePhantomJsFallbackEnabledForCounter", null),
    CHROMIUM_PREPROCESSING_FALLBACK_ENABLED_FOR_FL("ChromiumPreprocessingFallbackEnabledForFl", null),
    CHROMIUM_PREPROCESSING_FALLBACK_ENABLED_FOR_JP("ChromiumPreprocessingFallbackEnabledForJP", null),
    CHROMIUM_PREPROCESSING_FALLBACK_ENABLED_FOR_KIM("ChromiumPreprocessingFallbackEnabledForKIM", null),
    CHROMIUM_CSS_VALIDATION_FAILURE("ChromiumPreprocessInvalidCSS", null),
    TEMP_DIR_CLEANUP_FAILED_DURING_PREPROCESS("TempDirCleanupFailedDuringPreprocess", null),
    TEMP_DIR_NOT_AVAILABLE_DURING_PREPROCESS_CLEANUP("TempDirNotAvailableDuringPreprocessCleanup", null),
    CHROMIUM_PREPROCESSING_TIME_DURING_FALLBACK("ChromiumPreprocessingTimeDuringFallback", null),
    PHANTOMJS_PREPROCESSING_TIME_DURING_FALLBACK("PhantomJsPreprocessingTimeDuringFallback", null),
    CONVERSION_FALLBACK_WITH_CHROMIUM("ConversionFallbackWithChromium", null),
    CONVERSION_FALLBACK_WITHOUT_CHROMIUM("ConversionFallbackWithoutChromium", null),
    CONVERSION_FONT_FALLBACK_WITH_CHROMIUM("ConversionFontFallbackWithChromium", null),
    CHROMIUM_PREPROCESSED("ChromiumPreprocessed", null),
    PHANTOMJS_PREPROCESSED("PhantomJsPreprocessed", null),
    CHROMIUM_RASTERIZED("ChromiumRasterized", null),
    PHANTOMJS_RASTERIZED("PhantomJsRasterized", null),
    PHANTOMJS_DROP_STYLE_HANDLER("PhantomJsDropStyleHandler", null),
    CHROMIUM_DROP_STYLE_HANDLER("ChromiumDropStyleHandler", null),
    CHROMIUM_RASTERIZER_PROTOCOL_TIMEOUT("ChromiumRasterizerProtocolTimeout", null),
    CHROMIUM_RASTERIZER_RECT_ZERO("ChromiumRasterizerRectZero", null),

    //Create book dictionary db metrics
    INDEX_DICTIONARY_DB("IndexDictionaryDB", MetricCategory.DICTIONARY_CREATION),
    /**
     * INDEX_DICTIONARY_DB and this entry are the only constants that pass DICTIONARY_CREATION.
     */
    CREATE_DICTIONARY_RULES("CreateDictionaryRules",MetricCategory.DICTIONARY_CREATION),

    //Image comparator error metrics
    IMAGE_COMPARATOR_ERROR("ImageComparatorError", null),

    MATHML_TAGS_COUNT("MathmlTagsCount", null),

    PAGE_NUMBER("PageNumber", null),
    PAGE_NUMBER_EPUB3_PAGEMAP("PageNumberEpub3PageMap", null),
    PAGE_NUMBER_EPUB2_PAGEMAP("PageNumberEpub2PageMap", null),
    PAGE_NUMBER_EPUB2_ADOBE_PAGEMAP("PageNumberEpub2AdobePageMap", null),
    PAGE_NUMBER_ERROR("PageNumberError", null),

    //Time Stats
    DESERIALIZATION_TIME("DeserializationTime", MetricCategory.CONTENT_NORMALIZATION),
    /**
     * The six entries from DESERIALIZATION_TIME to KC_BOOK_COUNT are the only ones with
     * CONTENT_NORMALIZATION. This includes POSITION_MISMATCH_COUNT and KC_BOOK_COUNT, which are
     * counts rather than timings.
     */
    STYLE_FIXUP_TIME("StyleFixupTime", MetricCategory.CONTENT_NORMALIZATION),
    SERIALIZATION_TIME("SerializationTime", MetricCategory.CONTENT_NORMALIZATION),
    TOTAL_NORMALIZATION_TIME("TotalNormalizationTime", MetricCategory.CONTENT_NORMALIZATION),
    POSITION_MISMATCH_COUNT("PositionMismatchCount", MetricCategory.CONTENT_NORMALIZATION),
    KC_BOOK_COUNT("KCBookCount", MetricCategory.CONTENT_NORMALIZATION),

    //Metrics for unsupported vertical tags
    UNSUPPORTED_JPVERTICAL_TAG_COUNT("UNSupportedJPVerticalTagCount",null),
    JPVERTICAL_BOOK_COUNT("JPVerticalBookCount",null),
    /**
     * Its value and that of UNSUPPORTED_JPVERTICAL_TAG_COUNT start "UNSupported". Since lookup
     * ignores case, "UnsupportedTCNVerticalTagCount" still resolves to this entry.
     */
    UNSUPPORTED_TCNVERTICAL_TAG_COUNT("UNSupportedTCNVerticalTagCount",null),

    //Metrics for on Characters removed by Character Fixer
    ASCII_FONT_CHARACTER_FIXER("ASCIIFontCharacterFixer", MetricCategory.CONTENT_CLEANUP),
    CHARACTER_FIXER("CharacterFixer", MetricCategory.CONTENT_CLEANUP),
    CONTENT_FIXER("ContentFixer", MetricCategory.CONTENT_CLEANUP),

    // metrics for ascii to unicode conversion and verifying the correcteness of it
    ASCII_TO_UNICODE_CONVERTER("AsciiToUnicodeConverter", MetricCategory.CONTENT_CLEANUP),
    ASCII_TO_UNICODE_MD5CHECKSUM("AsciiToUnicodeConverterMD5Checksum", MetricCategory.CONTENT_CLEANUP),

    //number of text containers inserted
    TEXT_CONTAINER_COUNT("TextContainerCount", null),

    //metrics for text headings
    HEADING_NAV_CONTAINER_COUNT("HeadingsNavContainerCount", MetricCategory.CONTENT_IMPROVEMENT),
    /**
     * This value is the start of the eight entries after it, which add "_Invalid", "_H1" to "_H6",
     * or "Books". Full-string matching keeps them apart: "headingsnavcontainercount_h3" resolves
     * only to HEADING_NAV_CONTAINER_H3_COUNT.
     */
    HEADING_NAV_CONTAINER_INVALID_COUNT("HeadingsNavContainerCount_Invalid", MetricCategory.CONTENT_IMPROVEMENT),
    HEADING_NAV_CONTAINER_H1_COUNT("HeadingsNavContainerCount_H1", MetricCategory.CONTENT_IMPROVEMENT),
    HEADING_NAV_CONTAINER_H2_COUNT("HeadingsNavContainerCount_H2", MetricCategory.CONTENT_IMPROVEMENT),
    HEADING_NAV_CONTAINER_H3_COUNT("HeadingsNavContainerCount_H3", MetricCategory.CONTENT_IMPROVEMENT),
    HEADING_NAV_CONTAINER_H4_COUNT("HeadingsNavContainerCount_H4", MetricCategory.CONTENT_IMPROVEMENT),
    HEADING_NAV_CONTAINER_H5_COUNT("HeadingsNavContainerCount_H5", MetricCategory.CONTENT_IMPROVEMENT),
    HEADING_NAV_CONTAINER_H6_COUNT("HeadingsNavContainerCount_H6", MetricCategory.CONTENT_IMPROVEMENT),
    HEADING_NAV_CONTAINER_BOOKS("HeadingsNavContainerBooks", MetricCategory.CONTENT_IMPROVEMENT),

    //Aggregate Rasterizer Metrics
    RASTERIZER_CONTENT_RASTER_SUCCESS("ContentRasterSuccess", null),
    RASTERIZER_CONTENT_RASTER_COUNT("ContentRasterCount", null),
    /**
     * This value and the next two end with a dot. getValueOf compares the whole string, so it
     * resolves "RasterType." itself but returns null for any string that adds characters after the
     * dot.
     */
    RASTERIZER_RASTER_TYPE("RasterType.", null),
    RASTERIZER_RASTER_SUCCESS_BY_TYPE("RasterSuccessByType.", null),
    RASTERIZER_TRAFFIC_BY_ENGINE("RasterTraffic.", null),
    RASTERIZER_FALLBACK_ENABLED_FOR_JP("RasterFallbackEnabledForJP", null),
    RASTERIZER_IMAGES_WITH_GIF("RasterImagesWithGif", null),
    RASTERIZER_EMPTY_IMAGES_AFTER_ALL_RETRIES("RasterEmptyImagesAfterAllRetries", null),
    RASTERIZER_EMPTY_IMAGE_TOTAL_RETRY_ATTEMPTS("RasterEmptyImageTotalRetryAttempts", null),
    RASTERIZER_CLIP_RECT_ZERO_RETRIES("RasterClipRectZeroRetries", null),
    RASTERIZER_UNRESOLVED_BACKGROUND_IMAGES("RasterUnresolvedBackgroundImages", null),
    RASTERIZER_MALFORMED_BACKGROUND_IMAGE_URLS("RasterMalformedBackgroundImageUrls", null),
    RASTERIZER_UNQUOTED_BACKGROUND_IMAGE_URLS("RasterUnquotedBackgroundImageUrls", null),
    /**
     * The lone semicolon closes the constant list after a trailing comma. Entries can be added at
     * the end, or moved, without editing a neighbour's punctuation.
     */
    ;

    /**
     * Holds the string that getValue returns and that getValueOf matches against. It is set once
     * in the constructor and must be non-null for any lookup that reaches this constant.
     */
    private String m_value;
    /**
     * Null for most entries. getCategory hands it back as is, with no default substituted.
     */
    private MetricCategory m_category;

    /**
     * Stores both arguments with no check or normalization. Values keep their exact case and any
     * trailing dot, and a null category stays null.
     */
    MetricName(String value, MetricCategory metricCategory) {
        this.m_value = value;
        this.m_category = metricCategory;
    }

    /**
     * Returns the stored string, not the identifier. For example, BODY_TEXT_DETECTED gives
     * "BTDetected", while name() would give "BODY_TEXT_DETECTED".
     */
    public String getValue() {
        return m_value;
    }
    /**
     * May return null. For example, TIME returns null and COLOR_FIXUP returns CONTENT_IMPROVEMENT,
     * so callers must check before using the result.
     */
    public MetricCategory getCategory() {
        return m_category;
    }

    /**
     * Reverses getValue, but ignores case and returns null instead of throwing when nothing
     * matches, unlike Enum.valueOf. For example, "timemetrics" scans past SUCCESS and
     * COUNT_METRICS and returns TIME_METRICS.
     */
    public static MetricName getValueOf(String value) {
        // isBlank treats null, "" and all-whitespace input alike and returns null early. Input
        // with surrounding spaces, such as " time", passes this check but then matches nothing,
        // because neither side is trimmed.
        if(StringUtils.isBlank(value)) {
            return null;
        }
        // values() returns a fresh array in declaration order on every call. Each lookup is a
        // linear scan over all constants, and the first match wins.
        for (MetricName name : MetricName.values()) {
            // The argument is known non-null here because of the blank check. The stored value is
            // the receiver, so it is what must be non-null.
            if(name.getValue().equalsIgnoreCase(value)) {
                return name;
            }
        }
        // Reached when no value matches. This includes passing a constant's identifier, such as
        // "BODY_TEXT_DETECTED", since only stored values are compared.
        return null;
    }


}
