/*
 * Gives each tracked conversion metric a short code and turns a Metric's name and dimension into
 * that code. Each constant stores a metric name, an optional dimension and the code. The static
 * block indexes the constants by name and dimension joined with a dot, and getMetricsCode first
 * tries that exact key. When there is no exact match and the metric has a dimension, a few metrics
 * whose dimension holds a variable value are recognised by key prefix. These get their code plus
 * '#'-separated parts of the dimension, and anything else yields null.
 */
package com.amazon.wordconverter.conversion;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.conversion.errors.MessageCode;
import com.amazon.util.inline.Metric;

import java.util.HashMap;
import java.util.Map;

public enum MetricsCode {
    /**
     * Constants with a null second argument match metrics that have no dimension; for example,
     * WORD_CONVERSION_SUCCESS matches a metric named "WordConversionSuccess" with no dimension.
     */
    WORD_JP_DOCUMENT("WordConversion", "JPDocument", "W_01"),
    WORD_REVISIONS("wordDocument", "hasRevisions", "W_03"),
    WORD_CLASSNAME_NOTUPDATED("Word", "ClassNameNotUpdated", "W_05"),
    WORD_DROPCAPS("Word", "DropCaps", "W_07"),
    /**
     * The dimension comes from FileType, so the key is "WordSourceExtension.doc"; the map lookup
     * is case-sensitive, so a dimension of "DOC" would not match exactly.
     */
    WORD_SOURCE_EXTENSION_DOC("WordSourceExtension", FileType.DOC.getValue(), "W_08"),
    WORD_SOURCE_EXTENSION_DOCX("WordSourceExtension", FileType.DOCX.getValue(), "W_09"),
    WORD_SOURCE_PLATFORM_WINDOWS("WordSourcePlatform", "Windows", "W_10"),
    WORD_SOURCE_PLATFORM_MAC("WordSourcePlatform", "Macintosh", "W_11"),
    /**
     * A metric that carries the version in its dimension does not match this key exactly and is
     * handled by the prefix fallback in getMetricsCode.
     */
    WORD_SOURCE_VERSION("WordSourceVersion", null, "W_12"),
    WORD_CONVERSION_SUCCESS("WordConversionSuccess", null, "W_13"),



    /**
     * Several template constants share "KT.KTemplateName" and are told apart by the dimension,
     * giving keys such as "KT.KTemplateName.KTClassic-1.0".
     */
    TEMPLATE_CLASSIC("KT.KTemplateName", "KTClassic-1.0", "T_01"),
    TEMPLATE_MODERN("KT.KTemplateName", "KTModern-1.0", "T_02"),
    TEMPLATE_APPLIED("KT.KTemplateApplied", null, "T_03"),
    TEMPLATE_STYLES_COUNT("KT.DistinctStylesUsedInDocument", null, "T_04"),
    TEMPLATE_BOOK_ID("KT.KindleTemplateBookId", null, "T_05"),
    TEMPLATE_AMORE("KT.KTemplateName", "KTAmore-1.0", "T_06"),
    TEMPLATE_COSMOS("KT.KTemplateName", "KTCosmos-1.0", "T_07"),
    TEMPLATE_STRANGER("KT.KTemplateName", "KTStranger-1.0", "T_08"),
    TEMPLATE_STYLE_GROUP1("KT.StyleOccurrence", "KAuthorName", "T_G01"),
    TEMPLATE_STYLE_GROUP2("KT.StyleOccurrence", "KBackMatterTitle", "T_G02"),
    TEMPLATE_STYLE_GROUP3("KT.StyleOccurrence", "KBlockQuote", "T_G03"),
    TEMPLATE_STYLE_GROUP4("KT.StyleOccurrence", "KBookEpigraph", "T_G04"),
    TEMPLATE_STYLE_GROUP5("KT.StyleOccurrence", "KBookEpigraphAttribution", "T_G05"),
    TEMPLATE_STYLE_GROUP6("KT.StyleOccurrence", "KBookSubtitle", "T_G06"),
    TEMPLATE_STYLE_GROUP7("KT.StyleOccurrence", "KBookTitle", "T_G07"),
    TEMPLATE_STYLE_GROUP8("KT.StyleOccurrence", "KChapterEpigraph", "T_G08"),
    TEMPLATE_STYLE_GROUP9("KT.StyleOccurrence", "KChapterSubtitle", "T_G09"),
    TEMPLATE_STYLE_GROUP10("KT.StyleOccurrence", "KChapterTitle", "T_G10"),
    TEMPLATE_STYLE_GROUP11("KT.StyleOccurrence", "KCopyrightText", "T_G11"),
    TEMPLATE_STYLE_GROUP12("KT.StyleOccurrence", "KDedication", "T_G12"),
    TEMPLATE_STYLE_GROUP13("KT.StyleOccurrence", "KFirstParagraph", "T_G13"),
    TEMPLATE_STYLE_GROUP14("KT.StyleOccurrence", "KFrontMatterTitle", "T_G14"),
    TEMPLATE_STYLE_GROUP15("KT.StyleOccurrence", "KPartSubtitle", "T_G15"),
    TEMPLATE_STYLE_GROUP16("KT.StyleOccurrence", "KPartTitle", "T_G16"),
    TEMPLATE_STYLE_GROUP17("KT.StyleOccurrence", "KPoem", "T_G17"),
    TEMPLATE_STYLE_GROUP18("KT.StyleOccurrence", "KSeparator", "T_G18"),
    TEMPLATE_STYLE_GROUP19("KT.StyleOccurrence", "KSubchapterTitle", "T_G19"),
    TEMPLATE_STYLE_GROUP20("KT.StyleOccurrence", "KIntroductaryQuote", "T_G20"),
    TEMPLATE_STYLE_GROUP21("KT.StyleOccurrence", "KOpeningQuote", "T_G21"),
    TEMPLATE_STYLE_GROUP22("KT.StyleOccurrence", "KOpeningQuoteCredit", "T_G22"),
    TEMPLATE_STYLE_GROUP23("KT.StyleOccurrence", "KPageTitle", "T_G23"),
    TEMPLATE_STYLE_GROUP24("KT.StyleOccurrence", "KChapterFirstParagraph", "T_G24"),


