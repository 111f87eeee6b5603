/*
 * Holds fixed string, character and integer constants plus small enums for the conversion and
 * logging code. It covers punctuation and line separators, resource class names and a package
 * prefix, and lowercase log level literals with their single-letter codes and console prefix keys.
 * It also has metric and message keys, per-component tag strings, and enums for fix categories,
 * link types, validation actions, publisher types and reading layouts. Every field is static final
 * and the class has no methods or state, so all values are set once at class load, and the
 * compile-time constants are inlined into code that reads them.
 */
package com.amazon.conversion.errors;

public class StringConstants {
    public static final String PERIOD = ".";

    public static final String COLON = ":";
    public static final String EMPTY = "";
    public static final String SPACE = " ";
    public static final String UNDERSCORE = "_";
    /**
     * NEWLINE is the single line-feed character, while CRLF below is the two-character
     * carriage-return plus line-feed pair, so the two are not interchangeable when matching line
     * ends.
     */
    public static final String NEWLINE = "\n";
    public static final String OPEN_PAREN = "(";
    public static final String CLOSE_PAREN = ")";
    public static final String OPEN_BRACE = "{";
    public static final String CLOSE_BRACE = "}";
    /**
     * Boxed Character versions are derived from the one-character brace strings with charAt(0), so
     * each pair always holds the same symbol; charAt(0) cannot fail because both strings are
     * non-empty.
     */
    public static final Character OPEN_BRACE_CHAR = OPEN_BRACE.charAt(0);
    public static final Character CLOSE_BRACE_CHAR = CLOSE_BRACE.charAt(0);
    public static final String CRLF = "\r\n";
    /**
     * Fully qualified class names are kept as strings rather than Class literals, so this class
     * compiles without those classes, and a misspelling surfaces only when the name is looked up
     * at run time.
     */
    public static final String PACKAGE_TO_RESOURCE_MAP_CLASS = "com.amazon.language.resources.PackageToResourceLocationMap";
    /**
     * Ends in an underscore, so a suffix is appended directly without adding another separator.
     */
    public static final String MISC_RESOURCE_PREFIX = "com.amazon.language.resources.misc_";

    /** String literal for log level 'error'. */
    public static final String ERROR_LEVEL = "error";

    /** String literal for log level 'warning'. */
    public static final String WARNING_LEVEL = "warning";

    /// String literal for log level 'info'.
    public static final String INFO_LEVEL = "info";

    /// String literal for log level 'debug'.
    public static final String DEBUG_LEVEL = "debug";


    public static final String MISC = "misc";

    /// prefix to the error message string written to the console for error messages.
    public static final String ERROR_CONSOLE_PREFIX = "ERROR_MESSAGE_START_STRING_IN_CONSOLE";

    /// prefix to the error message string written to the console for warning messages.
    public static final String WARNING_CONSOLE_PREFIX = "WARNING_MESSAGE_START_STRING_IN_CONSOLE";

    /// prefix to the error message string written to the console for info messages.
    public static final String INFO_CONSOLE_PREFIX = "INFO_MESSAGE_START_STRING_IN_CONSOLE";

    /**
     * DEBUG_LABEL has the same spelling and case as the name of LogLevel.DEBUG, while DEBUG_LEVEL
     * above is lowercase; LogLevel.getMessageLevel matches either because it compares ignoring
     * case.
     */
    public static final String DEBUG_LABEL = "Debug";

    public static final String CONVERTING_FILENAME_KEY = "CONVERTING_FILENAME";

    // Single-letter codes for the message levels.
    public static final String NONE_SHORT_CODE = "N";
    /**
     * These letters match the shorthand held by LogLevel, where INFO and IGNORE both carry "I", so
     * a short code alone cannot tell those two levels apart.
     */
    public static final String ERROR_SHORT_CODE = "E";
    public static final String WARNING_SHORT_CODE = "W";
    public static final String INFO_SHORT_CODE = "I";
    public static final String DEBUG_SHORT_CODE = "D";

    /**
     * Category names are in title case, unlike MATH_CATEGORY below, which is lowercase, and equals
     * on these strings is case-sensitive.
     */
    public static final String WORKFLOW_CATEGORY = "Workflow";
    public static final String GENERIC_CATEGORY  = "Generic";

