/*
 * Maps each StyleKey constant to a fixed string and back. The constructor stores the string,
 * toString returns it, and a static map built once when the class loads turns a string back into
 * its constant. Lookup by string is exact and case-sensitive. Where two constants share a string,
 * the one declared later wins, because the map is filled in declaration order and put overwrites.
 * The constant name is separate from its string, so valueOf and getTypeForString take different
 * inputs.
 */
package com.amazon.table;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only the nested enum and has no members of its own; other code refers to the enum as
 * StyleKeys.StyleKey, as the StyledKey import does.
 */
public class StyleKeys
{
    /**
     * Every constant must pass a string, since the only constructor takes one; toString and
     * getTypeForString use that string, not the constant name.
     */
    public enum StyleKey
    {
        /**
         * VOLUME_LABEL.toString() gives "volume_label", while name() and valueOf still use
         * "VOLUME_LABEL".
         */
        VOLUME_LABEL ("volume_label"),
        PARENT_ASIN ("parent_asin"),
        ASSET_ID ("asset_id"),
        REVISION_ID ("revision_id"),
        COVER_PAGE ("cover_page"),
        /**
         * Shares "author" with AUTHORS, which is declared further down and is put into the map
         * later, so getTypeForString("author") returns AUTHORS; AUTHOR can only be used directly.
         */
        AUTHOR ("author"),
        ILLUSTRATOR ("illustrator"),
        /**
         * These strings keep upper case, so getTypeForString("ASIN") finds ASIN but "asin" returns
         * null.
         */
        ASIN ("ASIN"),
        ISBN ("ISBN"),
        /**
         * The string has a hyphen, so ISBN10.toString() is "ISBN-10" and a lookup must use exactly
         * that spelling.
         */
        ISBN10 ("ISBN-10"),
        ISBN13 ("ISBN-13"),
        MHID ("MHID"),
        MIME ("mime"),
        CDE_CONTENT_TYPE ("cde_content_type"),
        DOC_SYM_PUBLICATION_ID ("doc_sym_publication_id"),
        CONTENT_ID ("content_id"),
        AUTHOR_PRONUNCIATION ("author_pronunciation"),
        TITLE_PRONUNCIATION ("title_pronunciation"),
        IMPRINT_PRONUNCIATION ("imprint_pronunciation"),
        BOOK_TYPE ("book_type"),
        BINDING_DIRECTION ("binding_direction"),
        BINDING_DIRECTION_LEFT ("binding_direction_left"),
        BINDING_DIRECTION_RIGHT ("binding_direction_right"),
        PAGE_PROGRESSION_DIRECTION ("page_progression_direction"),
        PRIMARY_WRITING_MODE ("primary_writing_mode"),
        VERSION ("version"),
        SUPPORT_PORTRAIT ("support_portrait"),
        SUPPORT_LANDSCAPE ("support_landscape"),
        IS_SAMPLE ("is_sample"),
        LOCATIONS_MATCH ("locations_match"),
        OVERRIDE_KINDLE_FONT ("override_kindle_font"),
        ISSUE_DATE ("issue_date"),
        /**
         * Shares "date_created" with CREATION_DATE, which is declared later, so a lookup of that
         * string returns CREATION_DATE.
         */
        DATE_CREATED ("date_created"),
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
        /**
         * Some strings use a "yj_" prefix and others, such as VERTICAL_ALIGN, use "yj."; the whole
         * string is compared, so the separator must match.
         */
        YJ_REFLOWABLE_CONTENT("yj_reflowable_content"),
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
        YJ_HAS_TEXT_POPUPS("yj_has_text_popups"),
        YJ_GUIDED_VIEW_NATIVE("yj_guided_view_native"),
        YJ_FORCED_CONTINUOUS_SCROLL("yj_forced_continuous_scroll"),
        YJ_SCROLL_CAPABILITY("yj_scroll_capability"),
        BACKGROUND_IMAGE ("background_image"),
        BACKGROUND_ORIGIN ("background_origin"),
        BACKGROUND_POSITION ("background_position"),
        /**
         * Uses the same string as BACKGROUND_POSTION_X further down, which replaces this entry in
         * the map; the sizex, positiony and sizey constants that follow are paired the same way.
         */
        BACKGROUND_POSITIONX ("background_positionx"),
        BACKGROUND_POSITIONY ("background_positiony"),
        BACKGROUND_REPEAT ("background_repeat"),
        BACKGROUND_SIZE ("background_size"),
        BACKGROUND_SIZEX ("background_sizex"),
        BACKGROUND_SIZEY ("background_sizey"),
        BASELINE_SHIFT ("baseline_shift"),
        BASELINE_STYLE ("baseline_style"),
        BORDER_COLOR ("border_color"),
        BORDER_COLOR_BOTTOM ("border_color_bottom"),
        BORDER_COLOR_LEFT ("border_color_left"),
        BORDER_COLOR_RIGHT ("border_color_right"),
        BORDER_COLOR_TOP ("border_color_top"),
        BORDER_RADIUS_BOTTOM_LEFT ("border_radius_bottom_left"),
        BORDER_RADIUS_BOTTOM_RIGHT ("border_radius_bottom_right"),
        BORDER_RADIUS_TOP_LEFT ("border_radius_top_left"),
        BORDER_RADIUS_TOP_RIGHT ("border_radius_top_right"),
        BORDER_SPACING_HORIZONTAL ("border_spacing_horizontal"),
        BORDER_SPACING_VERTICAL ("border_spacing_vertical"),
        BORDER_STYLE ("border_style"),
        BORDER_STYLE_BOTTOM ("border_style_bottom"),
        BORDER_STYLE_LEFT ("border_style_left"),
        BORDER_STYLE_RIGHT ("border_style_right"),
        BORDER_STYLE_TOP ("border_style_top"),
        BORDER_WEIGHT ("border_weight"),
        BORDER_WEIGHT_BOTTOM ("border_weight_bottom"),
        BORDER_WEIGHT_LEFT ("border_weight_left"),
        BORDER_WEIGHT_RIGHT ("border_weight_right"),
        BORDER_WEIGHT_TOP ("border_weight_top"),
        BORDER_OPACITY ("border_opacity"),
        BORDER_OPACITY_TOP ("border_opacity_top"),
        BORDER_OPACITY_BOTTOM ("border_opacity_bottom"),
        BORDER_OPACITY_LEFT ("border_opacity_left"),
        BORDER_OPACITY_RIGHT ("border_opacity_right"),
        BOTTOM ("bottom"),
        BOX_ALIGN ("box_align"),
        YJ_BREAK_AFTER ("yj_break_after"),
        YJ_BREAK_BEFORE ("yj_break_before"),
        BREAK_INSIDE ("break_inside"),
        CLIP ("clip"),
        COLUMN_RULE_COLOR ("column_rule_color"),
        FILL_BOUNDS ("fill_bounds"),
        FILL_COLOR ("fill_color"),
        FILL_OPACITY ("fill_opacity"),
        FIT_WIDTH ("fit_width"),
        FIT_HEIGHT ("fit_height"),
        FIXED_WIDTH ("fixed_width"),
        FIXED_HEIGHT ("fixed_height"),
        FLOAT ("float"),
        /**
         * The string does not follow the name: CLEAR is found by "yj.float_clear", and
         * getTypeForString("clear") returns null.
         */
        CLEAR ("yj.float_clear"),
        FONT_FAMILY ("font_family"),
        FONT_SIZE ("font_size"),
        FONT_STYLE ("font_style"),
        FONT_WEIGHT ("font_weight"),
        GLYPH_TRANSFORM ("glyph_transform"),
        HEIGHT ("height"),
        HIDE_EMPTY_CELLS ("hide_empty_cells"),
        HYPHENS ("hyphens"),
        LEFT ("left"),
        LETTERSPACING ("letterspacing"),
        LINE_HEIGHT ("line_height"),
        LIST_START_OFFSET ("list_start_offset"),
        LIST_STYLE ("list_style"),
        LIST_STYLE_POSITION ("list_style_position"),
        MARGIN ("margin"),
        MARGIN_BOTTOM ("margin_bottom"),
        MARGIN_LEFT ("margin_left"),
        MARGIN_RIGHT ("margin_right"),
        MARGIN_TOP ("margin_top"),
        MAX_HEIGHT ("max_height"),
        MAX_WIDTH ("max_width"),
        MIN_HEIGHT ("min_height"),
        MIN_WIDTH ("min_width"),
        NOBREAK ("nobreak"),
        HORIZONTAL_OFFSET ("horizontal_offset"),
        VERTICAL_OFFSET ("vertical_offset"),
        COLOR ("color"),
        OUTLINE_COLOR ("outline_color"),
        OUTLINE_OFFSET ("outline_offset"),
        OUTLINE_STYLE ("outline_style"),
        OUTLINE_WEIGHT ("outline_weight"),
        OVERLINE ("overline"),
        PADDING ("padding"),
        PADDING_BOTTOM ("padding_bottom"),
        PADDING_LEFT ("padding_left"),
        PADDING_RIGHT ("padding_right"),
        PADDING_TOP ("padding_top"),
        POSITION ("position"),
        RIGHT ("right"),
        SHADOWS ("shadows"),
        SIZING_BOUNDS ("sizing_bounds"),
        SPACE_AFTER ("space_after"),
        SPACE_BEFORE ("space_before"),
        STRIKETHROUGH ("strikethrough"),
        STROKE_COLOR ("stroke_color"),
        STROKE_WIDTH ("stroke_width"),
        TABLE_BORDER_COLLAPSE ("table_border_collapse"),
        TABLE_COLUMN_SPAN ("table_column_span"),
        TABLE_ROW_SPAN ("table_row_span"),
        COLUMN_SPAN ("column_span"),
        TEXT_ALIGNMENT ("text_alignment"),
        TEXT_BACKGROUND_COLOR ("text_background_color"),
        TEXT_BACKGROUND_IMAGE ("text_background_image"),
        TEXT_COLOR ("text_color"),
        UNDERLINE_COLOR ("underline_color"),
        TEXT_INDENT ("text_indent"),
        TEXT_SHADOWS ("text_shadows"),
        TEXT_TRANSFORM ("text_transform"),
        TOP ("top"),
        TRANSFORM ("transform"),
        UNDERLINE ("underline"),
        VISIBILITY ("visibility"),
        WIDTH ("width"),
        WORD_BREAK ("word_break"),
        WORDSPACING ("wordspacing"),
        /**
         * Only the full "yj.vertical_align" resolves here; "vertical_align" alone returns null.
         */
        VERTICAL_ALIGN ("yj.vertical_align"),
        FLOAT_TO_BLOCK ("yj.float_to_block"),
        FLOAT_ALIGN ("yj.float_align"),
        FLOAT_BIAS ("yj.float_bias"),
        VIRTUAL_PANEL ("virtual_panel"),
        BLANK ("blank"),
        RESOURCE_NAME ("resource_name"),
        RESOURCE_WIDTH ("resource_width"),
        RESOURCE_HEIGHT ("resource_height"),
        /**
         * This constant is found by "thumbnails", not by anything beginning "resource_".
         */
        RESOURCE_THUMBNAILS ("thumbnails"),
        ALT_TEXT ("alt_text"),
        LOOP ("loop"),
        AUTOPLAY ("autoplay"),
        CONTROLS ("controls"),
        PAUSE_IN_NEW_PAGE ("pause_in_new_page"),
        YJ_FIXED_LAYOUT ("yj_fixed_layout"),
        CLASSIFICATION ("yj.classification"),
        DISPLAY ("yj.display"),
        LIST_INDENT ("list_indent"),
        LIST_STYLE_IMAGE ("list_style_image"),
        BACKDROP_STYLE ("backdrop_style"),
        LAYOUT ("layout"),
        ORDINAL ("ordinal"),
        /**
         * Resolved by "pan_zoom", which is distinct from PAN_ZOOM_VIEWER's "pan_zoom_viewer",
         * because lookup matches whole strings rather than prefixes.
         */
        PINCH_AND_ZOOM ("pan_zoom"),
        LINK_VISITED_STYLE ("link_visited_style"),
        LINK_UNVISITED_STYLE ("link_unvisited_style"),