    TOC_PRESENT("TOCPresentInWord", null, "P_01"),
    TOC_CREATION_SUCCESS("TOCcreation.success", null, "P_02"),
    WORD_FILE_WITH_SPACE_TEXT("wordFileWithLeadingOrTrailingSpaceText", null, "P_03"),
    WRITING_MODE_CHANGE("UpdateWritingMode", "ChangeWritingMode", "P_04"),
    NO_WRITING_MODE_CHANGE("UpdateWritingMode", "NoWritingModeChange", "P_05"),
    MOST_OCCURRING_FONT("MostOccuringFont", null, "P_06"),
    NO_MOST_OCCURRING_FONT("NoMostOccuringFont", null , "P_07"),
    INDENT_UPDATES("wordFileWithIndentUpdates", null , "P_08"),
    LETTER_SPACING_UPDATES("wordFileWithLetterSpacingUpdates", null , "P_09"),
    NEGATIVE_INDENTS("wordFileWithNegativeIndents", null , "P_10"),
    MARGIN_PROPERTY_NOT_UPDATED_WORD("WordPostProcessing", "InternalMetrics.MarginPropertyNotUpdate", "P_12"),
    MARGIN_UPDATE_FAILED_WORD("WordPostProcessing", "InternalMetrics.MarginUpdateFailed", "P_14"),
    MARGIN_UPDATED_WORD("WordPostProcessing", "MarginUpdated", "P_15"),
    ZERO_VALUE_STYLE_PRESENT("zeroValueStylePresent", null, "P_16"),
    INLINE_BLOCK_OCCURRENCE("wordConversion", "inlineBlockOccurrence", "P_17"),
    REMOVED_EMPTY_TAGS("RemoveLastEmptyParagraph", "RemovedEmptyTags", "P_18"),
    WORD_INVALID_DROPCAPS("Word", "InvalidDropCapsUsecase", "P_20"),
    NO_CHAR_IN_ENDHTML("NoCharInLast150BytesInHtml", null, "P_21"),
    TOC_NOT_IN_ORDER("TOC", "linkReferencesNotInOrder", "P_22"),
    NO_LEFT_MARGIN_P_TAG("leftMarginNotFoundForPTag", null, "P_23"),
    NO_P_TAG_FOR_A_TAG("pTagNotFoundForCorrespondingATag", null, "P_24"),
    INLINE_BLOCK_OCCURRENCE_NOT_HANDLED("wordConversion", "inlineBlockOccurrenceNotHandled", "P_25"),