    /**
     * Component tag strings are kept exactly as written; since they are compile-time constants,
     * code reading them embeds the value, so changing one needs that code recompiled as well.
     */
    public static final String EPUB_ADAPTER_TAG = "YJEpubAdapter";
    public static final String DECOMPILER_TAG = "YJDecompiler";
    public static final String EPUB_EDITING_SDK_TAG = "YJEpubEditingSDK";
    public static final String RC_COMMON_UTILS_TAG = "YJRCCommonUtils";
    public static final String SEMANTIC_METRICS_TAG = "YJSemanticMetrics";
    public static final String SEMANTIC_BODY_STYLE_INHERITOR_TAG = "YJSemanticBodyStyleInheritor";
    public static final String MARGIN_COLLAPSER_TAG = "YJMarginCollapser";
    public static final String IMAGE_OPTIMISER_TAG = "YJImageOptimiser";
    public static final String LOCATION_MAP_TAG = "YJLocationMap";
    public static final String POSITION_MAP_TAG = "YJPositionMap";
    public static final String STYLE_MERGER_TAG = "YJStyleMerger";
    public static final String ENCODER_TAG = "YJEncoger";
    public static final String CONTENT_FIXER_TAG = "YJContentFixer";
    public static final String CHARACTER_FIXER_TAG = "YJCharacterFixer";
    public static final String OPTIMISER_TAG = "YJOptimiser";
    public static final String CONTAINER_OPTIMISER_TAG = "YJContainerOptimiser";
    public static final String READER_CONTROL_FIXER_TAG = "YJReaderControlFixer";
    public static final String IMAGE_UTILS_TAG = "YJImageUtils";
    public static final String FRAGMENTOR_TAG = "YJFragmentor";
    public static final String CONV_VALIDATOR_TAG = "YJConvValidator";
    public static final String HTML_PREPROCESSOR_TAG = "YJHtmlPreprocessor";
    public static final String TEXT_ANALYSER_TAG = "YJTextAnalyser";
    public static final String UNIT_NORMALIZER_TAG = "YJUnitNormalizer";
    public static final String DUAL_COVER_REMOVER_TAG = "YJDualCoverRemover";
    public static final String IMAGE_COMPARATOR_TAG = "YJImageComparator";
    public static final String FOOTNOTES_DETECTOR_TAG = "YJFootNotesDetector";
    public static final String KCF_SDK_SERDES_TAG = "KCFSDKSerDes";
    public static final String KCF_UNIFIED_SDK_SERDES_TAG = "KCFUnifiedSDKSerDes";
    public static final String TABLE_SEMANTIC_ANALYZER_TAG = "YJTableSemanticAnalyzer";
    public static final String CSS_OBJECT_MODEL_TAG = "CSSObjectModel";
    public static final String EPUB_OBJECT_MODEL_TAG = "EpubObjectModel";
    public static final String HTML_STYLE_MAPPER_TAG = "YJHtmlStyleMapper";
    public static final String TOAD_MARKER_TAG = "YJToadMarker";
    public static final String CONVERSION_TAG = "YJConversion";
    public static final String WORD_TO_EPUB_CONVERTER_TAG = "WordToEpubConverter";
    public static final String WORD_PPT_TO_PDF_CONVERTER_TAG = "WordPPTToPDFConverter";
    public static final String RASTERIZER_TAG = "YJRasterizer";
    public static final String EPUB_PROCESSOR_TAG = "EpubProcessor";
    public static final String KCF_POS_MAP_CREATOR_TAG = "KCFPosMapCreator";
    public static final String KCF_DOM_IMPL_TAG = "KCFDomImpl";
    public static final String CONTENT_FEATURES_TAG = "YJContentFeatures";
    public static final String APNX_GENERATOR_TAG = "YJApnxGenerator";
    public static final String CONTENT_FEATURE_POPULATOR_TAG = "YJContentFeaturePopulator";
    public static final String EPUB_TO_KFX_CONVERTER_TAG = "EpubToKFXConverter";
    public static final String DICTIONARY_RULES_TAG = "YJDictionaryRules";
    public static final String ASCII_TO_UNICODE_CONVERTER_TAG = "YJAsciiToUnicodeConverter";
    public static final String GARBAGE_DETECTOR_TAG = "GarbageDetector";
    public static final String CONVERSION_TOOLS_LOGGER_TAG = "YJConversionToolsLogger";
    public static final String PDF_PROCESSING_TOOLS_TAG = "YJPDFProcessingTools";
    public static final String CONVERSION_API_WRAPPERS_TAG = "ConversionAPIWrappers";

