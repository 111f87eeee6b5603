/*
 * Shared string and int constants: punctuation, id and name prefixes, metadata and flag key names,
 * and inclusive code-point bounds for three character ranges. These are compile-time constants, so
 * their values are inlined into every class that reads them.
 */
package com.amazon.yj.constants;

/**
 * Common shared constants.
 */
public class CommonConstants {
    
    // Character constants
    public static final char APOSTROPHE = '\'';
    public static final char QUOTE = '"';

    // Bracket and punctuation constants
    public static final String OPEN_BRACKET = "[";
    public static final String CLOSE_BRACKET = "]";
    public static final String COMMA = ",";
    public static final String UNDERSCORE = "_";

    // MIME type constants
    public static final String IMAGE_MIME_PREFIX = "image/";

    // Character range markers
    public static final String C1 = "c1";
    /**
     * These marker names pair with the START/END code-point bounds further down.
     */
    public static final String CYRILLIC = "cyrillic";
    public static final String PUA = "pua";

    public static final String IMAGE_CONTENT = "image.content";

    public static final String TABLE_CONTENT = "table.content";

    /**
     * Each prefix ends in its own separator, such as "-" or "ComponentLayout-", so a caller
     * appends the rest of the id directly.
     */
    public static final String COMPONENT_LAYOUT_PREFIX = "ComponentLayout-";

    public static final String COMPONENT_PREFIX = "Component-";

    public static final String STORYLINE_PREFIX = "Storyline-";

    public static final String ANCHOR_PREFIX = "anchor-";

    public static final String LAYOUT_TYPE = "layout_type";

    public static final String IMAGE = "image";

    public static final String TABLE = "table";

    public static final String SECTION_PREFIX = "section-";

    public static final String STORY_PREFIX = "story-";

    public static final String CAPABILITY_METADATA = "kindle_capability_metadata";
    
    public static final String YJ_FIXED_LAYOUT = "yj_fixed_layout";
    
    public static final String TABLE_TYPE = "table_type";
    
    public static final String TABLE_FEATURES = "table_features";

    /**
     * C1 controls span 128..159 inclusive, which is U+0080..U+009F.
     */
    public static final int C1_CONTROL_END = 159;

    public static final int C1_CONTROL_START = 128;

    /**
     * The Cyrillic bounds 1024..1279 cover the Unicode block U+0400..U+04FF, both ends inclusive.
     */
    public static final int CYRILLIC_END = 1279;

    public static final int CYRILLIC_START = 1024;

    public static final int THREE = 3;

    /**
     * NBSP is U+00A0, one past C1_CONTROL_END, so it is not inside the C1 range. SPACE is U+0020.
     */
    public static final int NBSP = 160;

    public static final int SPACE = 32;

    /**
     * The Private Use Area bounds 57344..63743 are U+E000..U+F8FF.
     */
    public static final int PUA_START = 57344;
    
    public static final int PUA_END = 63743;

    public static final String DOLLAR = "$";
    
    public static final String KINDLE_CONVERSION = "KindleConversion";

    public static final String NUM_DUAL_COVERS_REMOVED = "num-dual-covers-removed";

    public static final String MOBI_DECOMPILER_VERSION = "mobi-decompiler-ver.1.0";

    public static final String CONTAINER_INDEX = "container-index";
    
    public static final String HAS_EMPTY_COLUMN_WITH_PADDING = "hasEmptyColumnWithPadding";

    /**
     * These keys are camelCase, unlike the snake_case and hyphenated keys above.
     */
    public static final String NAME = "name";
    public static final String FONT_SIZE = "fontSize";
    public static final String WIDTH_KEY = "width";
    public static final String WEIGHT = "weight";
    public static final String RENDITION_SETTING = "renditionSetting";
    public static final String HIGH_CONFIDENCE_THRESHOLD = "highConfidenceThreshold";

    public static final int DEGREES_90 = 90;

    public static final String DO_MARGIN_COLLAPSE = "doMarginCollapse";

    public static final String IS_AMZN_TABLE_NODE = "isAmznTableNode";

    public static final String DO_TABLE_STACKING = "doTableStacking";
    
    public static final String IS_AMZN_TABLE_CELL_NODE = "isAmznTableCellNode";
   
    public static final String IS_AMZN_LIST_NODE = "isAmznListNode"; 

    public static final String IS_DIMENSION_UPDATED_BASED_ON_FONT_SIZE = "isDimensionUpdatedBasedOnFontSize";

    public static final String SRC_ID_INFO_JSON = "srcIdInfo.json";   
    
    public static final String CAPTION = "caption";    
    
    public static final String CENTER_VALUE = "center";

    public static final String DISABLED = "disabled";

}