        INSET ("inset"),
        SPACING_PERCENT_BASE ("spacing_percent_base"),
        COLUMN_COUNT ("column_count"),
        DIRECTION ("direction"),
        /**
         * Shares "writing_mode" with WRITING_MODE, so both print "writing_mode", and a lookup of
         * that string returns WRITING_MODE.
         */
        WRITING_MORE ("writing_mode"),
        DROPCAP_LINES ("dropcap_lines"),
        DROPCAP_CHARS ("dropcap_chars"),
        COVER_IMAGE ("cover_image"),
        LANGUAGE ("language"),
        DESCRIPTION ("description"),
        ORIENTATION_LOCK ("orientation_lock"),
        BOOK_ORIENTATION_LOCK ("book_orientation_lock"),
        LANDSCAPE ("landscape"),
        PORTRAIT ("portrait"),
        PUBLISHER ("publisher"),
        TITLE ("title"),
        /**
         * Because it comes after AUTHOR, this is the constant the map holds for "author"; moving
         * it above AUTHOR would change which one getTypeForString returns.
         */
        AUTHORS ("author"),
        /**
         * As the later of the two "date_created" constants, this one owns that map entry.
         */
        CREATION_DATE ("date_created"),
        /**
         * As the later of the two "writing_mode" constants, this one owns that map entry.
         */
        WRITING_MODE ("writing_mode"),
        SELECTION ("selection"),
        RENDER ("render"),
        BORDER_WIDTH_TOP ("border_width_top"),
        BORDER_WIDTH_BOTTOM ("border_width_bottom"),
        BORDER_WIDTH_LEFT ("border_width_left"),
        BORDER_WIDTH_RIGHT ("border_width_right"),

