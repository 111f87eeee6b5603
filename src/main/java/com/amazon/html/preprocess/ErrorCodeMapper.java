/*
 * Translates the integer failure codes reported by the preprocessing step into MessageCode values
 * through a static lookup table. The table is filled once when the class loads, using single
 * entries and inclusive ranges that share one code. fromErrorCode looks the number up and uses
 * UNKNOWN_FAILURE for any number not in the table. For crash and unknown results only, it then
 * swaps in the LARGE_WORD_DOC variant when the configured input format is DOC or DOCX.
 */
package com.amazon.html.preprocess;

import java.util.HashMap;
import java.util.Map;

import com.amazon.logging.DocumentFormat;
import com.amazon.logging.MessageLoaderFactory;
import com.amazon.conversion.errors.MessageCode;

public class ErrorCodeMapper {

    /**
     * The keys missing from the table are 13, 20, 121 to 129, 143, anything below 1 and anything
     * above 146; all of them resolve to UNKNOWN_FAILURE.
     */
    private static final Map<Integer, MessageCode> FAILURE_CODES = new HashMap<Integer, MessageCode>();

    static {
        FAILURE_CODES.put(1, MessageCode.YJ_ADAPTER_PREPROCESSER_HTML_LOAD_FAILURE);
        FAILURE_CODES.put(2, MessageCode.YJ_ADAPTER_PREPROCESSER_INJECTION_FAILURE);
        FAILURE_CODES.put(3, MessageCode.YJ_ADAPTER_PREPROCESSER_JAVASCRIPT_FAILURE);
        FAILURE_CODES.put(4, MessageCode.YJ_ADAPTER_PREPROCESSER_INTERNAL_FAILURE);
        FAILURE_CODES.put(5, MessageCode.YJ_ADAPTER_PREPROCESSER_INVALID_ARGUMENTS);
        FAILURE_CODES.put(6, MessageCode.YJ_ADAPTER_PREPROCESSER_DOCUMENT_INVALID);
        FAILURE_CODES.put(7, MessageCode.YJ_ADAPTER_PREPROCESSER_INCOMPATIBLE_PHANTOMJS);
        FAILURE_CODES.put(8, MessageCode.YJ_ADAPTER_PREPROCESSER_MEDIA_QUERY_USED_FOR_NON_FIXED_LAYOUT);
        FAILURE_CODES.put(9, MessageCode.YJ_ADAPTER_PREPROCESSER_FAILURE_FROM_SIMULATOR);
        // Both 10 and 141 map to UNSUPPORTED_PSEUDO_SELECTORS, so the message code alone does not
        // tell these two numbers apart.
        FAILURE_CODES.put(10, MessageCode.YJ_ADAPTER_PREPROCESSER_UNSUPPORTED_PSEUDO_SELECTORS);
        FAILURE_CODES.put(11, MessageCode.YJ_ADAPTER_PREPROCESSER_MEDIA_QUERY_USED_FOR_FIXED_LAYOUT);
        FAILURE_CODES.put(12, MessageCode.YJ_ADAPTER_PREPROCESSER_UNSUPPORTED_VALUE_FROM_TOP_DOWN_TRANSFORMER);
        FAILURE_CODES.put(14, MessageCode.YJ_ADAPTER_PREPROCESSER_FONT_SIZE_ZERO);
        FAILURE_CODES.put(15, MessageCode.YJ_ADAPTER_PREPROCESSER_PREPROCESS_TRANSFORMER_FAILED);
        FAILURE_CODES.put(16, MessageCode.YJ_ADAPTER_PREPROCESSER_BOX_POSITION_CALCULATION_FAILURE);
        FAILURE_CODES.put(17, MessageCode.YJ_ADAPTER_PREPROCESSER_OBJECT_NOT_INITIALIZED);
        FAILURE_CODES.put(18, MessageCode.YJ_ADAPTER_PREPROCESSER_VALIDATOR_FAILURE);
        FAILURE_CODES.put(19, MessageCode.YJ_ADAPTER_PREPROCESSER_INVALID_PROPERTY_VALUE);
        // Ranges are inclusive at both ends: 21, 22, 23 and 24 all map to PATTERN_FLOAT_AND_CLEAR.
        for (int i = 21; i <= 24; i++) {
            FAILURE_CODES.put(i, MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_FLOAT_AND_CLEAR);
        }
        FAILURE_CODES.put(25, MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_MIN_HEIGHT_POS_ABS_HEIGHT);
        FAILURE_CODES.put(26, MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_BOX_SIZING_INLINE);
        for (int i = 27; i <= 31; i++) {
            FAILURE_CODES.put(i, MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_WEBKIT_TRANSFORM);
        }
        FAILURE_CODES.put(32, MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_BGIMAGE_LINEAR_GRADIENT);
        for (int i = 33; i <= 34; i++) {
            FAILURE_CODES.put(i, MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_INLINE_BGCOLOR_MARGIN);
        }
        for (int i = 35; i <= 36; i++) {
            FAILURE_CODES.put(i, MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_INLINE_BGIMAGE_MARGIN);
        }
        // The widest range: all 84 numbers from 37 through 120 become PATTERN_DETECTION_FAILURE.
        for (int i = 37; i <= 120; i++) {
            FAILURE_CODES.put(i, MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_DETECTION_FAILURE);
        }

        FAILURE_CODES.put(130, MessageCode.YJ_ADAPTER_PREPROCESSER_UNSUPPORTED_COUNTER_TYPE_WITH_INLINE_BLOCK);
        FAILURE_CODES.put(131, MessageCode.YJ_ADAPTER_PREPROCESSER_UNSUPPORTED_CONTENT_BEFORE_LI);
        FAILURE_CODES.put(132, MessageCode.YJ_ADAPTER_PREPROCESSER_FIRSTLINE_UNSUPPORTED_DISPLAY_TAG);
        FAILURE_CODES.put(133, MessageCode.YJ_ADAPTER_PREPROCESSER_INLINECHILD_UNSUPPORTED_DISPLAY_TAG);
        FAILURE_CODES.put(134, MessageCode.YJ_ADAPTER_PREPROCESSER_FIRSTLETTER_UNSUPPORTED);
        FAILURE_CODES.put(135, MessageCode.YJ_ADAPTER_PREPROCESSER_FIRSTLETTER_NOT_FOUND);
        FAILURE_CODES.put(136, MessageCode.YJ_ADAPTER_PREPROCESSER_EMPTY_TAG_AFTER_FLOAT_UNSUPPORTED);
        FAILURE_CODES.put(137, MessageCode.YJ_ADAPTER_PREPROCESSER_DROP_CAP_PARA_LINE_HEIGHT_ZERO);
        FAILURE_CODES.put(138, MessageCode.YJ_ADAPTER_PREPROCESSER_MATHML_UNSUPPORTED_TAG);
        FAILURE_CODES.put(139, MessageCode.YJ_ADAPTER_PREPROCESSER_PHANTOMJS_CRASH);
        FAILURE_CODES.put(140, MessageCode.YJ_ADAPTER_PREPROCESSER_UNSUPPORTED_QUERY_SELECTOR);
        FAILURE_CODES.put(141, MessageCode.YJ_ADAPTER_PREPROCESSER_UNSUPPORTED_PSEUDO_SELECTORS);
        FAILURE_CODES.put(142, MessageCode.YJ_ADAPTER_PREPROCESSER_PRESENTATION_MATHML_NOT_FOUND);
        FAILURE_CODES.put(144, MessageCode.YJ_ADAPTER_PREPROCESSER_MATHML_PROCESSING_ERROR);
        FAILURE_CODES.put(145, MessageCode.YJ_ADAPTER_ERROR_IN_HANDLING_INPUT_FILE);
        FAILURE_CODES.put(146, MessageCode.YJ_ADAPTER_PREPROCESSER_COUNTER_UNSUPPORTED);
    }

