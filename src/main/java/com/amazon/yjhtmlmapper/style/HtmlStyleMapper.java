/*
 * Maps an HTML element, attribute or CSS property, together with its value, to the ContentFeature
 * it requires, by looking it up in a static rule table. The static initializer fills a map keyed
 * as "tag;property", with the tag part empty for properties that apply on any element and the
 * property part empty for a bare element. It also registers allowed value lists on shared feature
 * constants through addValueList, adds unprefixed copies of "-webkit-" keys, and then freezes the
 * map. resolveStyle builds the key from an HtmlStyleInfo and extends it for zero-or-negative list
 * numbers and for list-style-type values. It then lets a beta-feature lookup decide first, and
 * otherwise asks the matching ValidatedStyle for a feature chosen by the ContextSettings flags.
 * lookupPropertyDefault is a separate lookup of per-property defaults that applies only outside
 * fixed layout.
 */
package com.amazon.yjhtmlmapper.style;

import com.amazon.document.model.enums.BetaFeature;
import com.amazon.document.model.enums.BetaFeatureKey;
import com.amazon.document.model.enums.WritingMode;
import com.amazon.yj.reflow.ContentFeature;
import com.amazon.yj.reflow.JpVerticalFeature;
import com.amazon.yj.reflow.KnownContentFeatures;
import com.amazon.yj.reflow.ReflowStyleFeature;
import com.amazon.yjhtmlmapper.color.CssValues;
import com.amazon.yjhtmlmapper.context.ContextSettings;
import com.amazon.yjhtmlmapper.style2.HtmlStyleInfo;

import annotations.Accessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Every member is static and the class keeps no per-instance state; the rule table, the key sets
 * and the defaults map are all built once when the class is initialized.
 */
public class HtmlStyleMapper {

    /**
     * Names the only value category that changes a lookup key: resolveStyle appends its string to
     * list-number keys whose integer value is zero or below.
     */
    private enum ValueType {
        ZERO_OR_NEGATIVE("zero_or_negative");

        /**
         * Read only in resolveStyle, which joins the returned text to the key with a ";"
         * separator.
         */
        @Accessor
        public String getValueType() {
            return m_valueType;
        }

        /**
         * Must equal the third segment of the "li;value;zero_or_negative" and
         * "ol;start;zero_or_negative" rule keys; if the two drift apart, zero and negative list
         * numbers find no rule under the suffixed key.
         */
        private final String m_valueType;

        private ValueType(final String valueType) {
            m_valueType = valueType;
        }
    }

    /**
     * Aliases for library constants so the rule table can name them briefly; DEFAULT_SCOPE and
     * STYLE_PRE_MAX_VERSION feed only the caption rule, while REFLOW_STYLE_PRE_MAX_VERSION tags
     * both the caption rule and the positional entries.
     */
    public static final ContentFeature SCOPE_NONE = ContentFeature.REFLOW_STYLE_PRE_MAX;
    public static final ReflowStyleFeature STYLE_PRE_MAX_VERSION = ReflowStyleFeature.STYLE_PRE_MAX_VERSION;
    public static final JpVerticalFeature DEFAULT_SCOPE = JpVerticalFeature.JP_VERTICAL_MAX;
    public static final KnownContentFeatures REFLOW_STYLE_PRE_MAX_VERSION = KnownContentFeatures.REFLOW_STYLE_PRE_MAX_VERSION;

    public static final ReflowStyleFeature STYLE_1_0_VERSION = ReflowStyleFeature.STYLE_1_0_VERSION;

    /**
     * LAYER_INLINE and LAYER_LIST are other names for JP_VERTICAL_2 and JP_VERTICAL_3, so a value
     * list registered through either name lands on the same shared constant.
     */
    public static final JpVerticalFeature LAYER_INLINE = JpVerticalFeature.JP_VERTICAL_2;

    public static final JpVerticalFeature LAYER_LIST = JpVerticalFeature.JP_VERTICAL_3;

    public static final JpVerticalFeature JP_VERTICAL_4 = JpVerticalFeature.JP_VERTICAL_4;

    public static final JpVerticalFeature JP_VERTICAL_5 = JpVerticalFeature.JP_VERTICAL_5;

    public static final JpVerticalFeature JP_VERTICAL_6 = JpVerticalFeature.JP_VERTICAL_6;

    public static final JpVerticalFeature JP_VERTICAL_7 = JpVerticalFeature.JP_VERTICAL_7;

    public static final JpVerticalFeature JP_VERTICAL_8 = JpVerticalFeature.JP_VERTICAL_8;

    public static final JpVerticalFeature TABLE_9 = JpVerticalFeature.TABLE_9;

    public static final JpVerticalFeature VERTICAL_TEXT_SHADOW_1 = JpVerticalFeature.VERTICAL_TEXT_SHADOW_1;

    public static final KnownContentFeatures REFLOW_STYLE_1 = KnownContentFeatures.REFLOW_STYLE_1;

