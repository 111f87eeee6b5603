/*
 * Static rule tables that tell the style optimiser which property keys to strip from an element's
 * style for each element category. Each category maps to a retention mode, and each mode maps to a
 * set of property keys. StyleOptimiser reads ruleMap to build its strip set and to check that no
 * key is both removable and retainable for one element. It reads dropcapContainerTypes to
 * recompute that set without the dropcap rules when it reaches a text element's children.
 */
package com.amazon.yj.style.rules;

import com.amazon.document.model.enums.PropertyKey;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StyleRules {
    /**
     * Removable means stripped from style for the element type.
     * Retainable means never stripped from style for the element type.
     */
    public enum RetentionMode {
        REMOVABLE,
        RETAINABLE,
    }

    /**
     * Collection of element types handled during style optimization.
     */
    public enum ElementCategory {
        /**
         * Data table
         */
        DATA_TABLE,
        /**
         * Table identified as layout table
         */
        LAYOUT_TABLE,
        /**
         * Image inside data table
         */
        DATA_TABLE_IMAGE,
        /**
         * Image inline with text within data table
         */
        DATA_TABLE_INLINE_IMAGE,
        /**
         * Image in block with no text around within data table
         */
        DATA_TABLE_BLOCK_IMAGE,
        /**
         * Table cell for data table
         */
        TABLE_CELL,
        /**
         * Non-RTL text
         */
        NON_RTL_TEXT,
        /**
         * Table caption
         */
        TABLE_CAPTION,
        /**
         * Dropcap container
         */
        DROPCAP_CONTAINER,
    }

    /**
     * Removable for images inside data tables. FONT_SIZE and LINE_HEIGHT are listed here, yet
     * StyleOptimiser reads both in its rem and line-height conversions before stripping, so those
     * conversions must run first.
     */
    private static Map<RetentionMode, Set<PropertyKey>> dataTableImageRules = new HashMap<RetentionMode, Set<PropertyKey>>() {{
        put(RetentionMode.REMOVABLE, new HashSet<PropertyKey>() {{
            add(PropertyKey.FONT_FAMILY);
            add(PropertyKey.FONT_STYLE);
            add(PropertyKey.FONT_WEIGHT);
            add(PropertyKey.TEXT_ALIGNMENT);
            add(PropertyKey.TEXT_COLOR);
            add(PropertyKey.TEXT_INDENT);
            add(PropertyKey.YJ_BREAK_BEFORE);
            add(PropertyKey.YJ_BREAK_AFTER);

            add(PropertyKey.TEXT_TRANSFORM);

            add(PropertyKey.UNDERLINE);

            add(PropertyKey.GLYPH_TRANSFORM);
            add(PropertyKey.HYPHENS);
            add(PropertyKey.LANGUAGE);
            add(PropertyKey.LETTERSPACING);
            add(PropertyKey.NOBREAK);
            add(PropertyKey.TEXT_BACKGROUND_COLOR);
            add(PropertyKey.LEFT);
            add(PropertyKey.TOP);
            add(PropertyKey.RIGHT);
            add(PropertyKey.BOTTOM);
            add(PropertyKey.POSITION);
            add(PropertyKey.FIT_WIDTH);
            add(PropertyKey.VISIBILITY);
            add(PropertyKey.WORDSPACING);

            add(PropertyKey.STRIKETHROUGH);

            add(PropertyKey.CLIP);

            add(PropertyKey.MIN_HEIGHT);

            add(PropertyKey.LINE_HEIGHT);

            add(PropertyKey.CLEAR);

            add(PropertyKey.FONT_SIZE);
        }});
    }};

    private static Map<RetentionMode, Set<PropertyKey>> inlineImageRules = new HashMap<RetentionMode, Set<PropertyKey>>() {{
        put(RetentionMode.REMOVABLE, new HashSet<PropertyKey>() {{
            add(PropertyKey.MAX_WIDTH);
            add(PropertyKey.MIN_WIDTH);
        }});
    }};

    private static Map<RetentionMode, Set<PropertyKey>> blockImageRules = new HashMap<RetentionMode, Set<PropertyKey>>() {{
        put(RetentionMode.REMOVABLE, new HashSet<PropertyKey>() {{
            add(PropertyKey.BASELINE_SHIFT);
            add(PropertyKey.BASELINE_STYLE);

            add(PropertyKey.RENDER);
        }});
    }};

    /**
     * The only retainable entry. The optimiser first puts every category's retainable keys in the
     * strip set and takes them back out only for categories the element has. So an element not
     * classified TABLE_CELL, such as a plain paragraph, loses TABLE_COLUMN_SPAN and
     * TABLE_ROW_SPAN, while a cell keeps them.
     */
    private static Map<RetentionMode, Set<PropertyKey>> tableCellRules = new HashMap<RetentionMode, Set<PropertyKey>>() {{
        put(RetentionMode.RETAINABLE, new HashSet<PropertyKey>() {{
            add(PropertyKey.TABLE_COLUMN_SPAN);
            add(PropertyKey.TABLE_ROW_SPAN);
        }});
    }};

    private static Map<RetentionMode, Set<PropertyKey>> nonRtlTextRules = new HashMap<RetentionMode, Set<PropertyKey>>() {{
        put(RetentionMode.REMOVABLE, new HashSet<PropertyKey>() {{
            // Bidi Text directional style
            add(PropertyKey.BIDI_UNICODE);
            add(PropertyKey.BIDI_DIRECTION);
            add(PropertyKey.TEXT_ALIGN_LAST);
        }});
    }};

    private static Map<RetentionMode, Set<PropertyKey>> tableCaptionRules = new HashMap<RetentionMode, Set<PropertyKey>>() {{
        put(RetentionMode.REMOVABLE, new HashSet<PropertyKey>() {{
            add(PropertyKey.CAPTION_SIDE);
        }});
    }};

    private static Map<RetentionMode, Set<PropertyKey>> dropcapContainerRules = new HashMap<RetentionMode, Set<PropertyKey>>() {{
        put(RetentionMode.REMOVABLE, new HashSet<PropertyKey>() {{
            // BASELINE_STYLE is also removable for block images. A key may appear under several
            // categories, and the strip set is a union, so duplicates have no extra effect.
            add(PropertyKey.BASELINE_STYLE);
        }});
    }};

    /**
     * Categories with no entry, such as DATA_TABLE and LAYOUT_TABLE, add no keys. The per-category
     * maps above must stay declared before this field, since static initializers run in textual
     * order and a forward reference by simple name would not compile.
     */
    public final static Map<ElementCategory, Map<RetentionMode, Set<PropertyKey>>> ruleMap =
            new HashMap<ElementCategory, Map<RetentionMode, Set<PropertyKey>>>() {{
        put(ElementCategory.DATA_TABLE_IMAGE, dataTableImageRules);
        put(ElementCategory.DATA_TABLE_INLINE_IMAGE, inlineImageRules);
        put(ElementCategory.DATA_TABLE_BLOCK_IMAGE, blockImageRules);
        put(ElementCategory.TABLE_CELL, tableCellRules);
        put(ElementCategory.NON_RTL_TEXT, nonRtlTextRules);
        put(ElementCategory.TABLE_CAPTION, tableCaptionRules);
        put(ElementCategory.DROPCAP_CONTAINER, dropcapContainerRules);
    }};

    /**
     * Categories whose rules are dropped when optimising a text element's children. The optimiser
     * clears its strip set, removes these categories from the element's types and recomputes the
     * set; if this set is empty, it skips that step.
     */
    public final static Set<ElementCategory> dropcapContainerTypes = new HashSet<ElementCategory>() {{
        add(ElementCategory.DROPCAP_CONTAINER);
    }};
}