    LANG_NOT_PREDICTED("langPrediction", "langCouldNotBePredicted", "L_01"),
    LANG_PREDICTION_EXCEPTION("langPrediction", "langCouldNotBePredicted.genericException", "L_02"),
    LANG_PREDICTED("langPrediction", "lang", "L_03"),
    LANG_CHARSET_CONVERT("convert", null, "L_04"),
    LANG_UTF8_DATA("alreadyUTF8Data", null, "L_05"),
    LANG_CHARSET_SOURCE_NOT_FOUND("langPrediction", "sourceCharSetNotFound", "L_06"),
    LANG_NOT_PROVIDED("DocumentLanguage", "LanguageNotProvidedByUser", "L_07"),
    LANG_INCORRECT_PREDICTION("DocumentLanguage", "IncorrectPrediction", "L_08"),

    // OPF writing mode metrics
    OPF_RECORDED_WRITING_MODE_HLR("RecordedWritingModeInOPF", "horizontal-lr", "O_01"),
    OPF_RECORDED_WRITING_MODE_HRL("RecordedWritingModeInOPF", "horizontal-rl", "O_02"),
    OPF_RECORDED_WRITING_MODE_VLR("RecordedWritingModeInOPF", "vertical-lr", "O_03"),
    OPF_RECORDED_WRITING_MODE_VRL("RecordedWritingModeInOPF", "vertical-rl", "O_04"),
    OPF_RECORDED_PAGE_PROGRESSION("RecordedPageProgressionInOPF", "rtl", "O_05"),

    WORD_TO_HTML_CONVERSION(MetricName.KC_WORD_CONVERSION.getValue(), null, "LAT_01"),
    TEMPLATE_APPLICATION("KT.KindleTemplateApplication", null, "LAT_02"),
    WORD_TO_EPUB_LATENCY("WordToEpubLatency", null, "LAT_03"),

    CONVERSION_FAILED("WordConversionFailed", null, "E_01"),

    /**
     * The MessageCode string serves as both metric name and code, so a metric with that name and
     * no dimension maps back to the same string.
     */
    ERR_CODE_PRE_WORD97_FILEFORMAT(MessageCode.WORD_CONV_PRE_WORD97_FILEFORMAT.getStringCode(), null, MessageCode.WORD_CONV_PRE_WORD97_FILEFORMAT.getStringCode()),
    ERR_CODE_UNSUPPORTED_FILEFORMAT(MessageCode.WORD_CONV_UNSUPPORTED_FILEFORMAT.getStringCode(), null, MessageCode.WORD_CONV_UNSUPPORTED_FILEFORMAT.getStringCode()),
    ERR_CODE_FILE_CORRUPTED(MessageCode.WORD_CONV_FILE_CORRUPTED.getStringCode(), null, MessageCode.WORD_CONV_FILE_CORRUPTED.getStringCode()),
    ERR_CODE_FILE_PASSWORD_PROTECTED(MessageCode.WORD_CONV_FILE_PASSWORD_PROTECTED.getStringCode(), null, MessageCode.WORD_CONV_FILE_PASSWORD_PROTECTED.getStringCode()),
    ERR_CODE_EMPTY_DOCUMENT(MessageCode.WORD_CONV_EMPTY_DOCUMENT_ERROR.getStringCode(), null, MessageCode.WORD_CONV_EMPTY_DOCUMENT_ERROR.getStringCode()),
    ERR_CODE_FAILED_INTERNAL(MessageCode.WORD_CONV_FAILED_INTERNAL.getStringCode(), null, MessageCode.WORD_CONV_FAILED_INTERNAL.getStringCode()),
    EPUB_PROCESSOR_FAILED(MessageCode.EPUB_PROCESSOR_FAILED.getStringCode(), null, MessageCode.EPUB_PROCESSOR_FAILED.getStringCode());


    /**
     * These hold the metric name, the dimension expected with it (null when the metric has none)
     * and the short code reported for the pair.
     */
    private final String m_firstName;
    private final String m_lastName;
    private final String m_code;
    /**
     * Keys are the name alone, or the name and dimension joined by a dot. This field is declared
     * before the static block so it already exists when the block fills it, because static
     * initializers run in textual order after the constants.
     */
    private static Map<String, String> s_metricsCodeMap = new HashMap<String, String>();

    static {
        // If two constants built the same key, the later one in declaration order would overwrite
        // the earlier code.
        for (MetricsCode metricsCode : MetricsCode.values()) {
            s_metricsCodeMap.put(getMetricName(metricsCode.getFirstName(), metricsCode.getLastName()), metricsCode.getCode());
        }
    }