    public static final KnownContentFeatures REFLOW_STYLE_2 = KnownContentFeatures.REFLOW_STYLE_2;

    public static final KnownContentFeatures REFLOW_STYLE_3 = KnownContentFeatures.REFLOW_STYLE_3;

    public static final KnownContentFeatures REFLOW_STYLE_5 = KnownContentFeatures.REFLOW_STYLE_5;

    public static final KnownContentFeatures REFLOW_STYLE_6 = KnownContentFeatures.REFLOW_STYLE_6;

    public static final KnownContentFeatures REFLOW_STYLE_7 = KnownContentFeatures.REFLOW_STYLE_7;

    public static final KnownContentFeatures REFLOW_STYLE_9 = KnownContentFeatures.REFLOW_STYLE_9;

    public static final KnownContentFeatures REFLOW_STYLE_10 = KnownContentFeatures.REFLOW_STYLE_10;

    public static final KnownContentFeatures REFLOW_STYLE_13 = KnownContentFeatures.REFLOW_STYLE_13;

    public static final KnownContentFeatures REFLOW_STYLE_14 = KnownContentFeatures.REFLOW_STYLE_14;

    public static final KnownContentFeatures TABLE_1 = KnownContentFeatures.TABLE_1;

    public static final KnownContentFeatures RUBY_1 = KnownContentFeatures.RUBY_1;

    public static final KnownContentFeatures AUDIO_3 = KnownContentFeatures.AUDIO_3;

    public static final KnownContentFeatures VIDEO_3 = KnownContentFeatures.VIDEO_3;

    public static final ContentFeature REFLOW_STYLE_MAX = ContentFeature.REFLOW_STYLE_MAX;

    public static final ReflowStyleFeature STYLE_MAX_VERSION = ReflowStyleFeature.STYLE_MAX_VERSION;

    /**
     * Used as the layer argument for entries such as the positional keys, box shadows, video,
     * audio and the bidirectional-text keys.
     */
    public static final JpVerticalFeature JP_VERTICAL_NONE = JpVerticalFeature.JP_VERTICAL_NONE;

    public static final KnownContentFeatures REFLOW_STYLE_MAX_VERSION = KnownContentFeatures.REFLOW_STYLE_MAX_VERSION;

    /**
     * Keys in the same "tag;property" form that resolveStyle builds, whose integer values are
     * checked for zero or below; an anonymous HashSet subclass fills them and the unmodifiable
     * wrapper rejects later changes.
     */
    private static final Set<String> LIST_ATTRIBUTE_KEYS =
            Collections.unmodifiableSet(new HashSet<String>() {{
                add("ol;start");
                add("li;value");
            }});

    /**
     * The only key whose property value becomes part of the lookup key, so each list-style-type
     * value can carry a rule of its own.
     */
    private static final Set<String> LIST_STYLE_TYPE_KEYS =
            Collections.unmodifiableSet(new HashSet<String>() {{
                add(";list-style-type");
            }});

    /**
     * Assigned once, at the end of the static block, after every entry and alias is in place;
     * being final and wrapped unmodifiable, it can only be read afterwards.
     */
    private static final Map<String, ValidatedStyle> STYLE_RULES;

    /**
     * Keyed by bare property names with no ";" prefix, unlike STYLE_RULES, and read only by
     * lookupPropertyDefault; for example "padding-top" gives REFLOW_STYLE_2 and "visibility" gives
     * REFLOW_STYLE_7. It is declared before the static block, so it is ready when that block runs.
     */
    private static final Map<String, ContentFeature> PROPERTY_DEFAULTS =
            Collections.unmodifiableMap(new HashMap<String, ContentFeature>() {{
                put("margin-left", REFLOW_STYLE_2);
                put("margin-right", REFLOW_STYLE_2);
                put("padding-left", REFLOW_STYLE_2);
                put("padding-right", REFLOW_STYLE_2);
                put("padding-top", REFLOW_STYLE_2);
                put("padding-bottom", REFLOW_STYLE_2);
                put("border-right-style", REFLOW_STYLE_2);
                put("border-left-style", REFLOW_STYLE_2);
                put("border-top-style", REFLOW_STYLE_2);
                put("border-bottom-style", REFLOW_STYLE_2);
                put("outline-style", REFLOW_STYLE_2);
                put("visibility", REFLOW_STYLE_7);
            }});