    public static final String DOUBLE_COLON = "::";

    /**
     * Keys for timing and output entries are written in camelCase, and the three phantomJs keys
     * share one prefix.
     */
    public static final String WRITE_TO_TEXT_OR_DB_KEY = "writeToTextOrDB";

    public static final String TOTAL_TIME_KEY = "totalTime";

    public static final String PHANTOM_JS_STARTUP_TIME_KEY = "phantomJsStartupTime";

    public static final String PHANTOM_JS_LAYER_TIME_KEY = "phantomJsLayerTime";

    public static final String PHANTOM_JS_EXIT_TIME_KEY = "phantomJsExitTime";

    public static final String SVG_TO_KVG_TAG = "YJSVGToKVG";

    public static final String ENGLISH_LANGUAGE_CODE = "en";

    /**
     * ENGLISH_LOCALE_CODE is defined from ENGLISH_LANGUAGE_CODE, so both always hold the same
     * two-letter code and change together.
     */
    public static final String ENGLISH_LOCALE_CODE = ENGLISH_LANGUAGE_CODE;
    public static final int LEVEL_FIVE = 5;
    /**
     * Key names for message parameters use camelCase like the timing keys above.
     */
    public static final String HTML_NAME_KEY = "htmlName";
    public static final String LINE_NUMBER_KEY = "lineNumber";
    public static final String OFFSET_KEY = "offset";
    public static final String ACTION_KEY = "action";
    public static final int LEVEL_SIX = 6;
    public static final String MATH_CATEGORY = "math";

    /**
     * Spells out in full the same name that RESOURCES_PACKAGE_PREFIX plus
     * GENERIC_PUBLISHER_MESSAGES_NAME would build, so editing the prefix does not update this
     * constant.
     */
    public static final String GENERIC_PUBLISHER_MESSAGES_CLASS = "com.amazon.language.resources.GenericPublisherMessages";
    public static final String RESOURCES_PACKAGE_PREFIX = "com.amazon.language.resources.";
    public static final String GENERIC_PUBLISHER_MESSAGES_NAME = "GenericPublisherMessages";
    public static final String ALTERNATE_WEBSITE_PATH_CLASS = "com.amazon.language.resources.AlternateWebsitePath";
    public static final String WILDCARD = "*";
    /**
     * Typed as CharSequence rather than String, so it fits methods such as String.contains or
     * String.replace that take a CharSequence, but it must be converted with toString where a
     * String is required.
     */
    public static final CharSequence SEMICOLON = ";";
    public static final String DISPLAY_PROPERTY = "display";
    public static final String EQUALS = "=";

    /**
     * Constant order fixes each ordinal() value; appending a constant keeps existing ordinals,
     * while inserting or reordering shifts them for any code that stores or compares ordinals.
     */
    public enum FixCategory {

        Skippable,

        Transform,

        Fatal,

        Unused,

        Uncategorized,

        SkippableBasedOnClient
    }

    public enum LinkType { External, Internal }

    /**
     * Debug, Info and Ignore share names with LogLevel constants in the same order, followed by
     * Warn, Fix and Reject; valueOf on these names is case-sensitive.
     */
    public enum ValidationAction {
        Debug,
        Info,
        Ignore,
        Warn,
        Fix,
        Reject
    }
    public enum BrailleGrade { Grade1, Grade2, Grade3 }

    public enum ActionStatus {
        Default,
        WithAlternate,
        NoAction,
        FixInProgress
    }

    /**
     * A single-constant enum, so values() returns one element, Default.
     */
    public enum SingleMode {
        Default
    }

    public enum PublisherType {
        Default,
        KDP,
        KindleDocuments
    }

    /**
     * None is declared first and FixedLayout last, with the four reflowable kinds between them.
     */
    public enum ReflowType {
        None,
        LatinReflowable,
        JPReflowable,
        ZHReflowable,
        RUReflowable,
        FixedLayout
    }

}