        FONT_STRETCH("font_stretch"),
        LAYOUT_SCHEME_CHANGE ("layout_scheme_change"),
        BLUR ("blur"),
        SPREAD ("spread"),
        FILL_GRADIENT ("fill_gradient"),
        FILL_RULE ("fill_rule"),
        LIST_REPLACER ("list_replacer"),
        STROKE_LINECAP ("stroke_linecap"),
        /**
         * This constant and the three below repeat the strings of earlier background constants
         * and, being later, own those map entries; for example,
         * getTypeForString("background_sizey") gives BACKGROUND_SIZE_Y, not BACKGROUND_SIZEY.
         */
        BACKGROUND_POSTION_X("background_positionx"),
        BACKGROUND_SIZE_X("background_sizex"),
        BACKGROUND_POSTION_Y("background_positiony"),
        BACKGROUND_SIZE_Y("background_sizey"),
        AUTO_CONTRAST ("yj.auto_contrast"),
        YJ_FIRST_LINE_STYLE ("yj.first_line_style"),
        YJ_FIRST_LINE_STYLE_TYPE ("yj.first_line_style_type"),
        YJ_NUMBER_OF_LINES ("yj.number_of_lines"),
        CONV_BODY_MARGIN_LEFT ("conv.body_margin_left"),
        CONV_BODY_MARGIN_RIGHT ("conv.body_margin_right"),
        CONV_BODY_MARGIN_LEFT_IMPORTANCE ("conv.body_margin_left_importance"),
        CONV_BODY_MARGIN_RIGHT_IMPORTANCE ("conv.body_margin_right_importance"),
        USER_MARGIN_LEFT_PERCENTAGE ("yj.user_margin_left_percentage"),
        USER_MARGIN_RIGHT_PERCENTAGE ("yj.user_margin_right_percentage"),
        USER_MARGIN_TOP_PERCENTAGE ("yj.user_margin_top_percentage"),
        USER_MARGIN_BOTTOM_PERCENTAGE ("yj.user_margin_bottom_percentage"),
        USER_MARGIN_BOUNDS ("yj.user_margin_bounds"),
        MAX_CROP_PERCENTAGE ("yj.max_crop"),
        MAX_ASPECT_RATIO ("yj.max_aspect_ratio"),
        MIN_ASPECT_RATIO ("yj.min_aspect_ratio"),
        VIEWER ("yj.viewer"),
        BORDER_PATH ("yj.border_path"),
        HEADER_OVERLAY ("yj.header_overlay"),
        FOOTER_OVERLAY ("yj.footer_overlay"),
        COLLISION ("yj.collision"),
        INCLUDE ("include"),
        EXCLUDE ("exclude"),
        TABLE_FEATURES ("yj.table_features"),
        TABLE_SELECTION_MODE ("yj.table_selection_mode"),
        YJ_ILLUSTRATED_LAYOUT ("yj_illustrated_layout"),
        YJ_HAS_ANIMATIONS ("yj_has_animations"),
        YJ_ENABLE_CONNECTED_PAGE_SPREAD ("yj.enable_connected_dps"),
        YJ_CONNECTED_PAGINATION ("yj.connected_pagination"),
        YJ_COMIC_PANEL_VIEW_MODE ("yj.comic_panel_view_mode"),
        EPUB_TYPE ("epub.type"),
        TARGET ("target"),
        IS_DICTIONARY ("is_dictionary"),
        DICTIONARY_LOOKUP ("dictionary_lookup"),
        BIDI_UNICODE ("bidi_unicode"),
        BIDI_DIRECTION ("bidi_direction"),
        TEXT_ALIGN_LAST ("text_alignment_last"),
        PATH ("path"),
        CAPTION_SIDE ("caption_side"),
        PAN_ZOOM_VIEWER ("pan_zoom_viewer"),
        STROKE_DASH_ARRAY ("stroke_dasharray"),
        /**
         * Unlike "stroke_dasharray", this string uses a hyphen, so
         * getTypeForString("stroke_dashoffset") returns null.
         */
        STROKE_DASH_OFFSET ("stroke-dashoffset"),
        /**
         * The string is plural, so "annotation" does not resolve to this constant.
         */
        ANNOTATION ("annotations"),
        ANNOTATIONTYPE ("annotation_type"),
        KVG_CONTENT_TYPE ("kvg_content_type"),
        MATH_ML ("mathml"),
        IS_EMPTY("is_empty"),
        IMPORTANT_CELLS("important_cells"),
        WORD_BOUNDARY_LIST ("word_boundary_list"),
        /**
         * The semicolon ends the constant list, and the trailing comma before it is legal; a new
         * constant added here whose string repeats an existing one takes over that map entry.
         */
        ;

