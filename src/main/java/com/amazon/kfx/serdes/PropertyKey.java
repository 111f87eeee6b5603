/*
 * Maps property names to enum constants: each constant stores one name string, and a lookup map
 * built once at class initialization turns a name back into its constant through getValueOf.
 * Lookups are exact and case-sensitive. Names are not unique, so a name shared by two constants
 * resolves to only one of them. KfxConstants builds its feature, metadata and selection lists from
 * getName on these constants.
 */
package com.amazon.kfx.serdes;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds various property keys and provides method to fetch them.
 */


public enum PropertyKey {
    TITLE("title"),
    LANGUAGE("language"),
    VOLUME_LABEL("volume_label"),
    PARENT_ASIN("parent_asin"),
    ASSET_ID("asset_id"),
    REVISION_ID("revision_id"),
    COVER_IMAGE("cover_image"),
    COVER_PAGE("cover_page"),
    PUBLISHER("publisher"),
    ILLUSTRATOR("illustrator"),
    /**
     * Stored in upper case, so getValueOf("asin") finds no entry and throws; only "ASIN" resolves
     * to this constant.
     */
    ASIN("ASIN"),
    ISBN("ISBN"),
    ISBN10("ISBN-10"),
    ISBN13("ISBN-13"),
    MHID("MHID"),
    MIME("mime"),
    DESCRIPTION("description"),
    CDE_CONTENT_TYPE("cde_content_type"),
    DOC_SYM_PUBLICATION_ID("doc_sym_publication_id"),
    CONTENT_ID("content_id"),
    AUTHOR_PRONUNCIATION("author_pronunciation"),
    TITLE_PRONUNCIATION("title_pronunciation"),
    IMPRINT_PRONUNCIATION("imprint_pronunciation"),
    BOOK_TYPE("book_type"),
    TRANSFORM("transform"),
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
     * Mixed case: "target_WideDimension" is the only spelling that resolves here.
     */
    TARGET_WIDEDIMENSION("target_WideDimension"),
    TARGET_NARROWDIMENSION("target_NarrowDimension"),

    PREFERRED_ORIENTATION("preferred_orientation"),
    BOOK_ORIENTATION_LOCK("book_orientation_lock"),
    MULTIPAGE_SELECTION("multipage_selection"),
    SELECTION("selection"),
    USER_VISIBLE_LABELING("user_visible_labeling"),

    FONT_RAMP_ENABLER("font_ramp_enabler"),
    TEXT_LAYOUT_CHANGE("text_layout_change"),
    FONT_FACE_CHANGE("font_face_change"),
    MARGIN_CHANGE("margin_change"),
    MULTICOLUMN("multicolumn"),
    COLOR_SCHEME_CHANGE("color_scheme_change"),
    LAYOUT_SIZE_CHANGE("layout_size_change"),

    YJ_REFLOWABLE_CONTENT("yj_reflowable_content"),
    YJ_FIXED_LAYOUT("yj_fixed_layout"),
    YJ_FIXED_MANGA("yj_fixed_manga"),
    YJ_FIXED_COMIC("yj_fixed_comic"),
    YJ_FIXED_CHILDRENS("yj_fixed_childrens"),
    YJ_MAGAZINE("yj_magazine"),
    YJ_TEXT("yj_text"),
    CONTINUOUS_POPUP_PROGRESSION("continuous_popup_progression"),
    YJ_PUBLISHER_PANELS("yj_publisher_panels"),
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

    TEXT_ALIGNMENT("text_alignment"),
    FLOAT("float"),
    TEXT_COLOR("text_color"),
    TEXT_BACKGROUND_COLOR("text_background_color"),
    FILL_COLOR("fill_color"),

    FONT_WEIGHT("font_weight"),
    FONT_STRETCH("font_stretch"),
    FONT_STYLE("font_style"),
    FONT_FAMILY("font_family"),
    FONT_SIZE("font_size"),
    LINE_HEIGHT("line_height"),
    LIST_START_OFFSET("list_start_offset"),
    HORIZONTAL_OFFSET("horizontal_offset"),
    VERTICAL_OFFSET("vertical_offset"),

    COLOR("color"),
    SHADOWS("shadows"),

    HEIGHT("height"),
    WIDTH("width"),
    SIZING_BOUNDS("sizing_bounds"),
    RESOURCE_WIDTH("resource_width"),
    RESOURCE_HEIGHT("resource_height"),
    RESOURCE_THUMBNAILS("thumbnails"),
    YJ_FIXED_WIDTH("fixed_width"),
    YJ_FIXED_HEIGHT("fixed_height"),

    BOX_ALIGN("box_align"),
    MARGIN_LEFT("margin_left"),
    MARGIN_RIGHT("margin_right"),
    MARGIN_TOP("margin_top"),
    MARGIN_BOTTOM("margin_bottom"),
    MARGIN("margin"),
    PADDING_TOP("padding_top"),
    PADDING_BOTTOM("padding_bottom"),
    PADDING_LEFT("padding_left"),
    PADDING_RIGHT("padding_right"),
    RENDER("render"),


    UNDERLINE("underline"),
    OVERLINE("overline"),
    STRIKETHROUGH("strikethrough"),
    POSITION("position"),

