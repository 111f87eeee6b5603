/*
 * Builds a fixed rule table when constructed. registerDefaults runs first, then six CSS property
 * keys are registered by name and six message codes by code. Each entry is tagged with a braille
 * grade, a SingleMode and an ActionStatus. KindleDocumentErrorRulesV3 extends this class, so its
 * entries are added only after this body has run.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants;

/**
 * Every entry here passes SingleMode.Default, so entries differ only in key, grade and action
 * status.
 */
public class CssPreprocessorRules extends ErrorRegistry {

    public CssPreprocessorRules() {
        registerDefaults();
        // Each name key has three semicolon-separated fields with the CSS property in the middle.
        // width is the only name entry tagged Grade1 with NoAction; the other five are Grade2 with
        // FixInProgress.
        registerByName("*;width;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("*;top;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;bottom;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;position;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // The -webkit- prefixed and unprefixed writing-mode keys are different strings, so each
        // spelling gets its own registration.
        registerByName("*;-webkit-writing-mode;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;writing-mode;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);

        registerByCode(
                MessageCode.YJ_TEXT_ANALYSER_INVALID_CODE_POINT,
                StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction
        );

        // Both negative-margin codes are Grade2 but NoAction here, unlike the three preprocessor
        // codes below, which are Grade2 with FixInProgress. CssStyleValidationRules tags both
        // negative-margin codes FixInProgress instead.
        registerByCode(
                MessageCode.YJ_VALIDATOR_NEGATIVE_MARGIN_ON_FLOAT,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction
        );

        registerByCode(
                MessageCode.YJ_VALIDATOR_NEGATIVE_MARGIN_NOT_SUPPORTED_IN_TABLE,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction
        );

        registerByCode(
                MessageCode.YJ_ADAPTER_PREPROCESSER_DROP_CAP_PARA_LINE_HEIGHT_ZERO,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress
        );
        registerByCode(
                MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_INLINE_BGIMAGE_MARGIN,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress
        );

        registerByCode(
                MessageCode.YJ_ADAPTER_PREPROCESSER_UNSUPPORTED_PSEUDO_SELECTORS,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress
        );


    }
}
