/*
 * Gathers string constants for directory names, id prefixes, file names and an encoding used by
 * the KFX serdes code, plus four fixed key lists exposed through getters. The feature, metadata
 * and selection lists take their entries from PropertyKey.getName. Loading this class therefore
 * also initializes PropertyKey, and a changed PropertyKey name changes these lists with it. The
 * book list is written out as literal strings. Each list is built and wrapped unmodifiable once
 * during static initialization.
 */
package com.amazon.kfx.serdes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KfxConstants {

    public final static String KINDLE_CONVERSION = "KindleConversion";
    public final static String PACKAGE_NAME = "com.amazon.yjconversion";
    public final static String DATA_DIR = "data";
    public final static String BOOK_DIR = "book";
    public final static String READING_ORDER_PREFIX = "reading_order-";
    public final static String SECTION_PREFIX = "section-";
    public final static String STYLE_PREFIX = "style-";
    public final static String EXTERNAL_RESOURCE_PREFIX = "external_resource-";
    public final static String ANCHOR_NAME_PREFIX = "anchor_name-";
    public final static String NAVIGATION_PREFIX = "navigation-";
    public final static String MANIFEST = "manifest";
    public final static String PATH_SEPARATOR = "/";
    public final static String RESOURCE = "resource";
    public final static String KFX_URI_PREFIX = "kfx://";
    public final static String ANCHOR_TEXT_PREFIX = "anchor_text:";
    public final static String NAV_LABEL_PREFIX = "nav_label:";
    public final static String PAGE_TEMPLATE_PREFIX = "page_template:";
    /**
     * Spelled "offSet" with a capital S, and String equality is case-sensitive, so a key compared
     * against it must match that case exactly.
     */
    public final static String OFFSET = "offSet";
    public final static String SOURCE_ID = "sourceId";
    public final static String SOURCE_ID_INFO_FILE = "sourceIdInfo.json";
    /**
     * "UTF-8" is the standard charset name accepted by Java APIs that take an encoding string.
     */
    public final static String UTF8_ENCODING = "UTF-8";
    public final static String MISC_DIR = "misc";
    public final static String DB_YJ = "DB_YJ";
    public final static String TEXT_YJ = "Text_YJ";
    public final static String IS_SYM_NAME_BASED = "isSymNameBased";
    public final static String PUBLISHER_SRC_ID_INFO_FILE = "publisherSrcIdInfo.json";


    /**
     * Double-brace initialization builds an anonymous ArrayList subclass whose instance
     * initializer adds the names in this order. unmodifiableList then wraps it, so add or remove
     * on the list from getFeatureKeys throws UnsupportedOperationException.
     */
    private static final List<String> FEATURE_KEYS = Collections.unmodifiableList(
            new ArrayList<String>() {{
                add(PropertyKey.FONT_RAMP_ENABLER.getName());
                add(PropertyKey.TEXT_LAYOUT_CHANGE.getName());
                add(PropertyKey.FONT_FACE_CHANGE.getName());
                add(PropertyKey.MARGIN_CHANGE.getName());
                add(PropertyKey.MULTICOLUMN.getName());
                add(PropertyKey.COLOR_SCHEME_CHANGE.getName());
                add(PropertyKey.LAYOUT_SIZE_CHANGE.getName());
                add(PropertyKey.YJ_REFLOWABLE_CONTENT.getName());
                add(PropertyKey.YJ_FIXED_LAYOUT.getName());
                add(PropertyKey.YJ_FIXED_MANGA.getName());
                add(PropertyKey.YJ_FIXED_COMIC.getName());
                add(PropertyKey.YJ_FIXED_CHILDRENS.getName());
                add(PropertyKey.YJ_MAGAZINE.getName());
                add(PropertyKey.YJ_TEXT.getName());
                // This name equals the name of PropertyKey.CONTINOUS_POPUP_PROGRESSION too, so the
                // entry matches either constant's getName.
                add(PropertyKey.CONTINUOUS_POPUP_PROGRESSION.getName());
                add(PropertyKey.YJ_PUBLISHER_PANELS.getName());
                add(PropertyKey.YJ_DOUBLE_PAGE_SPREAD.getName());
                add(PropertyKey.YJ_FACING_PAGE.getName());
                add(PropertyKey.YJ_HAS_TEXT.getName());
                add(PropertyKey.GRAPHICAL_HIGHLIGHTS.getName());
                add(PropertyKey.YJ_TEXTBOOK.getName());
            }});

    /**
     * Holds the PropertyKey names source, comment, file_creator, creator_version and
     * creation_timestamp, in that order.
     */
    private static final List<String> METADATA_KEYS = Collections.unmodifiableList(
            new ArrayList<String>() {{
                add(PropertyKey.SOURCE.getName());
                add(PropertyKey.COMMENT.getName());
                add(PropertyKey.FILE_CREATOR.getName());
                add(PropertyKey.CREATOR_VERSION.getName());
                add(PropertyKey.CREATION_TIMESTAMP.getName());
            }});

    /**
     * Also filled from PropertyKey names; for example, PREFERRED_ORIENTATION contributes
     * "preferred_orientation".
     */
    private static final List<String> SELECTION_KEYS = Collections.unmodifiableList(
            new ArrayList<String>() {{
                add(PropertyKey.PREFERRED_ORIENTATION.getName());
                add(PropertyKey.BOOK_ORIENTATION_LOCK.getName());
                add(PropertyKey.MULTIPAGE_SELECTION.getName());
                add(PropertyKey.SELECTION.getName());
                add(PropertyKey.USER_VISIBLE_LABELING.getName());
            }});

    /**
     * Unlike the lists above, these entries are literals and need not match a PropertyKey name.
     * "asin", "isbn" and "isbn-10" are lower case where PropertyKey stores "ASIN", "ISBN" and
     * "ISBN-10". "target_widedimension" differs in case from "target_WideDimension". Passing such
     * an entry to PropertyKey.getValueOf throws CheckedLoggingException.
     */
    private static final List<String> BOOK_KEYS = Collections.unmodifiableList(
            new ArrayList<String>() {{
                add("version");
                add("title");
                add("language");
                add("issue_date");
                add("volume_label");
                add("parent_asin");
                add("asset_id");
                add("revision_id");
                add("orientation");
                add("support_portrait");
                add("support_landscape");
                add("binding_direction");
                add("cover_image");
                add("cover_page");
                add("author");
                add("publisher");
                add("date_created");
                add("illustrator");
                add("asin");
                add("hyphen_dictionary");
                add("isbn");
                add("isbn-10");
                add("isbn-13");
                add("mhid");
                add("mime");
                add("is_tts_enabled");
                add("description");

                add("hyphens");
                add("target_widedimension");
                add("target_narrowdimension");
                add("cde_content_type");
                add("doc_sym_publication_id");
                add("page_progressive_direction");
                add("reading_orders");
                add("override_kindle_font");
                add("is_dictionary");
                add("dictionary_lookup");
            }});


    /**
     * Protected rather than private, so the class can be subclassed or instantiated from its
     * package, even though every member is static.
     */
    protected KfxConstants() {
    }

    /**
     * The suffix includes its leading dot, so appending it to "book" yields "book.yj".
     */
    private static final String FILE_SUFFIX = ".yj";

    public static String getFileSuffix() {
        return FILE_SUFFIX;
    }

    private static final String NAV_ANCHOR_NAME = "IYJNavAnchor";

    public static String getNavAnchorName() {
        return NAV_ANCHOR_NAME;
    }

    /**
     * Returns the shared unmodifiable list itself rather than a copy, so the same object comes
     * back on every call; the other three list getters behave the same way.
     */
    public static List<String> getFeatureKeys() {
        return FEATURE_KEYS;
    }

    public static List<String> getMetadataKeys() {
        return METADATA_KEYS;
    }

    public static List<String> getSelectionKeys() {
        return SELECTION_KEYS;
    }

    public static List<String> getBookKeys() {
        return BOOK_KEYS;
    }
}
