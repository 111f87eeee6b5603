/*
 * Fills an ErrorRegistry with a fixed table that pairs each known issue with a BrailleGrade, a
 * SingleMode and an ActionStatus. The constructor first calls registerDefaults and then makes two
 * runs of registrations. The first run uses registerByName keys, each written as three
 * semicolon-separated parts: an element or "*", a CSS property or attribute, and a value or "*".
 * The second run uses registerByCode with constants taken from the static MessageCode import. Each
 * run is grouped Grade1, then Grade2, then Grade3, and all state lives in the inherited registry.
 */
package com.amazon.validation3;

import static com.amazon.conversion.errors.MessageCode.*;

import com.amazon.conversion.errors.StringConstants;

/**
 * Adds no fields or methods of its own, so its only behaviour is the constructor's calls into the
 * inherited registration methods, and every lookup against the table goes through ErrorRegistry.
 */
public class CssFixRegistry extends ErrorRegistry
{
    /**
     * Takes no arguments and reads no outside input, so every instance gets the same table;
     * changing the grade or action of one issue means editing the matching register call here.
     */
    public CssFixRegistry()
    {
        // Runs before any specific entry so the base entries exist first; if ErrorRegistry keeps
        // the last value registered for a key, any key below that the defaults also register ends
        // up with the grade and action given here.
        this.registerDefaults();

        // This key names the img element and its hspace attribute with "*" in the value part. Like
        // every name entry in this first run, down to box-sizing, it is paired with Grade1 and
        // ActionStatus.NoAction.
        this.registerByName("img;hspace;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // The prefixed and plain spellings of a property are different strings, so each needs its
        // own key. This pair, like the column-rule, column-break and border-image pairs below,
        // gives both forms the same grade and action, and they stay in step only if both keys are
        // edited together.
        this.registerByName("*;-webkit-box-direction;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;box-direction;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // Unlike most keys here, the first part names a single element, frameset, and the second
        // names its rows attribute.
        this.registerByName("frameset;rows;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;word-break;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;text-overflow;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;quotes;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // padding-right and margin-right sit in this Grade1 NoAction run, but padding-top,
        // padding-bottom, padding-left, margin-top, margin-bottom and margin-left are registered
        // later at Grade2 with FixInProgress, so the sides of one box property do not share a
        // grade.
        this.registerByName("*;padding-right;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;min-height;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;margin-right;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;hanging-punctuation;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // font-weight, font-variant and font-size are Grade1 NoAction, while font-style is
        // registered later at Grade2 with FixInProgress.
        this.registerByName("*;font-weight;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;font-variant;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;fill;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // The six column-rule keys cover width, style and colour, each in prefixed and plain form,
        // and all six share Grade1 NoAction.
        this.registerByName("*;-webkit-column-rule-width;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;column-rule-width;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;-webkit-column-rule-style;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;column-rule-style;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;-webkit-column-rule-color;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;column-rule-color;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;-webkit-column-break-after;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;column-break-after;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;-webkit-column-break-inside;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;column-break-inside;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // The general height key is Grade1 here, while the general width key is Grade2 further
        // down; the svg-specific height and width keys are both Grade1, so for width the svg key
        // and the "*" key carry different grades.
        this.registerByName("*;height;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;-webkit-border-image;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;border-image;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;line-height;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // These three display keys give an exact value instead of "*" in the third part. The
        // display values table, table-row and inline-table are registered later at Grade2, so the
        // value part has to be kept exactly as written, since table and table-column are separate
        // keys with different grades.
        this.registerByName("*;display;table-column", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;display;table-column-group", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;display;table-caption", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // These two keys put svg in the element part rather than "*". They sit at the same Grade1
        // NoAction as the code YJ_ADAPTER_SVG_IMG_NO_WIDTH_HEIGHT, while
        // YJ_ADAPTER_SVG_IMG_NO_COMPUTED_WIDTH_HEIGHT is registered at Grade3 with WithAlternate.
        this.registerByName("svg;width;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("svg;height;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // The five stroke keys, together with fill above, use "*" for both element and value and
        // share Grade1 NoAction.
        this.registerByName("*;stroke-width;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;stroke-miterlimit;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;stroke-linejoin;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;stroke-linecap;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;stroke;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // display with the value inline is Grade1 NoAction, whereas inline-table is a separate key
        // registered at Grade2 with FixInProgress.
        this.registerByName("*;display;inline", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // The align attribute is registered per element with different settings: p here at Grade1
        // NoAction, div at Grade2 FixInProgress and img at Grade3 FixInProgress. This constructor
        // adds no align key with "*" in the element part.
        this.registerByName("p;align;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;font-size;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByName("*;box-sizing;*", StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);

        // Grade2

        this.registerByName("*;-webkit-shape-outside;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;shape-outside;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;text-indent;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;padding-top;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;padding-bottom;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // background-color is one of the few colour-related keys in the Grade2 run; the
        // column-rule colour keys are Grade1.
        this.registerByName("*;background-color;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;zoom;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // The general width key is Grade2, while the svg width key stays at Grade1, so the two
        // keys for the same property differ only in the element part and in grade.
        this.registerByName("*;width;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // Here the plain box-shadow key comes before its prefixed form, the reverse of the other
        // pairs. The order of registration has no effect on the grade or action either key
        // receives.
        this.registerByName("*;box-shadow;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;-webkit-box-shadow;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;-webkit-appearance;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;appearance;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;padding-left;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;margin-bottom;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;margin-top;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;-webkit-box-pack;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;box-pack;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;-webkit-box-orient;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;box-orient;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // The writing-mode keys are Grade2 FixInProgress, while the vertical writing-mode codes
        // YJ_ADAPTER_VERTICAL_UNSUPPORTED_PRIMARY_WRITING_MODE and
        // YJ_ADAPTER_VERTICAL_UNSUPPORTED_CSS_WRITING_MODE are registered at Grade3 with
        // ActionStatus.Default.
        this.registerByName("*;-webkit-writing-mode;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;writing-mode;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("div;align;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;margin-left;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // These Grade2 display keys cover the values list-item, run-in, -webkit-box, table-row,
        // table and inline-table. Here the prefix is part of the value, not of the property, so it
        // sits in the third part of the key.
        this.registerByName("*;display;list-item", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;display;run-in", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;font-style;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;display;-webkit-box", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;vertical-align;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;display;table-row", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;display;table", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;display;inline-table", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;clip;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;caption-side;*", StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);

        // Grade3

        this.registerByName("img;align;*", StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByName("*;visibility;*", StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.WithAlternate);
        this.registerByName("*;list-style-type;*", StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.WithAlternate);

        // Code entries use the MessageCode constants brought in by the static import in place of
        // key strings. This first run, through MATH_SPEECH_TASK_INVALID_ARGS, pairs every code
        // with Grade1 and NoAction, matching the first name run, and has no heading of its own.
        this.registerByCode(YJ_ADAPTER_TOO_MANY_NEWLINE_IN_TEXT, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // YJ_VALIDATOR_UNSUPPORTED_STYLE_COMBINATION is kept at Grade1 NoAction alongside the
        // individual style keys in the first name run.
        this.registerByCode(YJ_VALIDATOR_UNSUPPORTED_STYLE_COMBINATION, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // The two YJ_VALIDATOR_DATA_TABLE_BLOCK_IMAGES codes are both Grade1 NoAction, while the
        // eight data-table size codes further down are all Grade3 Default.
        this.registerByCode(YJ_VALIDATOR_DATA_TABLE_BLOCK_IMAGES_YJR_DEPENDENT_PROPERTY_FOUND, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByCode(YJ_OPTIMISER_TEXT_DECORATION_ON_EMPTY_CONTAINER, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByCode(YJ_TEXT_ANALYSER_INVALID_CODE_POINT, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByCode(YJ_VALIDATOR_EMPTY_CONTAINER_FOUND, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByCode(YJ_VALIDATOR_DATA_TABLE_BLOCK_IMAGES_UNSUPPORTED_PROPERTY_FOUND, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByCode(YJ_ADAPTER_INVALID_DISPLAY_FOR_TABLE, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByCode(YJ_ADAPTER_SVG_IMG_NO_WIDTH_HEIGHT, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        // The three MATH_SPEECH_TASK codes and YJ_ADAPTER_MATH_SPEECH_PROCESSOR_FAILURE all share
        // Grade1 NoAction, while YJ_ADAPTER_MATHML_KVG_CONVERSION_ERROR is registered at Grade3
        // with ActionStatus.Default.
        this.registerByCode(MATH_SPEECH_TASK_FILEACCESS_ERROR, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByCode(MATH_SPEECH_TASK_JAVASCRIPT_ERROR, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByCode(YJ_ADAPTER_MATH_SPEECH_PROCESSOR_FAILURE, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);
        this.registerByCode(MATH_SPEECH_TASK_INVALID_ARGS, StringConstants.BrailleGrade.Grade1, StringConstants.SingleMode.Default, StringConstants.ActionStatus.NoAction);

        // Grade2

        this.registerByCode(YJ_VALIDATOR_NEGATIVE_MARGIN_ON_FLOAT, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByCode(YJ_ADAPTER_PREPROCESSER_FIRSTLETTER_NOT_FOUND, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // This first-letter code gets ActionStatus.Default, even though
        // YJ_ADAPTER_PREPROCESSER_FIRSTLETTER_NOT_FOUND just above gets FixInProgress at the same
        // grade.
        this.registerByCode(YJ_ADAPTER_PREPROCESSER_FIRSTLETTER_UNSUPPORTED, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_PREPROCESSER_FIRSTLINE_UNSUPPORTED_DISPLAY_TAG, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // YJ_VALIDATOR_NEGATIVE_MARGIN_NOT_SUPPORTED_IN_TABLE and
        // YJ_VALIDATOR_NEGATIVE_MARGIN_ON_FLOAT are both Grade2 FixInProgress, while
        // YJ_VALIDATOR_DROP_CAP_NOT_SUPPORTED_IN_TABLE is Grade3 Default.
        this.registerByCode(YJ_VALIDATOR_NEGATIVE_MARGIN_NOT_SUPPORTED_IN_TABLE, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByCode(YJ_VALIDATOR_FIRST_LINE_STYLE_APPLIED_TO_NON_CONTENT_CONTAINER, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByCode(YJ_ADAPTER_PREPROCESSER_PATTERN_INLINE_BGCOLOR_MARGIN, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // The two transform codes here are Grade2 FixInProgress, while
        // YJ_ADAPTER_TRANSFORM_WITH_HIGH_SCALE is Grade3 with WithAlternate.
        this.registerByCode(YJ_ADAPTER_TRANSFORM_WITH_TEXT, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByCode(YJ_ADAPTER_TRANSFORM_WITH_POS_NODE, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        // YJ_ADAPTER_PREPROCESSER_DROP_CAP_PARA_LINE_HEIGHT_ZERO is Grade2 FixInProgress, whereas
        // the table drop-cap code is Grade3 Default.
        this.registerByCode(YJ_ADAPTER_PREPROCESSER_DROP_CAP_PARA_LINE_HEIGHT_ZERO, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByCode(YJ_ADAPTER_PREPROCESSER_PATTERN_INLINE_BGIMAGE_MARGIN, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);
        this.registerByCode(YJ_ADAPTER_PREPROCESSER_UNSUPPORTED_PSEUDO_SELECTORS, StringConstants.BrailleGrade.Grade2, StringConstants.SingleMode.Default, StringConstants.ActionStatus.FixInProgress);

        // Grade3

        this.registerByCode(YJ_VALIDATOR_DROP_CAP_NOT_SUPPORTED_IN_TABLE, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJRASTERIZER_BOX_POSITION_EMPTY, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.WithAlternate);
        this.registerByCode(YJ_ADAPTER_SVG_IMG_NO_COMPUTED_WIDTH_HEIGHT, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.WithAlternate);
        // The linear-gradient background code is Grade3 WithAlternate, while the two inline
        // background pattern codes above are Grade2 FixInProgress.
        this.registerByCode(YJ_ADAPTER_PREPROCESSER_PATTERN_BGIMAGE_LINEAR_GRADIENT, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.WithAlternate);
        this.registerByCode(YJ_ADAPTER_SVG_UNSUP_BASE64_URL, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.WithAlternate);
        // Eight data-table size codes follow, four plain and four VERTICAL, covering large, long
        // and wide tables by cell count and large tables by character count. All eight share
        // Grade3 Default.
        this.registerByCode(YJ_VALIDATOR_LARGE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_VALIDATOR_LARGE_DATA_TABLE_WITH_MORE_CHARACTERS_NOT_SUPPORTED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_VALIDATOR_LONG_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_VALIDATOR_WIDE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_VALIDATOR_VERTICAL_LARGE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_VALIDATOR_VERTICAL_LARGE_DATA_TABLE_WITH_MORE_CHARACTERS_NOT_SUPPORTED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_VALIDATOR_VERTICAL_LONG_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_VALIDATOR_VERTICAL_WIDE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_TRANSFORM_WITH_HIGH_SCALE, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.WithAlternate);
        this.registerByCode(YJ_ADAPTER_MATHML_KVG_CONVERSION_ERROR, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        // The five audio and video tag codes, the general one and its four variants, all share
        // Grade3 Default.
        this.registerByCode(YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_MISSING_SRC, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_MISSING_MEDIA, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_EPUB_REQUIRED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_KDP, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        // YJ_VALIDATOR_ERROR_EMPTY_BOOK, EPUB_PROCESSOR_PARSING_FAILED and
        // YJ_VALIDATOR_TABLE_UNSUPPORTED_STRUCTURE are Grade3 Default.
        this.registerByCode(YJ_VALIDATOR_ERROR_EMPTY_BOOK, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(EPUB_PROCESSOR_PARSING_FAILED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_VALIDATOR_TABLE_UNSUPPORTED_STRUCTURE, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        // The navigation and table-of-contents codes spread through this run, including the
        // navlabel, anchor, nav URL, nav HTML and nested list codes, are all Grade3 Default.
        this.registerByCode(YJ_ADAPTER_BUILDING_NAV_TOC_NAVLABEL_NOT_FOUND, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        // This crash code gets WithAlternate, while the LARGE_WORD_DOC variant right after it gets
        // Default at the same grade.
        this.registerByCode(YJ_ADAPTER_PREPROCESSER_PHANTOMJS_CRASH, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.WithAlternate);
        this.registerByCode(YJ_ADAPTER_PREPROCESSER_PHANTOMJS_CRASH_LARGE_WORD_DOC, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        // Both excessive inline space codes, the WORD_DOC variant and the plain one further down,
        // are Grade3 Default.
        this.registerByCode(YJ_VALIDATOR_EXCESSIVE_INLINE_SPACE_WORD_DOC, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_MISSING_ANCHOR_NAV_URL, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_BUILDING_NAV_TOC_ANCHOR_NOT_RESOLVED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_LINK_FORMATION_FAILED_FOR_DECOMPILED_EPUB, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_BUILDING_NAV_TOC_FROM_NAV_HTML_FAILED, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_VALIDATOR_EXCESSIVE_INLINE_SPACE, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        // Both vertical writing-mode codes are Grade3 Default, which sets them apart from the
        // writing-mode name keys in the Grade2 run.
        this.registerByCode(YJ_ADAPTER_VERTICAL_UNSUPPORTED_PRIMARY_WRITING_MODE, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJ_ADAPTER_VERTICAL_UNSUPPORTED_CSS_WRITING_MODE, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        // YJ_ADAPTER_SVG_NO_ROOT uses ActionStatus.Default, while
        // YJ_ADAPTER_SVG_WITH_EXTERNAL_RESOURCE below and YJ_ADAPTER_SVG_UNSUP_BASE64_URL above
        // use WithAlternate.
        this.registerByCode(YJ_ADAPTER_SVG_NO_ROOT, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        this.registerByCode(YJEPUBEDITINGSDK_DETECTED_LI_WITHIN_LI_IN_EPUB3_NAV, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.Default);
        // This is the last registration, so the constructor returns right after it. The
        // ErrorRegistry then holds every entry added by registerDefaults and by the name and code
        // runs above.
        this.registerByCode(YJ_ADAPTER_SVG_WITH_EXTERNAL_RESOURCE, StringConstants.BrailleGrade.Grade3, StringConstants.SingleMode.Default, StringConstants.ActionStatus.WithAlternate);
    }
}