    public static MessageCode fromErrorCode(int errorCode) {
        // The int is boxed for the lookup, and a missing key returns null, which the next check
        // turns into UNKNOWN_FAILURE; for example, 13 gives UNKNOWN_FAILURE.
        MessageCode msgCode = FAILURE_CODES.get(errorCode);
        if (msgCode == null) {
            msgCode = MessageCode.YJ_ADAPTER_PREPROCESSER_UNKNOWN_FAILURE;
        }

        // Only crash and unknown results are re-examined: 139 with a DOCX format becomes
        // PHANTOMJS_CRASH_LARGE_WORD_DOC, while 139 with no format set stays PHANTOMJS_CRASH.
        if (msgCode == MessageCode.YJ_ADAPTER_PREPROCESSER_PHANTOMJS_CRASH ||
                msgCode == MessageCode.YJ_ADAPTER_PREPROCESSER_UNKNOWN_FAILURE) {
            // The format comes from the global MessageLoaderFactory configuration, so the same
            // number can give different results under different configurations.
            DocumentFormat docFormat = MessageLoaderFactory.getInstance().getConfiguration().getFormat();
            // A null format leaves the code unchanged.
            if (docFormat != null && (docFormat.equals(DocumentFormat.DOC) || docFormat.equals(DocumentFormat.DOCX))) {
                msgCode = MessageCode.YJ_ADAPTER_PREPROCESSER_PHANTOMJS_CRASH_LARGE_WORD_DOC;
            }
        }

        return msgCode;
    }
};