    /**
     * These four store the border_weight_* names, the same strings as BORDER_WEIGHT_TOP through
     * BORDER_WEIGHT_RIGHT below. Because those are declared later, getValueOf never returns these
     * four, though getName still gives their names.
     */
    BORDER_WIDTH_TOP("border_weight_top"),
    BORDER_WIDTH_BOTTOM("border_weight_bottom"),
    BORDER_WIDTH_LEFT("border_weight_left"),
    BORDER_WIDTH_RIGHT("border_weight_right"),

    BORDER_STYLE_TOP("border_style_top"),
    BORDER_STYLE_BOTTOM("border_style_bottom"),
    BORDER_STYLE_LEFT("border_style_left"),
    BORDER_STYLE_RIGHT("border_style_right"),

    BORDER_COLOR_TOP("border_color_top"),
    BORDER_COLOR_BOTTOM("border_color_bottom"),
    BORDER_COLOR_LEFT("border_color_left"),
    BORDER_COLOR_RIGHT("border_color_right"),

    BORDER_OPACITY_TOP("border_opacity_top"),
    BORDER_OPACITY_BOTTOM("border_opacity_bottom"),
    BORDER_OPACITY_LEFT("border_opacity_left"),
    BORDER_OPACITY_RIGHT("border_opacity_right"),

    /**
     * Declared after the BORDER_WIDTH_* constants, so their map entries overwrite those;
     * getValueOf("border_weight_top") returns BORDER_WEIGHT_TOP.
     */
    BORDER_WEIGHT_TOP("border_weight_top"),
    BORDER_WEIGHT_BOTTOM("border_weight_bottom"),
    BORDER_WEIGHT_LEFT("border_weight_left"),
    BORDER_WEIGHT_RIGHT("border_weight_right"),

    TEXT_INDENT("text_indent"),
    LIST_INDENT("list_indent"),

    /**
     * Names with the "yj." prefix must be looked up with the dot included, e.g. "yj.display", not
     * "display".
     */
    CLASSIFICATION("yj.classification"),
    DISPLAY("yj.display"),

    LAYOUT("layout"),
    ORDINAL("ordinal"),
    COLUMN_COUNT("column_count"),
    DIRECTION("direction"),
    SPACING_PERCENT_BASE("spacing_percent_base"),
    WRITING_MODE("writing_mode"),

    ORIENTATION_LOCK("orientation_lock"),
    LANDSCAPE("landscape"),
    /**
     * POTRAIT stores "portrait", and lookups use that string, not the constant name.
     */
    POTRAIT("portrait"),

    AUTHORS("author"),
    /**
     * Shares "date_created" with DATE_CREATED; being declared later, it wins the lookup, so
     * getValueOf("date_created") returns CREATION_DATE.
     */
    CREATION_DATE("date_created"),

    LAYOUT_SCHEME_CHANGE("layout_scheme_change"),
    /**
     * Same name as CONTINUOUS_POPUP_PROGRESSION; as the later constant it is what
     * getValueOf("continuous_popup_progression") returns.
     */
    CONTINOUS_POPUP_PROGRESSION("continuous_popup_progression"),
    LIST_STYLE("list_style"),
    BORDER_STYLE("border_style"),
    LETTER_SPACING("letterspacing"),
    BASELINE_STYLE("baseline_style"),
    VERTICAL_ALIGN("yj.vertical_align"),
    LINK_UNVISITED_STYLE("link_unvisited_style"),
    LINK_VISITED_STYLE("link_visited_style"),
    BLUR("blur");

    private final String m_keyName;
    /**
     * Name-to-constant index with one entry per distinct name. It holds six fewer entries than
     * there are constants, because six names are each used by two constants. It is wrapped
     * unmodifiable, so it stays fixed after class initialization.
     */
    private static final Map<String, PropertyKey> STRING_TO_ENUM_MAP;

    // Static initializer block
    static {
        // Runs once, after every constant exists. values() returns the constants in declaration
        // order, and that order decides which of two same-named constants keeps the map entry.
        final PropertyKey[] vals = PropertyKey.values();
        final Map<String, PropertyKey> map = new HashMap<String, PropertyKey>(vals.length);
        for (PropertyKey key : vals) {
            // put overwrites any earlier value, so the last constant declared with a given name is
            // the one stored.
            map.put(key.getName(), key);

        }
        // Get unmodifiable map
        STRING_TO_ENUM_MAP = Collections.unmodifiableMap(map);

    }

    PropertyKey(final String keyName) {
        this.m_keyName = keyName;
    }

    /**
     * Returns the name exactly as declared, e.g. "ASIN" for ASIN and "yj.display" for DISPLAY.
     */
    public String getName() {
        return m_keyName;
    }

    /**
     * Method searches the Api enum using the string input. The API enum key is
     * needed for YJConversion Mapping to YjPropKeys.
     *
     * @param propName input string representing the API enum key.
     * @return the enum using the input string.
     * @throws CheckedLoggingException thrown for an unmapped API key.
     */
    public static PropertyKey getValueOf(String propName)
            throws CheckedLoggingException {

        // No constant stores a null name, so a null or unknown name finds no key and falls through
        // to the checked exception, which carries the requested name.
        if (STRING_TO_ENUM_MAP.containsKey(propName)) {
            return STRING_TO_ENUM_MAP.get(propName);
        }

        // Throw a checked exception to log this error.
        throw new CheckedLoggingException(
                MessageCode.KCFUNIFIEDSDKSERDES_COMMON_SDKPROPKEY_NOT_MAPPED_TO_YJPROPKEY,
                propName);
    }

}
