/*
 * Shared constants for the position map code: charsets and characters, tag names, offset keys,
 * layout and metadata names, and the report file name.
 */
package com.amazon.kcfpositionmapcreator.model;

/**
 * Model class that holds all the position map constants
 */
public class PositionMapConstants {

    /**
     * Prefix of a style value naming a background image.
     */
    public static final String BACKGROUND_IMAGE_PREFIX = "background-image:";
    public static final String IMG_TAG = "img";
    public static final String BODY_TAG = "body";
    public static final String CHARSET_WINDOWS_1252 = "WINDOWS-1252";
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String NEWLINE = "\n";
    public static final String CARRIAGE_RETURN = "\r";
    public static final String AMP_STRING = "&";
    public static final char AMP_CHAR = '&';
    public static final char LT_CHAR = '<';
    public static final char SEMICOLON_CHAR = ';';
    public static final char SPACE_CHAR = ' ';

    /**
     * Key names for byte offsets in the MOBI7, MOBI8 and YJ canonical formats.
     */
    public static final String MOBI7_BYTEOFFSET = "mobi7-byteoffset";
    public static final String MOBI8_BYTEOFFSET = "mobi8-byteoffset";
    public static final String YJC_BYTEOFFSET = "yjc-byteoffset";

    // unicode char range for private use area
    public static final int PRIVATE_USE_START = 0xE000;
    public static final int PRIVATE_USE_END = 0xF8FF;

    public static final String READING_ORDER_TYPE = "READING_ORDER";
    public static final String SECTION_TYPE = "SECTION";
    public static final String PAGE_TEMPLATE_TYPE = "PAGE_TEMPLATE";
    public static final String CONTAINER_TYPE = "CONTAINER";
    public static final String TEXT_TYPE = "TEXT";
    public static final String DEFAULT_VALUE = "default";
    public static final String RECAPS_READING_ORDER = "recaps_reading_order";

    /**
     * buildMapConfig chooses one of these two values from the YJ book to construct
     * ContentTypeSettings.
     */
    public static final String FIXED_LAYOUT = "fixed-layout";
    public static final String REFLOWABLE = "reflowable";
    public static final String FACING_PAGE = "facing_page";
    public static final String PAGE_SPREAD = "page_spread";
    public static final String YJ_FACING_PAGE = "yj_facing_page";
    public static final String YJ_DOUBLE_PAGE_SPREAD = "yj_double_page_spread";
    public static final String YJ_FIXED_LAYOUT = "yj_fixed_layout";
    public static final String KINDLE_CAPABILITY_METADATA = "kindle_capability_metadata";

    public static final String SVG_MIME_TYPE = "image/svg+xml";
    public static final String SOURCE_ID_CONTENT_INFO = "SourceIdContentInfo";
    public static final String OFFSET_ATTRIBUTE = "offSet";
    public static final String SOURCE_ID_ATTRIBUTE = "sourceId";
    public static final String IS_DICTIONARY = "is_dictionary";

    /**
     * Holds the same value as CHARSET_UTF8.
     */
    public static final String CHARSET_UTF8_ALT = "UTF-8";

    /**
     * Written into the temp directory by ReportWriter when KCFPositionMapCreatorApp fails after
     * creating that directory.
     */
    public static final String POST_CONVERSION_REPORT_FILE = "PostConversionReport.ion";
    public static final int MAX_ATTEMPTS = 3;
    public static final String PDF_FORMAT = "pdf";

}
