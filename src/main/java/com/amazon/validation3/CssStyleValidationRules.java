/*
 * Builds a larger rule table in the same order as CssPreprocessorRules: registerDefaults, then CSS
 * property keys by name, then message codes by code. Entries fall into two tiers, Grade1 with
 * ActionStatus.NoAction and Grade2 with ActionStatus.FixInProgress, and every call passes
 * SingleMode.Default. KindleDocumentErrorRulesV4 extends this class, so its six Kindle-document
 * codes are added only after this constructor finishes every registration below.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants;

/**
 * Declares no fields or methods of its own; its only effect is the set of entries the constructor
 * passes to the inherited register methods.
 */
public class CssStyleValidationRules extends ErrorRegistry {

    public CssStyleValidationRules() {
        // registerDefaults runs before any specific entry, as in CssPreprocessorRules, so the
        // specific name and code entries are registered on top of the defaults.
        registerDefaults();

        // First tier: thirteen name keys tagged Grade1 and NoAction. Each key has three
        // semicolon-separated fields with the CSS property in the middle. Prefixed -webkit- forms
        // and unprefixed forms are listed as separate keys because they are different strings.
        registerByName("*;text-overflow;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("*;box-sizing;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("*;-webkit-column-break-after;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("*;column-break-after;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("*;-webkit-border-horizontal-spacing;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("*;border-horizontal-spacing;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("*;-webkit-border-vertical-spacing;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("*;border-vertical-spacing;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("*;-webkit-line-break;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("*;line-break;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // These two keys put body in the first field instead of *, unlike every other key in the
        // Grade1 tier.
        registerByName("body;leftmargin;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        registerByName("body;topmargin;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // width is also registered by CssPreprocessorRules with the same Grade1, Default and
        // NoAction values, so the two tables agree on it.
        registerByName("*;width;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);

        // Second tier: Grade2 with FixInProgress. table;caption-side;* is the only key in this
        // tier whose first field is not *.
        registerByName("table;caption-side;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;-webkit-box-shadow;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;box-shadow;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;-webkit-box-pack;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;box-pack;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;-webkit-box-orient;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;box-orient;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;-webkit-box-align;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;box-align;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;-webkit-line-clamp;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;line-clamp;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // writing-mode and its prefixed form carry the same Grade2 and FixInProgress values as in
        // CssPreprocessorRules.
        registerByName("*;-webkit-writing-mode;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;writing-mode;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);


        // left and right are registered only in this class, while top, bottom and position appear
        // in both rule tables with identical arguments.
        registerByName("*;left;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;right;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;top;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;bottom;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        registerByName("*;position;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // This is the only key here with a value, -webkit-box, in the third field instead of *. It
        // sits alongside the -webkit-box-* properties registered above.
        registerByName("*;display;-webkit-box", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);

        // Code rules follow the same two tiers. The first three codes are Grade1 with NoAction,
        // and the remaining ten are Grade2 with FixInProgress.
        registerByCode(
                MessageCode.YJ_TEXT_ANALYSER_INVALID_CODE_POINT,
                StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction
        );

        // The newline and style-combination codes are registered only in this table;
        // CssPreprocessorRules registers the invalid-code-point code alone in its Grade1 tier.
        registerByCode(
                MessageCode.YJ_ADAPTER_TOO_MANY_NEWLINE_IN_TEXT,
                StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction
        );

        registerByCode(
                MessageCode.YJ_VALIDATOR_UNSUPPORTED_STYLE_COMBINATION,
                StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction
        );

        // The empty-container, text-decoration, background-color and two first-letter codes are
        // registered only here, not in CssPreprocessorRules.
        registerByCode(
                MessageCode.YJ_VALIDATOR_EMPTY_CONTAINER_FOUND,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress
        );
        registerByCode(
                MessageCode.YJ_OPTIMISER_TEXT_DECORATION_ON_EMPTY_CONTAINER,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress
        );

        // Both negative-margin codes are FixInProgress here, while CssPreprocessorRules registers
        // them as NoAction. The same message is therefore tagged differently depending on which
        // table an instance was built from.
        registerByCode(
                MessageCode.YJ_VALIDATOR_NEGATIVE_MARGIN_NOT_SUPPORTED_IN_TABLE,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress
        );

        registerByCode(
                MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_INLINE_BGCOLOR_MARGIN,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress
        );

        registerByCode(
                MessageCode.YJ_ADAPTER_PREPROCESSER_FIRSTLETTER_NOT_FOUND,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress
        );

        registerByCode(
                MessageCode.YJ_VALIDATOR_NEGATIVE_MARGIN_ON_FLOAT,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress
        );

        registerByCode(
                MessageCode.YJ_ADAPTER_PREPROCESSER_FIRSTLETTER_UNSUPPORTED,
                StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress
        );

        // The last three codes match CssPreprocessorRules exactly in grade, mode and action
        // status.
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