        /**
         * Set once in the constructor and not changed anywhere shown; it is both the toString
         * result and the key under which the constant goes into ENTITY_MAP.
         */
        private String mEntityString;

        /**
         * Runs once per constant while the enum class initialises, before ENTITY_MAP has been
         * assigned, so it must not touch the map; the static block fills the map afterwards.
         */
        StyleKey(final String entityString)
        {
            mEntityString = entityString;
        }

        /**
         * Returns the stored string instead of the constant name, so code that concatenates a
         * constant prints, for example, "font_size" rather than "FONT_SIZE".
         */
        @Override
        public String toString()
        {
            return mEntityString;
        }

        /**
         * Returns null for any string not in ENTITY_MAP, including null, since a HashMap with no
         * null key reports containsKey(null) as false; callers must handle null. For example,
         * "font_size" gives FONT_SIZE and "FONT_SIZE" gives null.
         */
        public static StyleKey getTypeForString(String entityString)
        {
                if(ENTITY_MAP.containsKey(entityString)) {
                    return (ENTITY_MAP.get(entityString));
                }
                else
                    return null;
        }

        /**
         * Declared after the constants, so it is set only after they are built; the static block
         * below must stay after this declaration because static initialisers run in textual order.
         */
        private static Map<String, StyleKey> ENTITY_MAP = new HashMap<String, StyleKey>();
        static {
            // EnumSet.allOf iterates in declaration order, and that order settles repeated
            // strings: for "author", AUTHOR is put first and AUTHORS then replaces it.
            for (StyleKey type : EnumSet.allOf(StyleKey.class)) {
                // put replaces any existing entry, so the map holds one entry per distinct string;
                // seven strings repeat here, so it has seven fewer entries than there are
                // constants.
                ENTITY_MAP.put(type.toString(), type);
            }
        }

    }
}
