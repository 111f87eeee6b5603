/*
 * Defines a fixed set of property keys, each carrying a lookup string and, for composite keys, a
 * separate namespace and short name. Each constant is built by one of two private constructors.
 * The one-argument form stores the text as both full name and property name and leaves the
 * namespace null. The two-argument form joins namespace and name with a dot. Once all constants
 * exist, the static initializer indexes every constant by its full name for string lookup and
 * collects the namespaced ones into a declaration-ordered list. Several constants share a full
 * name, and for those the map keeps only the one declared last.
 */
package com.amazon.document.model.enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Enum of property keys. Primitive property keys have no namespace, whereas composite property keys are namespaced, and their name is the
 * namespace and the property name joined by a dot.
 */
public enum PropertyKey {
    /** Volume label. */
    VOLUME_LABEL("volume_label"),
    /**
     * Declared with one argument, so getName and getPropertyName both return "parent_asin" and
     * getNamespace returns null; the same holds for every single-string constant in this enum.
     */
    PARENT_ASIN("parent_asin"),
    ASSET_ID("asset_id"),
    REVISION_ID("revision_id"),
    COVER_PAGE("cover_page"),
    /** Author name */
    AUTHOR("author"),
    /** Illustrator name */
    ILLUSTRATOR("illustrator"),
    /** Amazon Standard Identification Number value */
    ASIN("ASIN"),
    /** The International Standard Book Number */
    ISBN("ISBN"),
    /** 10 digit International Standard Book Number */
    ISBN10("ISBN-10"),
    /** 13 digit International Standard Book Number */
    ISBN13("ISBN-13"),
    MHID("MHID"),
    MIME("mime"),
    CDE_CONTENT_TYPE("cde_content_type"),
    DOC_SYM_PUBLICATION_ID("doc_sym_publication_id"),
    CONTENT_ID("content_id"),
    AUTHOR_PRONUNCIATION("author_pronunciation"),
    TITLE_PRONUNCIATION("title_pronunciation"),
    IMPRINT_PRONUNCIATION("imprint_pronunciation"),
    BOOK_TYPE("book_type"),
    BINDING_DIRECTION("binding_direction"),
    BINDING_DIRECTION_LEFT("binding_direction_left"),
    BINDING_DIRECTION_RIGHT("binding_direction_right"),
    PAGE_PROGRESSION_DIRECTION("page_progression_direction"),
    PRIMARY_WRITING_MODE("primary_writing_mode"),
    VERSION("version"),
    SUPPORT_PORTRAIT("support_portrait"),
    SUPPORT_LANDSCAPE("support_landscape"),
    IS_SAMPLE("is_sample"),
    LOCATIONS_MATCH("locations_match"),
    OVERRIDE_KINDLE_FONT("override_kindle_font"),
    ISSUE_DATE("issue_date"),
    DATE_CREATED("date_created"),
    /**
     * Lookup through getPropertyKey is case sensitive, because HashMap compares strings exactly,
     * so only "target_WideDimension" with this capitalization finds this constant.
     */
    TARGET_WIDEDIMENSION("target_WideDimension"),
    TARGET_NARROWDIMENSION("target_NarrowDimension"),
    PREFERRED_ORIENTATION("preferred_orientation"),
    MULTIPAGE_SELECTION("multipage_selection"),
    USER_VISIBLE_LABELING("user_visible_labeling"),
    FONT_RAMP_ENABLER("font_ramp_enabler"),
    TEXT_LAYOUT_CHANGE("text_layout_change"),
    FONT_FACE_CHANGE("font_face_change"),
    MARGIN_CHANGE("margin_change"),
    MULTICOLUMN("multicolumn"),
    COLOR_SCHEME_CHANGE("color_scheme_change"),
    LAYOUT_SIZE_CHANGE("layout_size_change"),
    YJ_REFLOWABLE_CONTENT("yj_reflowable_content"),
    YJ_FIXED_MANGA("yj_fixed_manga"),
    YJ_FIXED_COMIC("yj_fixed_comic"),
    YJ_FIXED_CHILDRENS("yj_fixed_childrens"),
    YJ_MAGAZINE("yj_magazine"),
    YJ_TEXT("yj_text"),
    CONTINUOUS_POPUP_PROGRESSION("continuous_popup_progression"),
    YJ_PUBLISHER_PANELS("yj_publisher_panels"),
    /**
     * The constant name and its key text differ; string lookup must use "yj_has_text_popups",
     * which is distinct from the "yj_has_text" of YJ_HAS_TEXT.
     */
    YJ_TEXT_POPUPS("yj_has_text_popups"),
    YJ_DOUBLE_PAGE_SPREAD("yj_double_page_spread"),
    YJ_FACING_PAGE("yj_facing_page"),
    YJ_HAS_TEXT("yj_has_text"),
    GRAPHICAL_HIGHLIGHTS("graphical_highlights"),
    YJ_TEXTBOOK("yj_textbook"),
    SOURCE("source"),
    COMMENT("comment"),
    FILE_CREATOR("file_creator"),
    CREATOR_VERSION("creator_version"),
    CREATION_TIMESTAMP("creation_timestamp"),
    GUIDED_VIEW_NATIVE("yj_guided_view_native"),
    NESTED_SPAN("nested_span"),
    FORCED_CONTINUOUS_SCROLL("yj_forced_continuous_scroll"),
    BACKGROUND_IMAGE("background_image"),
    BACKGROUND_ORIGIN("background_origin"),
    BACKGROUND_POSITION("background_position"),
    /**
     * BACKGROUND_POSTION_X, declared further down, carries the same text "background_positionx",
     * so getPropertyKey("background_positionx") returns that later constant rather than this one;
     * the Y position and the two size keys pair up the same way.
     */
    BACKGROUND_POSITIONX("background_positionx"),
    BACKGROUND_POSITIONY("background_positiony"),
    BACKGROUND_REPEAT("background_repeat"),
    BACKGROUND_SIZE("background_size"),
    BACKGROUND_SIZEX("background_sizex"),
    BACKGROUND_SIZEY("background_sizey"),
    BASELINE_SHIFT("baseline_shift"),
    BASELINE_STYLE("baseline_style"),
    BORDER_COLOR("border_color"),
    BORDER_COLOR_BOTTOM("border_color_bottom"),
    BORDER_COLOR_LEFT("border_color_left"),
    /** Border color for the border-right. */
    BORDER_COLOR_RIGHT("border_color_right"),
    /** Border color for the border-top. */
    BORDER_COLOR_TOP("border_color_top"),
    BORDER_RADIUS_BOTTOM_LEFT("border_radius_bottom_left"),
    BORDER_RADIUS_BOTTOM_RIGHT("border_radius_bottom_right"),
    BORDER_RADIUS_TOP_LEFT("border_radius_top_left"),
    BORDER_RADIUS_TOP_RIGHT("border_radius_top_right"),
    BORDER_SPACING_HORIZONTAL("border_spacing_horizontal"),
    BORDER_SPACING_VERTICAL("border_spacing_vertical"),
    BORDER_STYLE("border_style"),
    BORDER_STYLE_BOTTOM("border_style_bottom"),
    BORDER_STYLE_LEFT("border_style_left"),
    BORDER_STYLE_RIGHT("border_style_right"),
    BORDER_STYLE_TOP("border_style_top"),
    BORDER_WEIGHT("border_weight"),
    BORDER_WEIGHT_BOTTOM("border_weight_bottom"),
    BORDER_WEIGHT_LEFT("border_weight_left"),
    BORDER_WEIGHT_RIGHT("border_weight_right"),
    BORDER_WEIGHT_TOP("border_weight_top"),
    BORDER_OPACITY("border_opacity"),
    BORDER_OPACITY_TOP("border_opacity_top"),
    BORDER_OPACITY_BOTTOM("border_opacity_bottom"),
    BORDER_OPACITY_LEFT("border_opacity_left"),
    BORDER_OPACITY_RIGHT("border_opacity_right"),
    BOTTOM("bottom"),
    BOX_ALIGN("box_align"),
    BREAK_AFTER("break_after"),
    BREAK_BEFORE("break_before"),
    YJ_BREAK_AFTER("yj_break_after"),
    YJ_BREAK_BEFORE("yj_break_before"),
    BREAK_INSIDE("break_inside"),
    CLIP("clip"),
    COLUMN_RULE_COLOR("column_rule_color"),
    FILL_BOUNDS("fill_bounds"),
    FILL_COLOR("fill_color"),
    FILL_OPACITY("fill_opacity"),
    FIT_WIDTH("fit_width"),
    FIT_HEIGHT("fit_height"),
    FIT_TIGHT("fit_tight"),
    FIXED_WIDTH("fixed_width"),
    FIXED_HEIGHT("fixed_height"),
    FLOAT("float"),
    /**
     * The key text contains a dot, but this is a primitive key: getNamespace returns null,
     * getPropertyName returns the whole "yj.float_clear", and the constant is absent from
     * getNamespacedPropertyKeys.
     */
    CLEAR("yj.float_clear"),
    FONT_FAMILY("font_family"),
    /** The font size */
    FONT_SIZE("font_size"),
    /** The font style */
    FONT_STYLE("font_style"),
    FONT_WEIGHT("font_weight"),
    GLYPH_TRANSFORM("glyph_transform"),
    HEIGHT("height"),
    HIDE_EMPTY_CELLS("hide_empty_cells"),
    HYPHENS("hyphens"),
    LEFT("left"),
    LETTERSPACING("letterspacing"),
    LINE_HEIGHT("line_height"),
    LIST_START_OFFSET("list_start_offset"),
    LIST_STYLE("list_style"),
    LIST_STYLE_POSITION("list_style_position"),
    MARGIN("margin"),
    /** The bottom margin. */
    MARGIN_BOTTOM("margin_bottom"),
    /** The left margin. */
    MARGIN_LEFT("margin_left"),
    /** The right margin. */
    MARGIN_RIGHT("margin_right"),
    /** The top margin. */
    MARGIN_TOP("margin_top"),
    /** The max height */
    MAX_HEIGHT("max_height"),
    /** The max width */
    MAX_WIDTH("max_width"),
    /** The min height */
    MIN_HEIGHT("min_height"),
    /** The min width */
    MIN_WIDTH("min_width"),
    NOBREAK("nobreak"),
    HORIZONTAL_OFFSET("horizontal_offset"),
    VERTICAL_OFFSET("vertical_offset"),
    COLOR("color"),
    /** Outline color. */
    OUTLINE_COLOR("outline_color"),
    /** Outline offset. */
    OUTLINE_OFFSET("outline_offset"),
    /** Outline style. */
    OUTLINE_STYLE("outline_style"),
    OUTLINE_WEIGHT("outline_weight"),
    OVERLINE("overline"),
    PADDING("padding"),
    PADDING_BOTTOM("padding_bottom"),
    /** The left padding */
    PADDING_LEFT("padding_left"),
    /** The right padding */
    PADDING_RIGHT("padding_right"),
    PADDING_TOP("padding_top"),
    POSITION("position"),
    RIGHT("right"),
    SHADOWS("shadows"),
    SIZING_BOUNDS("sizing_bounds"),
    SPACE_AFTER("space_after"),
    SPACE_BEFORE("space_before"),
    STRIKETHROUGH("strikethrough"),
    /** The stroke color */
    STROKE_COLOR("stroke_color"),
    /** The stroke width */
    STROKE_WIDTH("stroke_width"),
    TABLE_BORDER_COLLAPSE("table_border_collapse"),
    TABLE_COLUMN_SPAN("table_column_span"),
    TABLE_ROW_SPAN("table_row_span"),
    COLUMN_SPAN("column_span"),
    TEXT_ALIGNMENT("text_alignment"),
    /** The text's background color */
    TEXT_BACKGROUND_COLOR("text_background_color"),
    /** The text's background image */
    TEXT_BACKGROUND_IMAGE("text_background_image"),
    TEXT_COLOR("text_color"),
    /** Underline color. */
    UNDERLINE_COLOR("underline_color"),
    TEXT_INDENT("text_indent"),
    TEXT_SHADOWS("text_shadows"),
    TEXT_TRANSFORM("text_transform"),
    TOP("top"),
    TRANSFORM("transform"),
    UNDERLINE("underline"),
    VISIBILITY("visibility"),
    WIDTH("width"),
    WORD_BREAK("word_break"),
    WORDSPACING("wordspacing"),
    /**
     * Like the other dotted single-argument keys, such as "yj.float_to_block", this one is
     * reachable only by its full text and has no namespace.
     */
    VERTICAL_ALIGN("yj.vertical_align"),
    FLOAT_TO_BLOCK("yj.float_to_block"),
    FLOAT_ALIGN("yj.float_align"),
    FLOAT_BIAS("yj.float_bias"),
    LAYOUT_HINTS("layout_hints"),
    DRAW_SPANNING_BORDERS("draw_spanning_borders"),
    KEEP_LINES_TOGETHER("keep_lines_together"),
    FIRST("first"),
    LAST("last"),
    VIRTUAL_PANEL("virtual_panel"),
    BLANK("blank"),
    LINK_TO("link_to"),
    RESOURCE_NAME("resource_name"),
    /** Width of the referenced resource. */
    RESOURCE_WIDTH("resource_width"),
    /** Height of the referenced resource. */
    RESOURCE_HEIGHT("resource_height"),
    RESOURCE_THUMBNAILS("thumbnails"),
    ALT_TEXT("alt_text"),
    LOOP("loop"),
    AUTOPLAY("autoplay"),
    CONTROLS("controls"),
    PAUSE_IN_NEW_PAGE("pause_in_new_page"),
    PLAYER_TYPE("player_type"),
    YJ_FIXED_LAYOUT("yj_fixed_layout"),
    CLASSIFICATION("yj.classification"),
    DISPLAY("yj.display"),
    LIST_INDENT("list_indent"),
    LIST_STYLE_IMAGE("list_style_image"),
    BACKDROP_STYLE("backdrop_style"),
    LAYOUT("layout"),
    ORDINAL("ordinal"),
    PINCH_AND_ZOOM("pan_zoom"),
    LINK_VISITED_STYLE("link_visited_style"),
    LINK_UNVISITED_STYLE("link_unvisited_style"),
    INSET("inset"),
    SPACING_PERCENT_BASE("spacing_percent_base"),
    COLUMN_COUNT("column_count"),
    DIRECTION("direction"),
    /**
     * Shares "writing_mode" with WRITING_MODE, which is declared later, so string lookup of that
     * text yields WRITING_MODE and never this constant; direct references to this constant still
     * work.
     */
    WRITING_MORE("writing_mode"),
    DROPCAP_LINES("dropcap_lines"),
    DROPCAP_CHARS("dropcap_chars"),
    COVER_IMAGE("cover_image"),
    LANGUAGE("language"),
    DESCRIPTION("description"),
    ORIENTATION_LOCK("orientation_lock"),
    BOOK_ORIENTATION_LOCK("book_orientation_lock"),
    LANDSCAPE("landscape"),
    PORTRAIT("portrait"),
    PUBLISHER("publisher"),
    TITLE("title"),
    /**
     * Same text "author" as AUTHOR; the static initializer puts constants into the map in
     * declaration order, so this later entry replaces AUTHOR and getPropertyKey("author") returns
     * AUTHORS.
     */
    AUTHORS("author"),
    /**
     * Shares "date_created" with DATE_CREATED, so lookup of that text returns CREATION_DATE.
     */
    CREATION_DATE("date_created"),
    /**
     * Equal names do not make constants equal: WRITING_MODE == WRITING_MORE is false even though
     * both getName() calls return "writing_mode", so comparing keys by identity and comparing them
     * by name can give different answers.
     */
    WRITING_MODE("writing_mode"),
    SELECTION("selection"),
    RENDER("render"),
    BORDER_WIDTH_TOP("border_width_top"),
    BORDER_WIDTH_BOTTOM("border_width_bottom"),
    BORDER_WIDTH_LEFT("border_width_left"),
    BORDER_WIDTH_RIGHT("border_width_right"),
    FONT_STRETCH("font_stretch"),
    LAYOUT_SCHEME_CHANGE("layout_scheme_change"),
    BLUR("blur"),
    SPREAD("spread"),
    FILL_GRADIENT("fill_gradient"),
    FILL_RULE("fill_rule"),
    LIST_REPLACER("list_replacer"),
    STROKE_LINECAP("stroke_linecap"),
    /**
     * Repeats the text of BACKGROUND_POSITIONX; because it is declared later, this is the constant
     * the lookup map holds for "background_positionx".
     */
    BACKGROUND_POSTION_X("background_positionx"),
    BACKGROUND_SIZE_X("background_sizex"),
    BACKGROUND_POSTION_Y("background_positiony"),
    BACKGROUND_SIZE_Y("background_sizey"),
    /**
     * Another dotted primitive key, so getPropertyName returns "yj.auto_contrast" in full.
     */
    AUTO_CONTRAST("yj.auto_contrast"),
    RUBY_TEXT_ALIGN("ruby_text_align"),
    RUBY_BASE_ALIGN("ruby_base_align"),
    RUBY_POSITION_HORIZONTAL("ruby_position_horizontal"),
    RUBY_POSITION_VERTICAL("ruby_position_vertical"),
    TYPE("type"),
    NAME("name"),
    PAGE_INDEX("page_index"),
    YJ_FIRST_LINE_STYLE("yj.first_line_style"),
    /** First line style type. */
    YJ_FIRST_LINE_STYLE_TYPE("yj.first_line_style_type"),
    /** Number of lines */
    YJ_NUMBER_OF_LINES("yj.number_of_lines"),
    STYLE_NAME("style_name"),
    CONV_BODY_MARGIN_LEFT("conv.body_margin_left"),
    CONV_BODY_MARGIN_RIGHT("conv.body_margin_right"),
    CONV_BODY_MARGIN_LEFT_IMPORTANCE("conv.body_margin_left_importance"),
    CONV_BODY_MARGIN_RIGHT_IMPORTANCE("conv.body_margin_right_importance"),
    USER_MARGIN_LEFT_PERCENTAGE("yj.user_margin_left_percentage"),
    USER_MARGIN_RIGHT_PERCENTAGE("yj.user_margin_right_percentage"),
    USER_MARGIN_TOP_PERCENTAGE("yj.user_margin_top_percentage"),
    USER_MARGIN_BOTTOM_PERCENTAGE("yj.user_margin_bottom_percentage"),
    MAX_CROP_PERCENTAGE("yj.max_crop"),
    MAX_ASPECT_RATIO("yj.max_aspect_ratio"),
    MIN_ASPECT_RATIO("yj.min_aspect_ratio"),
    VIEWER("yj.viewer"),
    BORDER_PATH("yj.border_path"),
    HEADER_OVERLAY("yj.header_overlay"),
    FOOTER_OVERLAY("yj.footer_overlay"),
    COLLISION("yj.collision"),
    INCLUDE("include"),
    EXCLUDE("exclude"),
    TABLE_FEATURES("yj.table_features"),
    /** Table selection mode */
    TABLE_SELECTION_MODE("yj.table_selection_mode"),
    YJ_ILLUSTRATED_LAYOUT("yj_illustrated_layout"),
    YJ_HAS_ANIMATIONS("yj_has_animations"),
    YJ_ENABLE_CONNECTED_PAGE_SPREAD("yj.enable_connected_dps"),
    YJ_CONNECTED_PAGINATION("yj.connected_pagination"),
    YJ_COMIC_PANEL_VIEW_MODE("yj.comic_panel_view_mode"),
    /**
     * Primitive despite the dot in "epub.type"; TYPE ("type") and SEMANTIC_TYPE
     * ("yj.semantics.type") are separate entries in the map.
     */
    EPUB_TYPE("epub.type"),
    TARGET("target"),
    IS_DICTIONARY("is_dictionary"),
    DICTIONARY_LOOKUP("dictionary_lookup"),
    /** Dictionary text property. */
    YJ_DICT_TEXT("yj.dictionary", "text"),
    /** Dictionary type property. */
    YJ_DICT_TYPE("yj.dictionary", "type"),
    /** Dictionary term property. */
    YJ_DICT_TERM("yj.dictionary", "term"),
    /** Dictionary word property. */
    YJ_DICT_WORD("yj.dictionary", "word"),
    /**
     * Namespaced: getName returns "yj.dictionary.short", getNamespace returns "yj.dictionary",
     * getPropertyName returns "short", and the constant appears in getNamespacedPropertyKeys in
     * declaration order among the other dictionary keys.
     */
    YJ_DICT_SHORT("yj.dictionary", "short"),
    YJ_DICT_RULES("yj.dictionary", "rules"),
    /** Dictionary inflected_words property. */
    YJ_DICT_INFLECTED_WORDS("yj.dictionary", "inflected_words"),
    /** Dictionary inflection_rules property. */
    YJ_DICT_INFLECTION_RULES("yj.dictionary", "inflection_rules"),
    /** Dictionary first head word property. */
    YJ_DICT_FIRST_HEAD_WORD("yj.dictionary", "first_head_word"),
    /** Dictionary unnormalized term property. */
    YJ_DICT_UNNORMALIZED_TERM("yj.dictionary", "unnormalized_term"),
    /** Dictionary is normalized property. */
    YJ_DICT_IS_NORMALIZED("yj.dictionary", "is_normalized"),
    BIDI_UNICODE("bidi_unicode"),
    BIDI_DIRECTION("bidi_direction"),
    TEXT_ALIGN_LAST("text_alignment_last"),
    /**
     * Full name "yj.semantics.type"; its short name "type" matches several other keys, so code
     * that needs a unique identifier must use getName rather than getPropertyName.
     */
    SEMANTIC_TYPE("yj.semantics", "type"),
    SEMANTIC_HEADING_LEVEL("yj.semantics", "heading_level"),
    CONTENT_METADATA_VALUES("yj.content.metadata", "values"),
    CONTENT_METADATA_ASIN("yj.content.metadata", "asin"),
    CONTENT_METADATA_TITLE("yj.content.metadata", "title"),
    CONTENT_METADATA_AUTHOR("yj.content.metadata", "author"),
    /** Content metadata type */
    CONTENT_METADATA_TYPE("yj.content.metadata", "type"),
    /**
     * Begins the "yj.conversion" group; each of these keys has a full name starting
     * "yj.conversion." and is included in the namespaced list.
     */
    SOURCE_STYLE_WIDTH("yj.conversion", "source_style_width"),
    SOURCE_ATTR_WIDTH("yj.conversion", "source_attr_width"),
    SOURCE_STYLE_HEIGHT("yj.conversion", "source_style_height"),
    SOURCE_ATTR_HEIGHT("yj.conversion", "source_attr_height"),
    SOURCE_RESOURCE_FILENAME("yj.conversion", "source_resource_filename"),
    FIXUP_INFO("yj.conversion", "pdf_fixup_info"),
    PDF_INFO("yj.conversion", "pdf_info"),
    PDF_FEATURE_SET("yj.conversion", "pdf_feature_set"),
    PDF_FIXUP_ACTION_OWNER("yj.conversion", "pdf_fixup_action_owner"),
    PDF_FIXUP_ACTION_REASON("yj.conversion", "pdf_fixup_action_reason"),
    BOUND_INFO("yj.conversion", "bound_info"),
    BOUND_TYPE("yj.conversion", "bound_type"),
    FILE_NAME("yj.conversion", "file_name"),
    PAGE_NUMBER("yj.conversion", "page_number"),
    SOURCE_INFO("yj.conversion", "source_info"),
    SOURCE_HTML_NAME("yj.conversion", "html_name"),
    HTML_NAME_INDEX("yj.conversion", "html_name_index"),
    SOURCE_LINE_NO("yj.conversion", "line_no"),
    SOURCE_AMZN_SRC_ID("yj.conversion", "amzn_src_id"),
    SOURCE_OFFSET_MAP("yj.conversion", "offset_map"),
    /**
     * Produces "yj.conversion.offset", the same full name as MODIFIED_CONTENT_OFFSET below, so
     * getPropertyKey returns MODIFIED_CONTENT_OFFSET for that text, while both constants still
     * appear in getNamespacedPropertyKeys.
     */
    SOURCE_OFFSET("yj.conversion", "offset"),
    MODIFIED_CONTENT_INFO("yj.conversion", "modified_content_info"),
    ADDED_CONTENT("yj.conversion", "added_content"),
    REMOVED_CONTENT("yj.conversion", "removed_content"),
    /** Type of modified content. */
    MODIFIED_CONTENT_TYPE("yj.conversion", "type"),
    /** Subtype of modified content. */
    MODIFIED_CONTENT_SUBTYPE("yj.conversion", "sub_type"),
    /** Offset of modified content. */
    MODIFIED_CONTENT_OFFSET("yj.conversion", "offset"),
    /** Length of modified content. */
    MODIFIED_CONTENT_LENGTH("yj.conversion", "length"),
    /**
     * Full name "yj.conversion.content", which does not collide with the primitive CONTENT, whose
     * name is just "content".
     */
    MODIFIED_CONTENT("yj.conversion", "content"),
    PATH("path"),
    CAPTION_SIDE("caption_side"),
    PAN_ZOOM_VIEWER("pan_zoom_viewer"),
    STROKE_DASH_ARRAY("stroke_dasharray"),
    /**
     * Uses a hyphen where neighbouring keys use underscores, so lookup must pass
     * "stroke-dashoffset" exactly.
     */
    STROKE_DASH_OFFSET("stroke-dashoffset"),
    ANNOTATION("annotations"),
    ANNOTATIONTYPE("annotation_type"),
    CONTENT("content"),
    KVG_CONTENT_TYPE("kvg_content_type"),
    /** mathML (for embedded mathematical expression) */
    MATH_ML("mathml"),
    /** For supports syntax */
    COMMAND_SUPPORTS("yj.supports"),
    /** For the "and" logical operator in the supports syntax */
    COMMAND_AND("and"),
    /** For the "not" logical operator in the supports syntax */
    COMMAND_NOT("not"),
    /** Alt (alternative) content indicator */
    ALT_CONTENT("alt_content"),
    LAYOUT_TYPE("yj.layout_type"),
    LARGE_TABLES("yj.large_tables"),
    IN_PAGE("yj.in_page"),
    TABLE_VIEWER("yj.table_viewer"),
    TRUNCATED_BOUNDS("truncated_bounds"),
    IS_EMPTY("is_empty"),
    IMPORTANT_CELLS("important_cells"),
    WORD_BOUNDARY_LIST("word_boundary_list"),
    TEXT_COMBINE("text_combine"),
    TEXT_ORIENTATION("text_orientation"),
    TEXT_EMPHASIS_STYLE("text_emphasis_style"),
    TEXT_EMPHASIS_COLOR("text_emphasis_color"),
    TEXT_EMPHASIS_POSITION_HORIZONTAL("text_emphasis_position_horizontal"),
    TEXT_EMPHASIS_POSITION_VERTICAL("text_emphasis_position_vertical"),
    CHARACTER_WIDTH("character_width"),
    LINE_BREAK("line_break"),
    /**
     * These table keys are primitive, so none of them appears in getNamespacedPropertyKeys.
     */
    TABLE_METADATA("table_metadata"),
    TABLE_ROW_COUNT("table_row_count"),
    TABLE_COLUMN_COUNT("table_column_count"),
    TABLE_CELL_COUNT("table_cell_count"),
    /**
     * The semicolon ends the constant list; Java requires constants before fields, and the
     * constructor runs for each constant before the static block below executes.
     */
    TABLE_CHARACTER_COUNT("table_character_count");
    /**
     * Full lookup text: equal to m_name for primitive keys and to namespace, dot, m_name for
     * composite ones; the lookup map is keyed by this value.
     */
    private final String m_keyName;
    /**
     * Null for every key built with the one-argument constructor, including keys whose text
     * contains dots.
     */
    private final String m_namespace;
    private final String m_name;
    /**
     * Maps full names to constants; where a name repeats it holds only the last declared constant,
     * so it has fewer entries than there are constants.
     */
    private static final Map<String, PropertyKey> STR_TO_PROP_KEY_MAP;
    /**
     * Namespaced constants in declaration order, including those whose full names repeat.
     */
    private static final List<PropertyKey> NAMESPACED_PROP_KEYS;