    private MetricsCode(String firstName, String lastName, String code) {
        m_firstName = firstName;
        m_lastName = lastName;
        m_code = code;
    }

    public String getFirstName() {
        return m_firstName;
    }

    public String getLastName() {
        return m_lastName;
    }

    public String getCode() {
        return m_code;
    }

    /**
     * The dot is dropped when the dimension is null: ("KT.KTemplateName", "KTModern-1.0") gives
     * "KT.KTemplateName.KTModern-1.0", and ("WordConversionFailed", null) gives
     * "WordConversionFailed".
     */
    private static String getMetricName(String fName, String lName) {
        return fName + (lName == null ? "" : ("." + lName));
    }

    /**
     * Applies the same join to a constant; the fallback in getMetricsCode uses it to build the
     * prefixes it tests.
     */
    public static String getMetricName(MetricsCode metricsCode) {
        return metricsCode.m_firstName + (metricsCode.m_lastName == null ? "" : ("." + metricsCode.m_lastName));
    }

    public static String getMetricsCode(Metric metric) {
        String metricsName = metric.getName();
        String dimension = metric.getDimension();
        // The key is built the same way as the map keys, so a metric whose name and dimension
        // equal a constant's two parts is found directly.
        String metricKey = getMetricName(metricsName, dimension);

        String metricsCode = s_metricsCodeMap.get(metricKey);
        String[] dimensionArray = null;
        String delimiter = "#";

        // The fallback runs only when the exact lookup fails and a dimension is present; an
        // unmatched metric without a dimension returns null.
        if (metricsCode == null && dimension != null) {
            // Splitting drops trailing empty strings, so a dimension made only of dots gives an
            // empty array, which the length checks below guard against.
            dimensionArray = dimension.split("\\.");

            // The branches are tested in this order and the first matching prefix wins. For
            // example, name "langPrediction" with dimension "lang.fr" gives key
            // "langPrediction.lang.fr" and code "L_03#fr".
            if(metricKey.startsWith(getMetricName(LANG_PREDICTED))) {
                if(dimensionArray.length > 1) {
                    metricsCode = LANG_PREDICTED.getCode() + delimiter + dimensionArray[1];
                }
            } else if(metricKey.startsWith(getMetricName(LANG_INCORRECT_PREDICTION))) {
                // At least five dot-separated parts are needed, and the third and fifth are kept:
                // dimension "IncorrectPrediction.a.b.c.d" gives "L_08#b#d", while fewer parts
                // leave the result null.
                String dimension2 = ((dimensionArray.length > 2)? dimensionArray[2] : null);
                String dimension4 = ((dimensionArray.length > 4)? dimensionArray[4] : null);
                if (dimension2 != null && dimension4 != null) {
                    metricsCode = LANG_INCORRECT_PREDICTION.getCode() + delimiter + dimension2 + delimiter + dimension4;
                }
            } else if(metricKey.startsWith(getMetricName(MetricsCode.MOST_OCCURRING_FONT))) {
                // The prefix is just "MostOccuringFont", so name "MostOccuringFont" with dimension
                // "Arial" gives "P_06#Arial".
                if(dimensionArray.length > 0) {
                    metricsCode = MOST_OCCURRING_FONT.getCode() + delimiter + dimensionArray[0];
                }
            } else if(metricKey.startsWith(getMetricName(MetricsCode.LANG_CHARSET_CONVERT))) {
                // The prefix is "convert", so any metric key beginning with it qualifies;
                // dimension "ISO-8859-1" gives "L_04#ISO-8859-1".
                if(dimensionArray.length > 0) {
                    metricsCode = LANG_CHARSET_CONVERT.getCode() + delimiter + dimensionArray[0];
                }
            } else if(metricKey.startsWith(getMetricName(MetricsCode.CONVERSION_FAILED))) {
                // Any dimension collapses to the plain code "E_01".
                metricsCode = CONVERSION_FAILED.getCode();
            } else if (metricKey.startsWith(getMetricName(MetricsCode.WORD_SOURCE_VERSION)) && dimensionArray.length > 1) {
                // Only the first two version parts are kept: dimension "16.0.4266" gives
                // "W_12#16.0". A single-part dimension fails the length check and leaves null.
                metricsCode = WORD_SOURCE_VERSION.getCode() + delimiter + dimensionArray[0] + "." + dimensionArray[1];
            }
        }
        // The result is null when neither the exact key nor any fallback branch produced a code.
        return metricsCode;
    }
}
