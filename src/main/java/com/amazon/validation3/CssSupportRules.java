/*
 * Builds a classification table for conversion problems by filling the inherited ErrorRegistry
 * from the constructor; each entry pairs a key with a BrailleGrade, a SingleMode and an
 * ActionStatus. It uses two kinds of key: a semicolon-separated "element;property;value" string
 * passed to registerByName, and a MessageCode constant passed to registerByCode. The constructor
 * calls registerDefaults first and then makes every specific registration in one straight
 * sequence, with no branching and no input. The whole table therefore exists once construction
 * returns. Entries are grouped by the tuple they receive, which is the easiest way to read or
 * extend them.
 */
package com.amazon.validation3;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.conversion.errors.StringConstants.ActionStatus;
import com.amazon.conversion.errors.StringConstants.BrailleGrade;
import com.amazon.conversion.errors.StringConstants.SingleMode;

/**
 * Declares no fields or methods of its own. Everything it contributes comes from the calls to the
 * inherited register methods in the constructor, so reading the constructor top to bottom gives
 * the full table.
 */
public class CssSupportRules extends ErrorRegistry
{
    /**
     * Every call below passes SingleMode.Default, so in this table only the BrailleGrade and
     * ActionStatus arguments differ between entries. An entry that needs another mode would be the
     * first of its kind here. Grade1 is paired with NoAction in most entries, Grade2 with one
     * shared status, and Grade3 with Default or WithAlternate; the exceptions are noted where they
     * occur.
     */
    public CssSupportRules()
    {
        // Runs before any specific entry, so the explicit registrations below happen after
        // whatever registerDefaults sets up. That order matters if the registry lets a later
        // registration with the same key replace an earlier one. Moving this call to the end of
        // the constructor would reverse that order.
        registerDefaults();

        // Rules keyed as "element;property;value"
        registerByName("a;url;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        // Each key names one property, so the three body properties need three separate calls.
        // Changing the tuple for body means editing each of these entries.
        registerByName("body;background;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("body;leftmargin;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("body;topmargin;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        // The middle segment is not limited to CSS property names: here and in the form-control
        // keys below it holds names such as border, disabled, enctype, value and readonly on
        // specific elements.
        registerByName("img;border;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("button;disabled;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("form;enctype;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("option;value;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("textarea;readonly;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        // From here to the transform-origin-y pair, properties come in eighteen twins. The
        // -webkit- prefixed name and the unprefixed name are registered as separate keys with the
        // same tuple. Because the property is stored as literal key text, removing this line
        // leaves "*;background-clip;*" in place but drops "*;-webkit-background-clip;*".
        registerByName("*;-webkit-background-clip;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        // Unprefixed twin of the entry above. When changing the tuple for one spelling, change the
        // other as well, or the two spellings will be classified differently.
        registerByName("*;background-clip;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-border-horizontal-spacing;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;border-horizontal-spacing;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-border-image;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;border-image;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-border-vertical-spacing;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;border-vertical-spacing;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        // The three multi-column rule properties and the two column-break properties are each
        // registered by their longhand name only. No shorthand key for them appears in this table.
        registerByName("*;-webkit-column-break-after;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;column-break-after;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-column-break-inside;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;column-break-inside;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-column-rule-color;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;column-rule-color;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-column-rule-style;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;column-rule-style;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-column-rule-width;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;column-rule-width;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-column-span;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;column-span;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-line-break;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;line-break;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-print-color-adjust;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;print-color-adjust;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-ruby-position;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;ruby-position;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-text-emphasis-style;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;text-emphasis-style;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-text-fill-color;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;text-fill-color;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-text-orientation;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;text-orientation;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        // The origin is keyed per axis: x and y each have their own prefixed and unprefixed
        // entries, four calls in all, with the same tuple.
        registerByName("*;-webkit-transform-origin-x;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;transform-origin-x;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;-webkit-transform-origin-y;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;transform-origin-y;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        // From here on, element and value are both "*", so only the property name tells the
        // entries apart. Like the twins above, these single properties still get the Grade1 and
        // NoAction tuple.
        registerByName("*;background-position;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;empty-cells;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;fill;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;size;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;text-overflow;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;word-break;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        // The five positioning properties (position, left, right, top, bottom) are registered one
        // by one with identical tuples. Regrading positioning as a whole means editing all five.
        registerByName("*;position;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;left;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;right;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;top;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;bottom;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;box-sizing;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByName("*;hanging-punctuation;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        // height is in this Grade1 block, while width is registered further down in the Grade2
        // block. The two dimensions therefore get different tuples, so a change to one does not
        // carry over to the other.
        registerByName("*;height;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        // margin-right is Grade1 with NoAction here, but margin-left is in the Grade2 block below.
        // margin-top and margin-bottom have no keys of their own in this table.
        registerByName("*;margin-right;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;min-height;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;quotes;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        // The stroke property and its four longhands (linecap, linejoin, miterlimit, width) are
        // listed as five separate keys. "*;stroke-width;*" and "*;width;*" are different strings,
        // so the Grade2 width entry does not cover stroke-width.
        registerByName("*;stroke;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;stroke-linecap;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;stroke-linejoin;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;stroke-miterlimit;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByName("*;stroke-width;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        // Unlike the keys above, this one fixes the value segment and leaves the element open, so
        // only display:inline gets this entry. The display values -webkit-box, run-in, table and
        // table-caption get Grade2 entries below. Every other display value has no dedicated key
        // here.
        registerByName("*;display;inline",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        // The opposite shape: the element is fixed and the value is open, so display on meta gets
        // Grade1 for any value. A meta element with display:table fits both this key and
        // "*;display;table". Which of the two applies depends on how the registry resolves keys,
        // not on this class.
        registerByName("meta;display;*",
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);


        // Second block of name keys. Every entry from here through the special_tag rule gets
        // BrailleGrade.Grade2, and all of them share one ActionStatus that differs from the
        // NoAction used above. The -webkit- twin pattern returns for appearance, box-align,
        // box-flex, box-orient, box-pack and writing-mode.
        registerByName("*;-webkit-appearance;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;appearance;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;-webkit-box-align;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;box-align;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;-webkit-box-flex;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;box-flex;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;-webkit-box-orient;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;box-orient;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;-webkit-box-pack;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;box-pack;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // The prefixed box-shadow key sits here, but its unprefixed twin comes later in this
        // block, after the baseline and radius keys. Both get the same tuple, so edit them
        // together even though they are not adjacent.
        registerByName("*;-webkit-box-shadow;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;-webkit-writing-mode;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;writing-mode;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;alignment-baseline;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;baseline-shift;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // Only the four longhand corner-radius properties have keys. No shorthand border-radius
        // key appears, so a rule that depends on that exact string is not covered by any entry in
        // this table.
        registerByName("*;border-bottom-left-radius;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;border-bottom-right-radius;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;border-top-left-radius;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;border-top-right-radius;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;box-shadow;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;caption-side;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // "*;clip;*" is a different key string from "*;background-clip;*" in the Grade1 block. The
        // similar names do not make one entry cover the other, and they carry different grades.
        registerByName("*;clip;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;direction;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // Value-specific display keys, each with the element open. Together with
        // "*;display;inline" in the Grade1 block, these are the only display values given
        // dedicated keys. Adding another value means adding another call here with the wanted
        // tuple.
        registerByName("*;display;-webkit-box",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;display;run-in",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // display:table and display:table-caption have keys, but table-row, table-cell and the
        // other table display values do not, so they get no dedicated entry from this class.
        registerByName("*;display;table",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;display;table-caption",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;font-style;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // margin-left is Grade2 here while margin-right sits in the Grade1 block. Keep this split
        // in mind when moving either side between blocks.
        registerByName("*;margin-left;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;outline-style;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // All four padding sides are registered individually with the same tuple, while margins
        // have only left and right keys, in different blocks.
        registerByName("*;padding-top;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;padding-bottom;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;padding-left;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;padding-right;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;text-indent;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // width is Grade2 while height is Grade1. Entries that look like a pair can carry
        // different grades, so check each key's block rather than its neighbours.
        registerByName("*;width;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("*;zoom;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // The property segment here is "caption:caption-side", with a colon inside it. As a string
        // it differs from the "*;caption-side;*" key earlier in this block, so the two are
        // separate entries, and both get the same tuple.
        registerByName("*;caption:caption-side;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);


        // Element-specific keys in the Grade2 block. The middle segment holds names such as align,
        // start and dir on fixed elements, in the same three-part shape as the body and img keys
        // in the Grade1 block. These keys still leave the value open.
        registerByName("caption;align;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("div;align;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("img;align;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("ol;start;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByName("special_tag;dir;*",
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);


        // Rules keyed by message code
        registerByCode(MessageCode.YJ_ADAPTER_PREPROCESSER_UNSUPPORTED_PSEUDO_SELECTORS,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        // Code-keyed entries start with the call just above. It and every code down to the
        // missing-table-type code get Grade1 with NoAction, the same tuple as the first block of
        // name keys.
        registerByCode(MessageCode.YJ_ADAPTER_INVALID_DISPLAY_FOR_TABLE,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByCode(MessageCode.YJ_ADAPTER_TOO_MANY_NEWLINE_IN_TEXT,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        // Along with the optimiser, text-analyser, validator and reader-control codes that follow,
        // this code shares the Grade1 and NoAction tuple. Only its position in the sequence
        // separates it from the adapter codes above.
        registerByCode(MessageCode.YJ_CONTAINER_OPTIMISER_COMPUTED_WIDTH_NOT_FOUND,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        registerByCode(MessageCode.YJ_OPTIMISER_TEXT_DECORATION_ON_EMPTY_CONTAINER,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByCode(MessageCode.YJ_TEXT_ANALYSER_INVALID_CODE_POINT,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByCode(MessageCode.YJ_VALIDATOR_EMPTY_CONTAINER_FOUND,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByCode(MessageCode.YJ_VALIDATOR_UNSUPPORTED_STYLE_COMBINATION,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByCode(MessageCode.YJRCCOMMONUTILS_VISITOR_NON_EM_REM_FONT_SIZE_NOT_SUPPORTED,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByCode(MessageCode.YJREADER_CONTROL_NESTED_FOOTNOTES_NOT_SUPPORTED,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);
        registerByCode(MessageCode.YJUNITNORMALIZER_MISSING_TABLE_TYPE,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.NoAction);

        // Grade2 code-keyed entries. Most use the same ActionStatus as the Grade2 name keys, but
        // the next entry breaks that pattern.
        registerByCode(MessageCode.YJ_ADAPTER_TCY_EXCEEDS_CHARACTER_LIMIT,
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // The only Grade2 entry in the whole table with ActionStatus.Default. The first-line
        // display-tag entry below keeps the block's usual status, so the first-letter and
        // first-line codes are handled differently despite their similar names.
        registerByCode(MessageCode.YJ_ADAPTER_PREPROCESSER_FIRSTLETTER_UNSUPPORTED,
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.Default);

        registerByCode(MessageCode.YJ_ADAPTER_PREPROCESSER_FIRSTLINE_UNSUPPORTED_DISPLAY_TAG,
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);


        // The background-color-with-margin pattern code is Grade2, while the linear-gradient
        // background pattern code further down is Grade3 with WithAlternate. Similar pattern codes
        // can carry different grades.
        registerByCode(MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_INLINE_BGCOLOR_MARGIN,
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);

        // The two transform codes here, one with text and one with a positioned node, are Grade2.
        // The high-scale transform code is Grade3 with WithAlternate, so the three transform codes
        // do not share one tuple.
        registerByCode(MessageCode.YJ_ADAPTER_TRANSFORM_WITH_TEXT,
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByCode(MessageCode.YJ_ADAPTER_TRANSFORM_WITH_POS_NODE,
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByCode(MessageCode.YJ_TABLE_SEMANTIC_ANALYZER_NESTED_TABLE_FOUND,
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByCode(MessageCode.YJ_VALIDATOR_FIRST_LINE_STYLE_APPLIED_TO_NON_CONTENT_CONTAINER,
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // The two negative-margin codes, one for tables and one for floats, get identical Grade2
        // tuples and are registered as separate calls.
        registerByCode(MessageCode.YJ_VALIDATOR_NEGATIVE_MARGIN_NOT_SUPPORTED_IN_TABLE,
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        registerByCode(MessageCode.YJ_VALIDATOR_NEGATIVE_MARGIN_ON_FLOAT,
                BrailleGrade.Grade2,
                SingleMode.Default,
                ActionStatus.FixInProgress);
        // Grade1 paired with the status otherwise used only for Grade2. It is the only Grade1
        // entry in the table that does not get NoAction, so a Grade1 entry cannot be assumed to
        // carry NoAction.
        registerByCode(MessageCode.YJ_VALIDATOR_TABLE_NOT_SUPPORTED_INSIDE_TABLE_CAPTION,
                BrailleGrade.Grade1,
                SingleMode.Default,
                ActionStatus.FixInProgress);

        // The Grade3 block runs to the end of the constructor. Its entries take either
        // ActionStatus.Default or ActionStatus.WithAlternate, and WithAlternate appears nowhere
        // else in the table.
        registerByCode(MessageCode.YJ_VALIDATOR_DROP_CAP_NOT_SUPPORTED_IN_TABLE,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        // The first of six Grade3 entries that get WithAlternate. The others are the SVG
        // computed-size code, the linear-gradient pattern code, the base64 URL code, the
        // high-scale transform code and the plain preprocessor crash code.
        registerByCode(MessageCode.YJRASTERIZER_BOX_POSITION_EMPTY,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.WithAlternate);


        registerByCode(MessageCode.YJ_ADAPTER_SVG_IMG_NO_COMPUTED_WIDTH_HEIGHT,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.WithAlternate);

        registerByCode(MessageCode.YJ_ADAPTER_PREPROCESSER_PATTERN_BGIMAGE_LINEAR_GRADIENT,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.WithAlternate);

        registerByCode(MessageCode.YJ_ADAPTER_SVG_UNSUP_BASE64_URL,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.WithAlternate);

        // Eight data-table size codes share Grade3 with Default: large by cells and by characters,
        // long and wide by cells, and vertical versions of each of those four. Adding another size
        // variant means adding its own call here.
        registerByCode(MessageCode.YJ_VALIDATOR_LARGE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_VALIDATOR_LARGE_DATA_TABLE_WITH_MORE_CHARACTERS_NOT_SUPPORTED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_VALIDATOR_LONG_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_VALIDATOR_WIDE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_VALIDATOR_VERTICAL_LARGE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_VALIDATOR_VERTICAL_LARGE_DATA_TABLE_WITH_MORE_CHARACTERS_NOT_SUPPORTED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_VALIDATOR_VERTICAL_LONG_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_VALIDATOR_VERTICAL_WIDE_DATA_TABLE_WITH_MORE_CELLS_NOT_SUPPORTED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        // Sits among Default entries but carries WithAlternate, so an entry's ActionStatus cannot
        // be inferred from its neighbours in the list.
        registerByCode(MessageCode.YJ_ADAPTER_TRANSFORM_WITH_HIGH_SCALE,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.WithAlternate);
        registerByCode(MessageCode.YJ_ADAPTER_MATHML_KVG_CONVERSION_ERROR,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        // Five audio/video codes follow, the general one and four variants. All get Grade3 with
        // Default, so every variant is classified the same as the general code.
        registerByCode(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);

        registerByCode(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_MISSING_SRC,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);

        registerByCode(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_MISSING_MEDIA,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_EPUB_REQUIRED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_AUDIO_VIDEO_TAG_NOT_SUPPORTED_KDP,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);

        // The empty-book and parsing-failed codes share Grade3 with Default, even though they come
        // from different stages named in their codes.
        registerByCode(MessageCode.YJ_VALIDATOR_ERROR_EMPTY_BOOK,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);

        registerByCode(MessageCode.EPUB_PROCESSOR_PARSING_FAILED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);

        registerByCode(MessageCode.YJ_VALIDATOR_TABLE_UNSUPPORTED_STRUCTURE,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        // The navigation and anchor codes (navlabel not found, missing anchor URL, anchor not
        // resolved, nav-from-HTML failed) all get Grade3 with Default, as does the link-formation
        // code between them.
        registerByCode(MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_NAVLABEL_NOT_FOUND,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        // The two crash codes differ: this plain one gets WithAlternate, while the large-document
        // variant registered next gets Default, though both are Grade3.
        registerByCode(MessageCode.YJ_ADAPTER_PREPROCESSER_PHANTOMJS_CRASH,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.WithAlternate);
        registerByCode(MessageCode.YJ_ADAPTER_PREPROCESSER_PHANTOMJS_CRASH_LARGE_WORD_DOC,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_MISSING_ANCHOR_NAV_URL,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);

        registerByCode(MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_ANCHOR_NOT_RESOLVED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_LINK_FORMATION_FAILED_FOR_DECOMPILED_EPUB,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_BUILDING_NAV_TOC_FROM_NAV_HTML_FAILED,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_VALIDATOR_EXCESSIVE_INLINE_SPACE,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        // Two vertical writing-mode codes get Grade3 with Default. The writing-mode CSS property
        // keys in the Grade2 name block are a separate kind of key, so changing one tuple does not
        // affect the other.
        registerByCode(MessageCode.YJ_ADAPTER_VERTICAL_UNSUPPORTED_PRIMARY_WRITING_MODE,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_VERTICAL_UNSUPPORTED_CSS_WRITING_MODE,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        registerByCode(MessageCode.YJ_ADAPTER_SVG_NO_ROOT,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
        // The last registration before the constructor ends. A new entry has to be added inside
        // this body, after the registerDefaults call, to become part of the table.
        registerByCode(MessageCode.YJEPUBEDITINGSDK_DETECTED_LI_WITHIN_LI_IN_EPUB3_NAV,
                BrailleGrade.Grade3,
                SingleMode.Default,
                ActionStatus.Default);
    }
}