    static {
        // values() is complete here because an enum's static initializer runs after all constants
        // are constructed; a constructor could not register itself, since enum constructors may
        // not refer to non-constant static fields.
        final PropertyKey[] keys = PropertyKey.values();
        final List<PropertyKey> namespacedKeys = new ArrayList<PropertyKey>();
        final Map<String, PropertyKey> keyMap = new HashMap<String, PropertyKey>(keys.length);
        for (final PropertyKey key : keys) {
            // put replaces any earlier constant with the same name, which is how later duplicates
            // win; for example, AUTHOR stores "author" and AUTHORS then overwrites it.
            keyMap.put(key.getName(), key);
            // Membership depends on the namespace field and not on dots in the name, so
            // "yj.float_clear" is excluded while "yj.dictionary.text" is included.
            if (key.getNamespace() != null) {
                namespacedKeys.add(key);
            }
        }
        // Wrapped so that callers cannot alter the shared tables; the local collections are
        // referenced nowhere else, so the contents stay fixed after class initialization.
        STR_TO_PROP_KEY_MAP = Collections.unmodifiableMap(keyMap);
        NAMESPACED_PROP_KEYS = Collections.unmodifiableList(namespacedKeys);
    }

    /**
     * Used by every primitive key; the same string becomes both the full name and the property
     * name.
     */
    private PropertyKey(final String name) {
        this.m_keyName = name;
        this.m_namespace = null;
        this.m_name = name;
    }