    static {
        // Built in a plain HashMap so entries and aliases can be added before the map is frozen; a
        // later put with an existing key replaces the earlier rule, so adding a line for a key
        // that is already present silently changes it.
        Map<String, ValidatedStyle> rules = new HashMap<>();

        // Positional and shadow properties with an empty tag part, so the key matches whatever
        // element carries the property.
        rules.put(";bottom", createRule(REFLOW_STYLE_PRE_MAX_VERSION, JP_VERTICAL_NONE, STYLE_1_0_VERSION));
        rules.put(";left", createRule(REFLOW_STYLE_PRE_MAX_VERSION, JP_VERTICAL_NONE, STYLE_1_0_VERSION));
        rules.put(";position", createRule(REFLOW_STYLE_PRE_MAX_VERSION, JP_VERTICAL_NONE, STYLE_1_0_VERSION));
        rules.put(";right", createRule(REFLOW_STYLE_PRE_MAX_VERSION, JP_VERTICAL_NONE, STYLE_1_0_VERSION));
        rules.put(";shadows", createRule(REFLOW_STYLE_PRE_MAX_VERSION, JP_VERTICAL_NONE, STYLE_1_0_VERSION));
        rules.put(";top", createRule(REFLOW_STYLE_PRE_MAX_VERSION, JP_VERTICAL_NONE, STYLE_1_0_VERSION));

        // Bare element entries end with ";" and an empty property, which is the key resolveStyle
        // builds when HtmlStyleInfo has a tag name but no property key. The third argument varies
        // inside this group, e.g. "b;" uses STYLE_1_0_VERSION while "bold;" uses
        // STYLE_MAX_VERSION.
        rules.put("address;",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("b;",                       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("blockquote;",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("bold;",                    createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("br;",                      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("center;",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("cite;",                    createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("code;",                    createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("del;",                     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("em;",                      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("figure;",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("figcaption;",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("footer;",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("h1;",                      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h2;",                      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h3;",                      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h4;",                      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h5;",                      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h6;",                      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("hr;",                      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("i;",                       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("ins;",                     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("kbd;",                     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("listing;",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("mark;",                    createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("p;",                       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("p;align",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("pre;",                     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("plaintext;",               createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("s;",                       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("samp;",                    createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("strike;",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("strong;",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("tt;",                      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("u;",                       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("var;",                     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("xmp;",                     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));

        // List elements take LAYER_LIST instead of LAYER_INLINE as their layer.
        rules.put("dd;",                      createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_1_0_VERSION));
        rules.put("dl;",                      createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_1_0_VERSION));
        rules.put("dt;",                      createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put("li;",                      createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put("ol;",                      createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put("ul;",                      createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        // list-style-image is the only list property here with REFLOW_STYLE_2 and JP_VERTICAL_8.
        rules.put(";list-style-image",        createRule(REFLOW_STYLE_2, JP_VERTICAL_8, STYLE_MAX_VERSION));
        rules.put(";list-style-position",     createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        // These keys carry the value as a third segment because resolveStyle appends it for
        // list-style-type; a property value "decimal" builds ";list-style-type;decimal" and finds
        // this group's LAYER_LIST rule.
        rules.put(";list-style-type;none",    createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;initial", createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;disc",    createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;square",  createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;circle",  createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;decimal", createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;lower-roman", createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;upper-roman", createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;lower-latin", createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;upper-latin", createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;lower-alpha", createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";list-style-type;upper-alpha", createRule(REFLOW_STYLE_1, LAYER_LIST, STYLE_MAX_VERSION));
        // These values get an empty layer set through createRuleWithoutLayer and the
        // REFLOW_STYLE_14 tag group instead of REFLOW_STYLE_1.
        rules.put(";list-style-type;lower-greek", createRuleWithoutLayer(REFLOW_STYLE_14, STYLE_MAX_VERSION));
        rules.put(";list-style-type;upper-greek", createRuleWithoutLayer(REFLOW_STYLE_14, STYLE_MAX_VERSION));
        rules.put(";list-style-type;lower-armenian", createRuleWithoutLayer(REFLOW_STYLE_14, STYLE_MAX_VERSION));
        rules.put(";list-style-type;upper-armenian", createRuleWithoutLayer(REFLOW_STYLE_14, STYLE_MAX_VERSION));
        rules.put(";list-style-type;armenian", createRuleWithoutLayer(REFLOW_STYLE_14, STYLE_MAX_VERSION));
        rules.put(";list-style-type;decimal-leading-zero", createRuleWithoutLayer(REFLOW_STYLE_14, STYLE_MAX_VERSION));
        rules.put(";list-style-type;georgian", createRuleWithoutLayer(REFLOW_STYLE_14, STYLE_MAX_VERSION));
        rules.put(";list-style-type;cjk-ideographic", createRuleWithoutLayer(REFLOW_STYLE_14, STYLE_MAX_VERSION));
        rules.put(";list-style-type;katakana", createRuleWithoutLayer(REFLOW_STYLE_14, STYLE_MAX_VERSION));
        rules.put(";list-style-type;katakana-iroha", createRuleWithoutLayer(REFLOW_STYLE_14, STYLE_MAX_VERSION));
        // Registers these values on LAYER_LIST under the bare ";list-style-type" key instead of
        // adding table entries; a value such as "hiragana" builds ";list-style-type;hiragana",
        // which has no STYLE_RULES entry, so resolveStyle returns null for it unless the
        // beta-feature check matched first.
        addValueList(LAYER_LIST, ";list-style-type", new ArrayList<>(Arrays.asList(
                "cjk-earthly-branch",
                "cjk-heavenly-stem",
                "hiragana",
                "hiragana-iroha",
                "japanese-formal",
                "japanese-informal",
                "simp-chinese-informal",
                "simp-chinese-formal",
                "trad-chinese-informal",
                "trad-chinese-formal"
        )));

        // Attribute entries name both tag and attribute, so "a;href" matches only href on an a
        // element, while a key with an empty tag part matches the property on any element.
        rules.put("a;href",                   createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("body;bgcolor",             createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("body;body-margin-left",    createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("body;body-margin-right",   createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("body;body-margin-left-importance",  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("body;body-margin-right-importance", createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("body;text",                createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("div;align",                createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h1;align",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h2;align",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h3;align",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h4;align",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h5;align",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("h6;align",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("hr;align",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("hr;noshade",               createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("hr;width",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("hr;size",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        // The img align values are handed to LAYER_INLINE under the same "img;align" key that
        // receives its own table rule just below.
        addValueList(LAYER_INLINE, "img;align", new ArrayList<>(Arrays.asList(
                "center",
                "middle",
                "absmiddle",
                "top",
                "abstop",
                "bottom",
                "absbottom"
        )));
        rules.put("img;align",                createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("img;border",               createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("img;height",               createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("img;hspace",               createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("img;vspace",               createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("img;width",                createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("li;type",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("li;value",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("ol;start",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("ol;type",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("span;align",               createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("ul;start",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put("ul;type",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        // From here on most keys are CSS properties with an empty tag part and LAYER_INLINE as
        // layer.
        rules.put(";background-clip",         createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";background-color",        createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";background-origin",       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";background-position",     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        // background-position-x and -y use JP_VERTICAL_7 as their layer, unlike plain
        // background-position.
        rules.put(";background-position-x",   createRule(REFLOW_STYLE_1, JP_VERTICAL_7, STYLE_MAX_VERSION));
        rules.put(";background-position-y",   createRule(REFLOW_STYLE_1, JP_VERTICAL_7, STYLE_MAX_VERSION));
        rules.put(";background-repeat",       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";background-size",         createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-bottom-color",     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-bottom-left-radius", createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";border-bottom-right-radius",createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";border-bottom-style",     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-bottom-width",     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-left-color",       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-left-style",       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-left-width",       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-right-color",      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-right-style",      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-right-width",      createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-top-color",        createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-top-left-radius",  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";border-top-right-radius", createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";border-top-style",        createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";border-top-width",        createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        // box-shadow uses JP_VERTICAL_NONE as layer while the properties around it use
        // LAYER_INLINE.
        rules.put(";box-shadow",              createRule(REFLOW_STYLE_1, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put(";box-sizing",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";color",                   createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";font-family",             createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";font-size",               createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";font-style",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";font-variant",            createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";font-weight",             createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";height",                  createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";letter-spacing",          createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";line-height",             createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";margin-bottom",           createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";margin-left",             createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";margin-right",            createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";margin-top",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";min-height",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";min-width",               createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";max-width",               createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";opacity",                 createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";overflow",                createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";overflow-x",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";overflow-y",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";page-break-after",        createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";break-after",             createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";page-break-before",       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";break-before",            createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";page-break-inside",       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";break-inside",            createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";padding-bottom",          createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";padding-left",            createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";padding-right",           createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";padding-top",             createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";text-align",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";text-decoration",         createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";text-indent",             createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";text-transform",          createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        // vertical-align gets one value list per layer: LAYER_INLINE allows eight values including
        // baseline, LAYER_LIST the same seven without baseline, and JP_VERTICAL_4 five values
        // without sub, super or baseline.
        addValueList(LAYER_INLINE, ";vertical-align", new ArrayList<>(Arrays.asList(
                "sub",
                "super",
                "top",
                "text-top",
                "middle",
                "bottom",
                "text-bottom",
                "baseline"
        )));
        addValueList(LAYER_LIST, ";vertical-align", new ArrayList<>(Arrays.asList(
                "sub",
                "super",
                "top",
                "text-top",
                "middle",
                "bottom",
                "text-bottom"
        )));
        addValueList(JP_VERTICAL_4, ";vertical-align", new ArrayList<>(Arrays.asList(
                "top",
                "text-top",
                "middle",
                "bottom",
                "text-bottom"
        )));
        // The single ";vertical-align" rule names four layers; three of them received value lists
        // just above, and JP_VERTICAL_5 is given none in this class.
        rules.put(";vertical-align",          createMultiLayerRule(REFLOW_STYLE_1,
                new HashSet<>(Arrays.asList(LAYER_INLINE, LAYER_LIST, JP_VERTICAL_4, JP_VERTICAL_5)), STYLE_1_0_VERSION));
        rules.put(";visibility",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";-webkit-background-clip", createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";-webkit-background-size", createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        // Both the prefixed and the plain spellings of hyphens and writing-mode are put
        // explicitly, so addWebkitAliases, which only adds absent keys, leaves the plain entries
        // exactly as written here.
        rules.put(";-webkit-hyphens",         createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";hyphens",        createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";-webkit-text-fill-color", createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";-webkit-transform",       createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";-webkit-writing-mode",    createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";writing-mode",            createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";white-space",             createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";width",                   createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";word-break",              createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";word-spacing",            createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        // text-combine-upright is the only property in this block with LAYER_LIST as layer.
        rules.put(";text-combine-upright",    createRule(REFLOW_STYLE_1, LAYER_LIST,   STYLE_MAX_VERSION));

        // "special_tag" is the literal tag part of these keys, so they match only when
        // HtmlStyleInfo reports that exact tag name.
        rules.put("special_tag;lang",         createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put("special_tag;xml:lang",     createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_1_0_VERSION));
        rules.put(";-webkit-box-decoration-break", createRule(REFLOW_STYLE_1, JP_VERTICAL_NONE, STYLE_MAX_VERSION));

        // The REFLOW_STYLE_2 group covers outline, text stroke, text-shadow and orphans/widows;
        // outline-width alone uses STYLE_1_0_VERSION.
        rules.put(";outline",                 createRule(REFLOW_STYLE_2, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";outline-color",           createRule(REFLOW_STYLE_2, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";outline-offset",          createRule(REFLOW_STYLE_2, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";outline-style",           createRule(REFLOW_STYLE_2, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";outline-width",           createRule(REFLOW_STYLE_2, LAYER_INLINE, STYLE_1_0_VERSION));
        // text-shadow alone uses VERTICAL_TEXT_SHADOW_1 as its layer.
        rules.put(";text-shadow",             createRule(REFLOW_STYLE_2, VERTICAL_TEXT_SHADOW_1, STYLE_MAX_VERSION));
        rules.put(";-webkit-box-shadow",      createRule(REFLOW_STYLE_2, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put(";-webkit-text-stroke-color", createRule(REFLOW_STYLE_2, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";-webkit-text-stroke-width", createRule(REFLOW_STYLE_2, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";orphans",                 createRule(REFLOW_STYLE_2, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";widows",                  createRule(REFLOW_STYLE_2, LAYER_INLINE, STYLE_MAX_VERSION));

        // clear and float share REFLOW_STYLE_3 and JP_VERTICAL_7 and differ only in the third
        // argument.
        rules.put(";clear",                   createRule(REFLOW_STYLE_3, JP_VERTICAL_7, STYLE_MAX_VERSION));
        rules.put(";float",                   createRule(REFLOW_STYLE_3, JP_VERTICAL_7, STYLE_1_0_VERSION));

        // resolveStyle does not use these video rules as stored: for any key whose tag is "video"
        // it replaces the looked-up rule with one chosen by context.getEnabled().
        rules.put("video;",                   createRule(REFLOW_STYLE_5, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("video;autoplay",           createRule(REFLOW_STYLE_5, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("video;controls",           createRule(REFLOW_STYLE_5, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("video;height",             createRule(REFLOW_STYLE_5, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("video;loop",               createRule(REFLOW_STYLE_5, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("video;width",              createRule(REFLOW_STYLE_5, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put(";-amzn-page-align",        createRule(REFLOW_STYLE_5, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put(";-amzn-max-crop-percentage", createRule(REFLOW_STYLE_5, JP_VERTICAL_7, STYLE_MAX_VERSION));
        rules.put(";-amzn-shape-outside",     createRule(REFLOW_STYLE_5, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put(";-amzn-page-header",       createRule(REFLOW_STYLE_5, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put(";-amzn-page-footer",       createRule(REFLOW_STYLE_5, JP_VERTICAL_NONE, STYLE_MAX_VERSION));

        // epub:type on four elements, each with REFLOW_STYLE_6 and JP_VERTICAL_6.
        rules.put("a;epub:type",   createRule(REFLOW_STYLE_6, JP_VERTICAL_6, STYLE_MAX_VERSION));
        rules.put("aside;epub:type",   createRule(REFLOW_STYLE_6, JP_VERTICAL_6, STYLE_MAX_VERSION));
        rules.put("div;epub:type", createRule(REFLOW_STYLE_6, JP_VERTICAL_6, STYLE_MAX_VERSION));
        rules.put("p;epub:type",   createRule(REFLOW_STYLE_6, JP_VERTICAL_6, STYLE_MAX_VERSION));

        // Bidirectional-text elements and properties share REFLOW_STYLE_10; among them only
        // text-align-last takes JP_VERTICAL_6 instead of JP_VERTICAL_NONE.
        rules.put("bdo;",         createRule(REFLOW_STYLE_10, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("bdo;dir",      createRule(REFLOW_STYLE_10, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("bdi;",         createRule(REFLOW_STYLE_10, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("special_tag;dir", createRule(REFLOW_STYLE_10, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put(";direction",   createRule(REFLOW_STYLE_10, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put(";text-align-last", createRule(REFLOW_STYLE_10, JP_VERTICAL_6, STYLE_MAX_VERSION));
        rules.put(";unicode-bidi",createRule(REFLOW_STYLE_10, JP_VERTICAL_NONE, STYLE_MAX_VERSION));

        // table
        rules.put("table;",                createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // Every entry from "table;" down to ";border-collapse" uses TABLE_1, TABLE_9 and
        // STYLE_MAX_VERSION, so changing table support means editing each of these lines.
        rules.put("table;border-width",    createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("table;border-top-width",      createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("table;border-right-width",    createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("table;border-bottom-width",   createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("table;border-left-width",     createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("table;align",           createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("table;width",           createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("table;bgcolor",         createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // thead
        rules.put("thead;align",          createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("thead;bgcolor",        createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // tbody
        rules.put("tbody;align",           createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // tfoot
        rules.put("tfoot;align",           createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // tr
        rules.put("tr;align",              createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // Exact keys for th and td, separate from the tagless ";vertical-align" multi-layer rule;
        // which one applies depends on whether the caller's HtmlStyleInfo carries the tag name
        // with the property.
        rules.put("th;vertical-align",     createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("td;vertical-align",     createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("th;valign",             createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("td;valign",             createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("tr;bgcolor",            createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // th
        rules.put("th;align",         createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("th;width",         createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("th;height",        createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("th;bgcolor",        createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("th;",        createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // td
        rules.put("td;align",         createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("td;width",         createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("td;height",        createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("td;bgcolor",       createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // th & td
        rules.put("th;rowspan",    createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("td;rowspan",    createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("th;colspan",    createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("td;colspan",    createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // table
        rules.put(";-webkit-border-vertical-spacing",   createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // addWebkitAliases later adds ";border-vertical-spacing" and ";border-horizontal-spacing"
        // with these same rules.
        rules.put(";-webkit-border-horizontal-spacing", createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        // col
        rules.put("col;span",  createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put("col;width", createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));
        rules.put(";border-collapse", createRule(TABLE_1, TABLE_9, STYLE_MAX_VERSION));

        // Emphasis keys use RUBY_1 with LAYER_LIST; addWebkitAliases adds ";text-emphasis-style",
        // ";text-emphasis-color" and ";text-emphasis-position" sharing the same ValidatedStyle
        // objects.
        rules.put(";-webkit-text-emphasis-style", createRule(RUBY_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";-webkit-text-emphasis-color", createRule(RUBY_1, LAYER_LIST, STYLE_MAX_VERSION));
        rules.put(";-webkit-text-emphasis-position", createRule(RUBY_1, LAYER_LIST, STYLE_MAX_VERSION));

        // Both orientation spellings, like both line-break spellings below, are listed explicitly,
        // so the alias step keeps these plain entries instead of copying the prefixed ones.
        rules.put(";-webkit-text-orientation", createRule(REFLOW_STYLE_1, JP_VERTICAL_4, STYLE_MAX_VERSION));
        rules.put(";text-orientation", createRule(REFLOW_STYLE_1, JP_VERTICAL_4, STYLE_MAX_VERSION));

        rules.put(";-webkit-line-break", createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));
        rules.put(";line-break", createRule(REFLOW_STYLE_1, LAYER_INLINE, STYLE_MAX_VERSION));

        // Ruby position values are registered on both JP_VERTICAL_6 and RUBY_1, under both
        // ";-webkit-ruby-position" and ";-ruby-position"; only the prefixed key gets a table rule,
        // and ";ruby-position" is created afterwards by addWebkitAliases.
        addValueList(JP_VERTICAL_6, ";-webkit-ruby-position", new ArrayList<>(Arrays.asList(
                "after",
                "under"
        )));
        addValueList(RUBY_1, ";-webkit-ruby-position", new ArrayList<>(Arrays.asList(
                "after",
                "under"
        )));
        addValueList(JP_VERTICAL_6, ";-ruby-position", new ArrayList<>(Arrays.asList(
                "after",
                "under"
        )));
        addValueList(RUBY_1, ";-ruby-position", new ArrayList<>(Arrays.asList(
                "after",
                "under"
        )));
        // ruby-align has no prefixed form here, so the alias step adds nothing for it.
        rules.put(";-webkit-ruby-position", createRule(RUBY_1, JP_VERTICAL_6, STYLE_MAX_VERSION));
        rules.put(";ruby-align", createRule(RUBY_1, JP_VERTICAL_6, STYLE_MAX_VERSION));

        // caption
        rules.put("caption;",               createCaptionRule());
        // Each createCaptionRule call builds a new ValidatedStyle, so these keys hold separate
        // objects with equal arguments; the bare "thead;" element uses this caption rule, while
        // "thead;align" and "thead;bgcolor" use the table rule.
        rules.put("caption;align",          createCaptionRule());
        rules.put("caption;caption-side",   createCaptionRule());
        rules.put("table;caption-side",     createCaptionRule());
        rules.put("thead;",                 createCaptionRule());

        // z-index is the only entry tagged with REFLOW_STYLE_MAX_VERSION.
        rules.put(";z-index",               createZIndexRule());

        // Reached only through the suffix resolveStyle adds: tag "ol", attribute "start" and value
        // "-2" build "ol;start;zero_or_negative" and get REFLOW_STYLE_13, while value "3" keeps
        // "ol;start" and gets REFLOW_STYLE_1.
        rules.put("li;value;zero_or_negative",        createRule(REFLOW_STYLE_13, JP_VERTICAL_6, STYLE_MAX_VERSION));
        rules.put("ol;start;zero_or_negative",        createRule(REFLOW_STYLE_13, JP_VERTICAL_6, STYLE_MAX_VERSION));

        // Audio entries use AUDIO_3 and, unlike video, are returned by resolveStyle as stored.
        rules.put("audio;", createRule(AUDIO_3, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("audio;autoplay", createRule(AUDIO_3, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("audio;loop", createRule(AUDIO_3, JP_VERTICAL_NONE, STYLE_MAX_VERSION));
        rules.put("audio;controls", createRule(AUDIO_3, JP_VERTICAL_NONE, STYLE_MAX_VERSION));


        // Aliases must be added before wrapping, since the unmodifiable view rejects put; the view
        // wraps the local map without copying it, and no other reference to that map survives the
        // block.
        addWebkitAliases(rules);
        STYLE_RULES = Collections.unmodifiableMap(rules);
    }

    /**
     * The list is stored through the shared feature constant rather than in STYLE_RULES, so the
     * registration is visible wherever that constant is used, not only through this class.
     */
    private static void addValueList(JpVerticalFeature inLayer, String key, ArrayList<String> values) {
        inLayer.setAllowedValues(key, values);
    }

    /**
     * Same as the layer overload, for tag-group constants; the ruby position values use it with
     * RUBY_1.
     */
    private static void addValueList(KnownContentFeatures inTagGroup, String key, ArrayList<String> values) {
        inTagGroup.setAllowedValues(key, values);
    }
    /**
     * Single-layer rule used by nearly every table entry.
     */
    private static ValidatedStyle createRule(
            KnownContentFeatures tagGroup, JpVerticalFeature layer, ReflowStyleFeature valueKind) {
        return new ValidatedStyle(tagGroup, layer, valueKind);
    }

    /**
     * Used only for ";vertical-align"; the caller's set is passed straight to ValidatedStyle.
     */
    private static ValidatedStyle createMultiLayerRule(
            KnownContentFeatures tagGroup, Set<JpVerticalFeature> layers,ReflowStyleFeature valueKind) {
        return new ValidatedStyle(tagGroup, layers, valueKind);
    }

    /**
     * Passes Collections.emptySet(), an immutable empty set, as the layer set; used for the
     * list-style-type values tagged REFLOW_STYLE_14.
     */
    private static ValidatedStyle createRuleWithoutLayer(
            KnownContentFeatures tagGroup, ReflowStyleFeature valueKind) {
        return new ValidatedStyle(tagGroup, Collections.emptySet(), valueKind);
    }

    // rule shared by the caption-related keys
    private static ValidatedStyle createCaptionRule() {
        // Combines REFLOW_STYLE_PRE_MAX_VERSION, DEFAULT_SCOPE (JP_VERTICAL_MAX) and
        // STYLE_PRE_MAX_VERSION.
        return createRule(REFLOW_STYLE_PRE_MAX_VERSION, DEFAULT_SCOPE, STYLE_PRE_MAX_VERSION);
    }


    // rule for the z-index property
    private static ValidatedStyle createZIndexRule() {
        // Tags z-index with REFLOW_STYLE_MAX_VERSION, layer JP_VERTICAL_NONE and
        // STYLE_MAX_VERSION.
        return createRule(REFLOW_STYLE_MAX_VERSION, JP_VERTICAL_NONE, STYLE_MAX_VERSION);
    }

    // adds each "-webkit-" key again without the prefix unless that key is already present
    private static void addWebkitAliases(Map<String, ValidatedStyle> rules) {
        // Matching entries are collected into a list first because adding keys to a HashMap while
        // streaming its entry set can throw ConcurrentModificationException. replace removes every
        // "-webkit-" occurrence: ";-webkit-text-stroke-color" adds ";text-stroke-color" with the
        // same ValidatedStyle object, while ";-webkit-hyphens" maps to ";hyphens", which is
        // already present and kept.
        rules
            .entrySet()
            .stream()
            .filter(item -> item.getKey().contains("-webkit-"))
            .collect(Collectors.toList())
            .forEach(item -> rules.putIfAbsent(item.getKey().replace("-webkit-", ""), item.getValue()));
    }

    /**
     * The feature resolution is based on the context provided via ContextSettings,
     * using the horizontal writing mode.
     *
     * @param info is the node info
     * @param context is the context information
     * @return the feature value
     */
    public static ContentFeature resolveStyle(final HtmlStyleInfo info, final ContextSettings context) {
        // Supplies HORIZONTAL_TB as the requested writing mode; that value only reaches the
        // BetaFeatureKey, and the context's own writing mode still steers the branch choice in the
        // overload.
        return resolveStyle(info, context, WritingMode.HORIZONTAL_TB);
    }

    /**
     * The feature resolution also includes the writing mode.
     */
    public static ContentFeature resolveStyle(final HtmlStyleInfo info, final ContextSettings context,
                                                 final WritingMode writingMode) {

        // A null tag or property becomes empty so the key always has the "tag;property" shape;
        // with both null the key is ";", which has no table entry.
        String tagName = "";
        if (info.getTagName() != null) {
            tagName = info.getTagName();
        }
        String propertyKey = "";
        if (info.getPropertyKey() != null) {
            propertyKey = info.getPropertyKey();
        }
        String key = tagName + ";" + propertyKey;
        // The value is not checked for null; for list-style-type it is concatenated into the key,
        // so a null value gives the text "null" as the third segment.
        String value = info.getPropertyValue();

        // Only "ol;start" and "li;value" qualify, and parseInt is reached only after
        // CssValues.isInteger accepts the value.
        if (LIST_ATTRIBUTE_KEYS.contains(key) && CssValues.isInteger(value)) {
            Integer intValue = Integer.parseInt(value);
            // Zero counts as well as negatives: "0" and "-1" both get the suffix, while "1" keeps
            // the plain key.
            if (intValue == 0 || intValue < 0) {
                key = key + ";" + ValueType.ZERO_OR_NEGATIVE.getValueType();
            }
        }

        // Runs after the integer check; the two key sets share no key, so at most one suffix is
        // ever added.
        if (LIST_STYLE_TYPE_KEYS.contains(key)) {
            key = key + ";" + value;
        }

        // The key already carries any suffix, so the beta lookup sees, for example,
        // ";list-style-type;disc" rather than ";list-style-type"; both the requested and the
        // context writing modes go into it.
        BetaFeatureKey betaFeatureKey = new BetaFeatureKey(key, writingMode,
            context.getWritingMode());
        // A beta-feature match returns before the table lookup, so it takes precedence over
        // STYLE_RULES, the video override and every context flag.
        if (BetaFeature.isWwyjBetaFeature(betaFeatureKey,
            info.getPropertyValue())) {
            return JpVerticalFeature.lookup(BetaFeature.getWwyjBetaFeature(betaFeatureKey,
                info.getPropertyValue()),
                context.getExtraProperties());
        }

        // A missing key gives null here; only the video branch can still supply a rule.
        ValidatedStyle validatedStyle = STYLE_RULES.get(key);

        // For any key whose tag is "video", even an attribute with no table entry, the looked-up
        // rule is discarded and a fresh one built: REFLOW_STYLE_5 when context.getEnabled() is
        // true, VIDEO_3 otherwise.
        if (tagName.equals("video")) {
            if (context.getEnabled()) {
                validatedStyle = new ValidatedStyle(REFLOW_STYLE_5, JP_VERTICAL_NONE,STYLE_MAX_VERSION);
            } else {
                validatedStyle = new ValidatedStyle(VIDEO_3, JP_VERTICAL_NONE,STYLE_MAX_VERSION);
            }
        }

        if (validatedStyle != null) {
            // Branch order sets precedence: preserveMargins wins, then any of autoSize, strict
            // mode or a VERTICAL_RL context writing mode, and only otherwise the reflowable
            // resolution; the writingMode parameter plays no part in this choice.
            if (context.getPreserveMargins()) {
                return validatedStyle.getFixedFormatContentFeature();
            }
            else if (context.getAutoSize() || context.getStrictMode()
                    || context.getWritingMode() == WritingMode.VERTICAL_RL) {
                // Both resolve methods receive the final key, including any suffix, and the raw
                // property value.
                return validatedStyle.resolveContentFeature(key, info.getPropertyValue());
            } else {
                return validatedStyle.resolveReflowableContentFeature(key, info.getPropertyValue());
            }
        }

        // A key with no rule and no video tag gives null rather than a default feature.
        return null;
    }


    /**
     * Independent of resolveStyle: it takes a bare property name without tag or ";" separator.
     */
    public static ContentFeature lookupPropertyDefault(
            final String propertyKey, boolean isFixedLayout) {

        // In fixed layout no default is given for any property.
        if (isFixedLayout) {
            return null;
        } else {
            // Properties absent from PROPERTY_DEFAULTS give null: "margin-top" returns null while
            // "margin-left" returns REFLOW_STYLE_2.
            return PROPERTY_DEFAULTS.get(propertyKey);
        }
    }
}