    /**
     * Constructor for namespaced property keys.
     */
    private PropertyKey(final String namespace, final String key) {
        this.m_namespace = namespace;
        this.m_name = key;
        // The char '.' concatenates as a dot, so ("yj.dictionary", "text") gives
        // "yj.dictionary.text"; m_namespace and m_name must be assigned first because this line
        // reads them.
        this.m_keyName = m_namespace + '.' + m_name;
    }

    /**
     * @return the List of all non-null namespaced PropertyKey objects
     */
    public static List<PropertyKey> getNamespacedPropertyKeys() {
        // Returns the same unmodifiable list on each call; trying to add or remove elements throws
        // UnsupportedOperationException.
        return NAMESPACED_PROP_KEYS;
    }

    /**
     * @return an object representing the requested property. will return null if the argument is not a property name.
     */
    public static PropertyKey getPropertyKey(final String name) {
        // Exact, case-sensitive match on the full name: "yj.dictionary.text" finds YJ_DICT_TEXT,
        // but "text" alone does not. Unknown names, including null, give null, and a repeated name
        // gives the last declared constant.
        return STR_TO_PROP_KEY_MAP.get(name);
    }

    /**
     * 
     * @return The name of the property.
     */
    public String getName() {
        // Returns the full text, with the namespace prefix for composite keys.
        // getPropertyKey(k.getName()) returns k except for constants whose name is repeated by a
        // later declaration.
        return m_keyName;
    }

    /**
     * Returns the namespace associated with the corresponding composite key. For primitive keys this will be null since the key itself is
     * not "namespaced".
     */
    public String getNamespace() {
        // Null is the only marker of a primitive key; a dot in the name does not imply a
        // namespace.
        return this.m_namespace;
    }

    /**
     * Returns the "name" portion of a composite property key. This is the text preceded by the namespace, if one exists. For a primitive key
     * with no namespace, this is the whole key text. For more details on the difference between namespace and name, see
     * {@link #getNamespace()}.
     */
    public String getPropertyName() {
        // Not unique: TYPE, SEMANTIC_TYPE, YJ_DICT_TYPE, CONTENT_METADATA_TYPE and
        // MODIFIED_CONTENT_TYPE all return "type", and passing that to getPropertyKey yields TYPE,
        // not the composite key.
        return this.m_name;
    }
}
