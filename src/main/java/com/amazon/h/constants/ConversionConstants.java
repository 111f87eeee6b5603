/*
 * Gathers the string, character and number constants shared by code that converts HTML, CSS, SVG
 * and package metadata into another book format. It holds separators and whitespace codes, regular
 * expressions, CSS property names and keyword values, HTML tag and attribute names, output
 * metadata keys, file names, and translated text for media that cannot play. Nearly every field is
 * a literal or a concatenation of literals, which makes it a compile-time constant. The Java
 * compiler copies such a value into each class that reads it, so changing one means recompiling
 * those classes too. The remaining fields are collections. They are filled in the two static
 * blocks, which run once, in source order, when the class is first initialized.
 */
package com.amazon.h.constants;

import com.amazon.conversion.errors.MessageCode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains constants that are used for EPUB conversion.
 *
 */
public class ConversionConstants {
	

    public static final String SLASH = "/";
    /**
     * The Java literal "\\" is one backslash character, so BACKSLASH has length 1. Passed to a
     * regex method such as split, it would still need escaping to "\\\\", because a lone backslash
     * is not a valid pattern.
     */
    public static final String BACKSLASH = "\\";
    public static final String HASH = "#";
    public static final String SEMICOLON = ";";
    public static final String COMMA = ",";
    public static final String COLON = ":";
    public static final String DOT = ".";

    public static final String SPACE = " ";
    /**
     * NBSP is the single character U+00A0, the same code point as NBSP_CODE (160). String.trim()
     * leaves it in place, because trim strips only characters at or below U+0020.
     */
    public static final String NBSP = "\u00A0";
    /**
     * ZERO_DOUBLE and ZERO_DOUBLE_ALT both hold 0.0. Comparing with == treats 0.0 and -0.0 as
     * equal, while Double.equals and Double.compare treat them as different, so the comparison
     * style decides how a negative zero is handled.
     */
    public static final double ZERO_DOUBLE = 0.0;
    
    /**
     * The int literal 0x20 fits in char, so no cast is needed. The value equals SPACE_CODE (32)
     * and the one character in SPACE.
     */
    public static final char SPACE_CHAR = 0x20;
    

    public static final String EMPTY = "";
    

    /**
     * PATH_SEPARATOR holds the same "/" as SLASH. Being a fixed literal, it stays "/" on every
     * platform, unlike File.separator, which is a backslash on Windows.
     */
    public static final String PATH_SEPARATOR = "/";
    
    public static final String NEWLINE = "\n";

    /**
     * NEWLINE_CHAR (0x0a) equals LF_CODE (10) and the single character of NEWLINE. Text with CRLF
     * endings keeps a trailing "\r" (CR_CODE 13) on each piece if it is split on NEWLINE alone.
     */
    public static final char NEWLINE_CHAR = 0x0a;

	public static final String CRLF = "\r\n";
	
	public static final String CARRIAGE_RETURN = "\r";

    /**
     * UTF8 and UTF8_NAME hold the same charset name. String.getBytes(String) with either one
     * declares the checked UnsupportedEncodingException, which a Charset argument such as
     * StandardCharsets.UTF_8 avoids.
     */
    public static final String UTF8 = "UTF-8";

    /**
     * NBSP_CODE is 0xA0, one past C1_CONTROL_MAX (0x9F = 159). A range test between the two C1
     * bounds therefore never catches the no-break space, which must be tested on its own.
     */
    public static final int NBSP_CODE = 160;

    public static final int SPACE_CODE = 32;

    /**
     * TAB_CODE (9), LF_CODE (10) and CR_CODE (13) are the tab, line feed and carriage return
     * control codes. A char compared with them widens to int, so c == TAB_CODE works without a
     * cast.
     */
    public static final int TAB_CODE = 9;

    public static final int CR_CODE = 13;

    public static final int LF_CODE = 10;

    /**
     * C1_CONTROL_MIN (0x80 = 128) and C1_CONTROL_MAX (0x9F = 159) bound the Unicode C1 control
     * block. A test such as code >= C1_CONTROL_MIN && code <= C1_CONTROL_MAX must include both
     * ends to cover all 32 codes (159 - 128 + 1).
     */
    public static final int C1_CONTROL_MAX = 0x9F;

    public static final int C1_CONTROL_MIN = 0x80;
    
    
    /**
     * Holds code points to be treated as extra whitespace; the static block just below adds
     * TAB_CODE. Elements are boxed Integers, so a lookup needs an int, as in contains((int) c). A
     * Character key such as '\t' boxes to a different type, and contains then returns false.
     */
    public static final Set<Integer> WHITESPACE_CODES = new HashSet<Integer>();
    
    static {
    	// Can add more as needed.
    	WHITESPACE_CODES.add(ConversionConstants.TAB_CODE);
    	Collections.unmodifiableSet(WHITESPACE_CODES);
    }
    
    
    /**
     * Lower snake-case keys like this one and YJ_HAS_TEXT_POPUPS are written out as text. Renaming
     * the Java constant leaves every built string unchanged, while editing the quoted value
     * changes each place that reads it.
     */
    public static final String HAS_LARGE_DATA_TABLE = "has_large_data_table";
    
    public static final String YJ_HAS_TEXT_POPUPS = "yj_has_text_popups";


    public static final String SOURCE_NODE_ID = "sourcenodeid";    
    
    public static final String OPEN_PAREN = "(";

    public static final String CLOSE_PAREN = ")";
    

    public static final String UNDERSCORE = "_";
    
    public static final String DUMMY = "Dummy";

    /**
     * Just the equals character.
     */
    public static final String EQUALS = "=";
    
    public static final String HYPHEN = "-";
    
    public static final String PERCENT = "%";
    

    public static final String PREPROCESSED_NAME = "Preprocessed";
    
    public static final String EXTRACTED_NAME = "Extracted";
    

    public static final String YES = "yes";
    
    public static final String NO = "no";

    /**
     * Regex matching one or more whitespace characters.
     */
    public static final String WHITESPACE_REGEX = "\\s+";
    
    /**
     * WHITESPACE_REGEX uses \s and also matches line feeds, carriage returns, form feeds and
     * vertical tabs. This class matches only runs of spaces and tabs, so splitting "a \t b\nc" on
     * it gives "a" and "b\nc", keeping the line break. Neither pattern matches NBSP or
     * IDEOGRAPHIC_SPACE, because Java's \s covers only ASCII whitespace unless
     * UNICODE_CHARACTER_CLASS is set.
     */
    public static final String SPACE_TAB_REGEX = "[ \t]+";

    /**
     * A newline followed by a space.
     */
    public static final String NEWLINE_SPACE = "\n ";
    
    /**
     * The ^ anchor limits the match to the start, so replaceFirst(LEADING_HASHES_REGEX, EMPTY)
     * turns "##intro#x" into "intro#x". HASHES_REGEX below has no anchor and matches every run, so
     * replaceAll with it turns the same text into "introx".
     */
    public static final String LEADING_HASHES_REGEX = "^#+";
    
    public static final String HASHES_REGEX = "#+";


    /**
     * Matches a percent sign only when the next two characters are not both hex digits. The
     * lookahead consumes nothing, so replaceAll(UNENCODED_PERCENT_REGEX, "%25") turns "50%off%20"
     * into "50%25off%20" and leaves the already encoded "%20" as it is. A "%" at the very end also
     * matches, since fewer than two characters follow it.
     */
    public static final String UNENCODED_PERCENT_REGEX = "%(?![0-9a-fA-F]{2})";
    
    
    /**
     * Matches an unsigned decimal with an optional fraction: "12", "0.5" and ".5" match in full.
     * With matches(), "5.", "-3" and "1e5" fail, because a trailing dot, a sign and an exponent
     * are not allowed. With find(), the pattern instead picks out "5", "3" and "1" from them.
     */
    public static final String NUMBER_REGEX = "[0-9]*\\.?[0-9]+";
    

    public static final String KFX_EDITING_SDK = "KFXEditingSDK";
    
    public static final String EPUB_ADAPTER = "EpubAdapter";
    

    public static final String CONTENT = "content";
    
    /**
     * Each of these prefixes ends in its own separator. Appending a number directly, as
     * STYLE_PREFIX + 3 giving "style-3", therefore needs no extra HYPHEN.
     */
    public static final String ORDER_PREFIX = "order-";
    
    public static final String STYLE_PREFIX = "style-";
    
    public static final String CSS_PREFIX = "css-";
    
    public static final String PARA_PREFIX = "para-";
    
    public static final String CHAR_PREFIX = "char-";
    

    /**
     * "plugin_resource_" contains "resource_" but does not start with it. A
     * startsWith(RESOURCE_PREFIX) test on "plugin_resource_x" is false, while
     * contains(RESOURCE_PREFIX) is true, so the two kinds of prefix are told apart only by
     * startsWith.
     */
    public static final String RESOURCE_PREFIX = "resource_";
    
    public static final String PLUGIN_RESOURCE_PREFIX = "plugin_resource_";
      
    public static final String ANCHOR_PREFIX = "anchor-";
    

    public static final String RESOURCE_HEIGHT = "resource_height";
    
    public static final String RESOURCE_WIDTH = "resource_width";
    
    
    public static final String CAPABILITY_METADATA_KEY = "kindle_capability_metadata";
    
    public static final String EBOOK_METADATA_KEY = "kindle_ebook_metadata";
    
    public static final String AUDIT_METADATA_KEY = "kindle_audit_metadata";
    

    public static final String PAN_ZOOM = "pan_zoom";
    
    /**
     * The underscore keys BACKGROUND_SIZE_X_KEY and BACKGROUND_SIZE_Y_KEY are different strings
     * from BACKGROUND_SIZE_X and BACKGROUND_SIZE_Y further down, which use a hyphen. A map keyed
     * by one spelling does not find the other.
     */
    public static final String BACKGROUND_SIZE_X_KEY = "background_sizex";
    
    public static final String BACKGROUND_SIZE_Y_KEY = "background_sizey";
    
    public static final String CONTINUOUS_POPUP_PROGRESSION = "continuous_popup_progression";
    
    
    public static final String YJ_FIXED_LAYOUT = "yj_fixed_layout";
    
    public static final String YJ_PUBLISHER_PANELS = "yj_publisher_panels";

    public static final String YJ_DOUBLE_PAGE_SPREAD = "yj_double_page_spread";
    

    public static final String YJ_FACING_PAGE = "yj_facing_page";

    
    public static final String FILE_CREATOR = "file_creator";

    public static final String CREATOR_VERSION = "creator_version";

    public static final String SPACING_PERCENT_BASE = "spacing_percent_base";

    
    public static final String COLUMN_COUNT = "column_count";

    public static final String YJ_GUIDED_VIEW_NATIVE = "yj_guided_view_native";
    
    public static final String YJ_FORCED_CONTINUOUS_SCROLL = "yj_forced_continuous_scroll";
    

    public static final String OPF_FILENAME = "filename.opf";

    public static final String KDF_FILENAME = "book.kdf";

    
    public static final String YJ_CONVERSION_TOOLS = "YJConversionTools";

    public static final String VERSION_STRING = "2.15.0";
    
    
    public static final String WIDTH = "width";
    
    public static final String AUTO = "auto";

    
    public static final String ENABLED = "enabled";
    
    public static final String DISABLED = "disabled";
    
    public static final String ALWAYS = "always";
    
    /**
     * Dotted names such as this one and YJ_CONDITIONAL_STRUCTURE act as wildcards if passed to
     * split, replaceAll or Pattern.compile, because "." matches any character there. Pattern.quote
     * keeps the dot literal.
     */
    public static final String YJ_ILLUSTRATED_LAYOUT = "yj.illustrated_layout";
    

    public static final String AUDIO = "audio";
    
    public static final String VIDEO = "video";
    

    public static final String YJ_CONDITIONAL_STRUCTURE = "yj.conditional_structure";
    
    public static final String YJ_QUEUE = "yj.queue";


    public static final String VERTICAL = "vertical";
    

    public static final String HTTP_PREFIX = "http://";

    public static final String FTP_PREFIX = "ftp://";
    
    public static final String HTTPS_PREFIX = "https://";

    public static final String MAILTO_PREFIX = "mailto:";
    
    public static final String RES_PREFIX = "res_";
    
    
    public static final String ORDINAL = "ordinal";

    public static final String URL = "url";
    

    /**
     * TRUE and FALSE are lower case. Boolean.parseBoolean ignores case, but TRUE.equals(value)
     * rejects "True", so the two checks can disagree on the same input.
     */
    public static final String TRUE = "true";
    
    public static final String FALSE = "false";
    

    public static final String VIEWPORT = "viewport";
    

    /**
     * WIDTH, WIDTH_ATTR and WIDTH_CSS all hold "width", and HEIGHT_ATTR and HEIGHT_CSS both hold
     * "height". They are separate constants with equal text. String.equals compares content, so
     * any of them matches, but editing one leaves the others as they were.
     */
    public static final String WIDTH_ATTR = "width";

    public static final String HEIGHT_ATTR = "height";

    
    public static final String UTF8_NAME = "UTF-8";
    

    public static final String YJ = "yj";
    
    public static final String SVG = "svg";
    
    public static final String PDF = "pdf";
    

    /**
     * MAX_BYTE is 255. Masking with it, as in b & MAX_BYTE, turns a signed byte of -1 into 255,
     * which is how a raw byte gets its unsigned value in Java.
     */
    public static final int MAX_BYTE = 0xff;
      
    
    public static final int LARGE_LIMIT = 262140;
    
    
    public static final String DISPLAY = "display";
    
    public static final String WHITE_SPACE = "white-space";
    
    public static final String FONT_FAMILY = "font-family";
    
    public static final String FONT_SIZE = "font-size";
    
    public static final String FONT_STYLE = "font-style";
    
    public static final String FONT_WEIGHT = "font-weight";
    
    public static final String FONT_VARIANT = "font-variant";
    
    public static final String FONT_STRETCH = "font-stretch";

    public static final String FONT = "font";
    
    public static final String COLOR = "color";
    
    public static final String LINE_HEIGHT = "line-height";

    public static final String BACKGROUND_IMAGE = "background-image";
    
    public static final String BACKGROUND_POSITION = "background-position";
    
    /**
     * Two spellings of each axis exist: BACKGROUND_POSITION_X_NOHYPHEN is "background-positionx"
     * and BACKGROUND_POSITION_X is "background-position-x". They are not equal strings, so each
     * spelling must be checked separately.
     */
    public static final String BACKGROUND_POSITION_X_NOHYPHEN = "background-positionx";
    
    public static final String BACKGROUND_POSITION_Y_NOHYPHEN = "background-positiony";
    
    public static final String BACKGROUND_POSITION_X = "background-position-x";

    public static final String BACKGROUND_POSITION_Y = "background-position-y";

    public static final String BACKGROUND_SIZE = "background-size";
    
    public static final String BACKGROUND_SIZE_X = "background-sizex";
    
    public static final String BACKGROUND_SIZE_Y = "background-sizey";

    public static final String BACKGROUND_REPEAT = "background-repeat";
    
    public static final String BACKGROUND_REPEAT_X = "background-repeat-x";
    
    public static final String BACKGROUND_REPEAT_Y = "background-repeat-y";

    public static final String BACKGROUND_ORIGIN = "background-origin";

    public static final String BACKGROUND_CLIP = "background-clip";

    public static final String WEBKIT_BACKGROUND_CLIP = "-webkit-background-clip";

    public static final String BACKGROUND_ATTACHMENT = "background-attachment";

    public static final String WORD_SPACING = "word-spacing";

    public static final String LETTER_SPACING = "letter-spacing";
    
    public static final String TEXT_DECORATION = "text-decoration";

    public static final String TEXT_DECORATION_LINE = "text-decoration-line";

    public static final String TEXT_DECORATION_STYLE = "text-decoration-style";

    public static final String ALIGN = "align";
    
    public static final String VERTICAL_ALIGN = "vertical-align";
 
    public static final String TEXT_TRANSFORM = "text-transform";
    public static final String CLEAR = "clear";

    public static final String TEXT_ALIGN = "text-align";

    public static final String TEXT_INDENT = "text-indent";
    
    public static final String LIST_STYLE_TYPE = "list-style-type";
    
    public static final String LIST_STYLE_IMAGE = "list-style-image";
    
    public static final String WEBKIT_WRITING_MODE = "-webkit-writing-mode";
    
    public static final String DIRECTION = "direction";
    
    public static final String BORDER_LEFT_STYLE = "border-left-style";
    
    public static final String BORDER_RIGHT_STYLE = "border-right-style";
    
    public static final String BORDER_TOP_STYLE = "border-top-style";
    
    public static final String BORDER_BOTTOM_STYLE = "border-bottom-style";
    

    /**
     * The product is computed in int arithmetic: 256 * 256 * 256 = 16,777,216 (2^24), well inside
     * the int range, then widened to long. A larger product written the same way would overflow
     * before widening unless one factor is a long literal such as 256L.
     */
    public static final long LONG_16M = 256 * 256 * 256;
    
    
    public static final String BORDER_LEFT_COLOR = "border-left-color";
    
    public static final String BORDER_RIGHT_COLOR = "border-right-color";
    
    public static final String BORDER_TOP_COLOR = "border-top-color";
    
    public static final String BORDER_BOTTOM_COLOR = "border-bottom-color";
    
    
    public static final String OUTLINE_STYLE = "outline-style";
    
    public static final String BOX_SHADOW = "box-shadow";

    public static final String WEBKIT_BOX_SHADOW = "-webkit-box-shadow";
    
    public static final String BACKGROUND_COLOR = "background-color";
    
    
    public static final String BORDER = "border";

    public static final String BORDER_STYLE = "border-style";
    
    public static final String BORDER_WIDTH = "border-width";
    
    public static final String BORDER_LEFT_WIDTH = "border-left-width";
    
    public static final String BORDER_RIGHT_WIDTH = "border-right-width";
    
    public static final String BORDER_TOP_WIDTH = "border-top-width";
    
    public static final String BORDER_BOTTOM_WIDTH = "border-bottom-width";
    
    
    public static final String BACKGROUND = "background";
    
    public static final String OVERFLOW = "overflow";
    
    public static final String FLOAT_CSS = "float";
    
    public static final String TEXT_COMBINE_UPRIGHT = "text-combine-upright";
    
    
    public static final String MARGIN = "margin";
    
    public static final String MARGIN_LEFT = "margin-left";
    
    public static final String MARGIN_RIGHT = "margin-right";
    
    public static final String MARGIN_TOP = "margin-top";
    
    public static final String MARGIN_BOTTOM = "margin-bottom";
    
    
    public static final String PADDING = "padding";
    
    public static final String PADDING_LEFT = "padding-left";
    
    public static final String PADDING_RIGHT = "padding-right";
    
    public static final String PADDING_TOP = "padding-top";
    
    public static final String PADDING_BOTTOM = "padding-bottom";
    
    
    /**
     * These are camelCase keys, unlike the hyphenated CSS names around them. String.equals is
     * exact, so "content-left" or "contentleft" is not the same key as CONTENT_LEFT.
     */
    public static final String CONTENT_LEFT = "contentLeft";
    
    public static final String CONTENT_RIGHT = "contentRight";
    
    public static final String CONTENT_TOP = "contentTop";
    
    public static final String CONTENT_BOTTOM = "contentBottom";
    
    
    public static final String UNICODE_BIDI = "unicode-bidi";
    
    public static final String DIR = "dir";
    

    public static final String HSPACE = "hspace";
    
    public static final String VSPACE = "vspace";
    
    
    public static final String WEBKIT_TRANSFORM = "-webkit-transform";
    
    public static final String WEBKIT_TRANSFORM_ORIGIN = "-webkit-transform-origin";
    
    public static final String WEBKIT_TRANSFORM_ORIGIN_X = "-webkit-transform-origin-x";
    
    public static final String WEBKIT_TRANSFORM_ORIGIN_Y = "-webkit-transform-origin-y";

    
    public static final String VISIBILITY = "visibility";
    
    public static final String OPACITY = "opacity";
    
    public static final String CLIP = "clip";
    
    public static final String BLOCK = "block";

    public static final String INLINE = "inline";
    
    public static final String WEBKIT_FLEX = "-webkit-flex";

    public static final String WEBKIT_INLINE_FLEX = "-webkit-inline-flex";
    
    public static final String INLINE_BLOCK = "inline-block";
    
    public static final String TABLE = "table";
    
    public static final String NONE = "none";
    
    public static final String INITIAL = "initial";
    
    public static final String LIST_ITEM = "list-item";
    
    /**
     * LIST_IMAGE_STYLE has the same text as LIST_STYLE_IMAGE, and BG_IMAGE and BG_SIZE below
     * repeat BACKGROUND_IMAGE and BACKGROUND_SIZE. Equality checks treat each pair as one property
     * name.
     */
    public static final String LIST_IMAGE_STYLE = "list-style-image";

    public static final String NORMAL = "normal";

    public static final String NOWRAP = "nowrap";

    public static final String PRE = "pre";

    public static final String PRE_LINE = "pre-line";

    public static final String PRE_WRAP = "pre-wrap";
    
    
    public static final String POSITION = "position";
    
    public static final String ABSOLUTE = "absolute";
    
    public static final String RELATIVE = "relative";
    
    public static final String FIXED = "fixed";
    
    
    public static final String BG_IMAGE = "background-image";
    
    public static final String BG_SIZE = "background-size";
    
    public static final String WEBKIT_BACKGROUND_SIZE = "-webkit-background-size";
    
    
    public static final String WIDTH_CSS = "width";
    
    public static final String HEIGHT_CSS = "height";

    public static final String PX_UNIT = "px";

    public static final String EM_UNIT = "em";
    
    public static final String CONTAIN = "contain";
    
    public static final String COVER_VALUE = "cover";

    public static final String LEFT = "left";
    
    public static final String RIGHT = "right";
    
    public static final String TOP = "top";

    public static final String BOTTOM = "bottom";

    public static final String CENTER = "center";
    
    
    /**
     * TABLE_VALUE, TABLE and TABLE_TAG all hold "table", the same word serving as a CSS display
     * value and an element name. INLINE_TABLE and the table-part display values that follow are
     * distinct strings.
     */
    public static final String TABLE_VALUE = "table";

    public static final String INLINE_TABLE = "inline-table";

    public static final String TABLE_CAPTION = "table-caption";

    public static final String TABLE_ROW_GROUP = "table-row-group";

    public static final String TABLE_HEADER_GROUP = "table-header-group";

    public static final String TABLE_FOOTER_GROUP = "table-footer-group";

    public static final String TABLE_ROW = "table-row";

    public static final String TABLE_CELL = "table-cell";

    public static final String TABLE_COLUMN = "table-column";

    public static final String TABLE_COLUMN_GROUP = "table-column-group";

    
    public static final String ALL = "all";

    public static final String DIGITS = "digits";

    /**
     * The PADDING_*_STYLE constants carry the same text as PADDING_TOP and its siblings.
     * PADDING_PROPERTIES is built from the other names but compares by equals, so it also contains
     * these values.
     */
    public static final String PADDING_TOP_STYLE = "padding-top";

    public static final String PADDING_BOTTOM_STYLE = "padding-bottom";

    public static final String PADDING_RIGHT_STYLE = "padding-right";

    public static final String PADDING_LEFT_STYLE = "padding-left";

    public static final String SUPER = "super";

    /**
     * Alongside the CSS writing-mode keywords, LR, LR_TB, RL, TB and TB_RL hold the older
     * two-letter and hyphenated forms. A value must be checked against both groups to recognize
     * either style.
     */
    public static final String HORIZONTAL_TB = "horizontal-tb";
    
    public static final String VERTICAL_RL = "vertical-rl";
    
    public static final String VERTICAL_LR = "vertical-lr";

    public static final String LR = "lr";
    
    public static final String LR_TB = "lr-tb";
    
    public static final String RL = "rl";

    public static final String TB = "tb";
    
    public static final String TB_RL = "tb-rl";
    

    public static final String TRANSPARENT = "transparent";
    
    public static final String HIDDEN = "hidden";


    /**
     * Tag names here are lower case. String.equals against an upper-case name such as "IMG" fails,
     * so markup with other casing needs lowering or equalsIgnoreCase.
     */
    public static final String IMG_TAG = "img";
    
    public static final String A_TAG = "a";
    
    public static final String BR_TAG = "br";
    
    public static final String HR_TAG = "hr";
    
    public static final String PRE_TAG = "pre";
    
    public static final String HTML_TAG = "html";
    
    public static final String SVG_TAG = "svg";
    
    public static final String META_TAG = "meta";
    
    public static final String LINK_TAG = "link";

    public static final String HEAD_TAG = "head";

    public static final String BODY_TAG = "body";
    
    public static final String DIV_TAG = "div";
    
    public static final String IMAGE_TAG = "image";
    
    public static final String TEXT_TAG = "text";

    public static final String TABLE_TAG = "table";

    public static final String CAPTION_TAG = "caption";
    
    public static final String TR_TAG = "tr";
    
    public static final String TH_TAG = "th";
    
    public static final String TD_TAG = "td";
    
    public static final String THEAD_TAG = "thead";
    
    public static final String TBODY_TAG = "tbody";
    
    public static final String TFOOT_TAG = "tfoot";
    
    public static final String COL_TAG = "col";
    
    public static final String COLGROUP_TAG = "colgroup";
    
    public static final String FIGCAPTION_TAG = "figcaption";
    
    public static final String FOOTER_TAG = "footer";
    
    public static final String VIDEO_TAG = "video";
    
    public static final String AUDIO_TAG = "audio";
    
    public static final String SOURCE_TAG = "source";
    
    public static final String UL_TAG = "ul";
    
    public static final String OL_TAG = "ol";
    
    public static final String LI_TAG = "li";
    
    public static final String SPAN_TAG = "span";
    
    public static final String SUP_TAG = "sup";
    
    public static final String RUBY_TAG = "ruby";
    
    public static final String RB_TAG = "rb";
    
    public static final String RT_TAG = "rt";
    
    public static final String BDO_TAG = "bdo";
    
    public static final String BDI_TAG = "bdi";
    
    public static final String H1_TAG = "h1";

    public static final String H2_TAG = "h2";
    
    public static final String H3_TAG = "h3";
    
    public static final String H4_TAG = "h4";
    
    public static final String H5_TAG = "h5";
    
    public static final String H6_TAG = "h6";
    
    public static final String P_TAG = "p";
    
    public static final String DL_TAG = "dl";
    
    public static final String BLOCKQUOTE_TAG = "blockquote";
    
    /**
     * XMP_TAG, PLAINTEXT_TAG and LISTING_TAG name obsolete HTML elements whose content, like that
     * of pre, is kept as raw preformatted text.
     */
    public static final String XMP_TAG = "xmp";
    
    public static final String PLAINTEXT_TAG = "plaintext";
    
    public static final String LISTING_TAG = "listing";
    
    public static final String FIGURE_TAG = "figure";
    
    public static final String EMBED_TAG = "embed";
    
    
    public static final String PLAY = "play";

    public static final String PAUSE = "pause";
    
    
    public static final String SVG_ELEMENT = "svg";
    
    
    public static final String HREF = "href";
     
    /**
     * XLINK_HREF includes its namespace prefix. In a namespace-aware DOM, getNodeName returns
     * "xlink:href" for this attribute while getLocalName returns "href", so the method used for
     * the lookup decides whether HREF or XLINK_HREF matches.
     */
    public static final String XLINK_HREF = "xlink:href";

    public static final String SRC = "src";
    
    public static final String POSTER = "poster";
    
    
    public static final String STYLE = "style";

    public static final String NAME = "name";

    public static final String ID_ATTR = "id";

    public static final String AMZN_NODE_ID = "amzn-node-id";

    /**
     * CONTENT_ATTR is initialized from CONTENT rather than from its own literal. The two always
     * hold the same text, and editing CONTENT changes both.
     */
    public static final String CONTENT_ATTR = CONTENT;
    

    /**
     * SVG spells these attributes viewBox and preserveAspectRatio. The constants are all lower
     * case, so an exact match needs the attribute name lowered first.
     */
    public static final String VIEWBOX = "viewbox";
    
    public static final String PRESERVE_ASPECT_RATIO = "preserveaspectratio";
    

    public static final String X_ATTR = "x";
    
    public static final String Y_ATTR = "y";
    
    
    public static final String ALT = "alt";
    
    public static final String ALT_TEXT = "alttext";
    
    public static final String ARIA_LABEL = "aria-label";
    
    public static final String ARIA_LABELLEDBY = "aria-labelledby";
  
    public static final String ARIA_DETAILS = "aria-details";

    public static final String SPEECH = "speech";
    
    public static final String CLASS_ATTR = "class";
    

    public static final String DATA_MATHML = "data-mathml";
    public static final String DATA_SPEECH = "data-speech";

    public static final String AMZN_SRC_ID = "amzn-src-id";
    
    public static final String NONE_VALUE = "none";

    public static final String FILL_OPACITY = "fill-opacity";
    
    public static final String RECT_TAG = "rect";
    

    public static final String SUMMARY = "summary";
    
    public static final String SCOPE = "scope";
    
    public static final String HEADERS = "headers";
    
    
    public static final String DATA_FIRST_LINE_STYLE = "data-first-line-style";
    
    
    public static final String LANG = "lang";
    
    public static final String XML_LANG = "xml:lang";
    

    public static final String LINEAR_GRADIENT = "linear-gradient";
    
    
    public static final String MATH_TAG = "math";

    public static final String MATH_SEGMENT = "mathsegment";

    public static final String ENABLED_VALUE = "enabled";

    public static final String MATHJAX_SVG_CLASS = "MathJax_SVG";

    public static final String EXTRACTED_EPUB = "extractedEpub";
    
    public static final String PREPROCESSED = "preprocessed";
    
    
    public static final String FIXED_WIDTH = "fixed_width";

    public static final String FIXED_HEIGHT = "fixed_height";

    public static final String BLANK = "blank";
    
    
    public static final String FIT_TEXT = "fit_text";
    
    public static final String FORCE = "force";
    
    public static final String FLOAT_KEY = "float";
    
    public static final String BOX_ALIGN = "box_align";
    
    public static final String CENTER_VALUE = "center";
    
    public static final String TOP_KEY = "top";

    public static final String LEFT_KEY = "left";

    public static final String RIGHT_KEY = "right";
    
    public static final String CLIP_KEY = "clip";
    
    public static final String DIRECTION_KEY = "direction";

    public static final String FONT_SIZE_KEY = "font_size";
    
    public static final String VIRTUAL_PANEL = "virtual_panel";
    
    public static final String ENABLED_KEY = "enabled";
    
    public static final String WRITING_MODE = "writing_mode";
    
    public static final String FIT_WIDTH = "fit_width";
    
    public static final String TEXT_COLOR = "text_color";
    
    public static final String LINK_VISITED_STYLE = "link_visited_style";

    public static final String LINK_UNVISITED_STYLE = "link_unvisited_style";

    public static final String RESOURCE_NAME = "resource_name";

    public static final String SELECTION = "selection";

    public static final String FILL_COLOR = "fill_color";

    public static final String FILL_OPACITY_KEY = "fill_opacity";

    public static final String BACKDROP_STYLE = "backdrop_style";

    public static final String YJ_GUIDED_VIEW = "yj.guided_view";

    public static final String PAGE_SPREAD_LEFT = "page-spread-left";

    public static final String PAGE_SPREAD_RIGHT = "page-spread-right";
    
	public static final String FACING_PAGE_LEFT = "facing-page-left";

	public static final String FACING_PAGE_RIGHT = "facing-page-right";

	public static final String LAYOUT_BLANK = "layout-blank";

	public static final String NODE_TYPE = "node-type";

	public static final String PANEL = "panel";

	public static final String BACKDROP = "backdrop";
	
	public static final String DATA_APP_AMZN_MAGNIFY = "data-app-amzn-magnify";
	
	public static final String RTL = "rtl";
	
	public static final String LTR = "ltr";
	
	public static final String RENDITION_PAGE_SPREAD_CENTER = "rendition:page-spread-center";
	
	public static final String LANGUAGE = "language";
	
	public static final String DESCRIPTION = "description";
	
	public static final String ORIENTATION_LOCK = "orientation_lock";
	
	public static final String BOOK_ORIENTATION_LOCK = "book_orientation_lock";
	
	public static final String LANDSCAPE = "landscape";
	
	public static final String PORTRAIT = "portrait";

	public static final String PUBLISHER = "publisher";
	
	public static final String TITLE = "title";
	
	public static final String AUTHOR = "author";
	
	public static final String DATE_CREATED = "date_created";
	
	public static final String ENGLISH_CODE = "en";

    /**
     * Names the Apache Xerces parser feature that controls whether a non-validating parser fetches
     * an external DTD. It is passed as the feature name to setFeature on a parser factory or
     * reader.
     */
    public static final String NONVALIDATING_LOAD_EXTERNAL_DTD_FEATURE = 
    		"http://apache.org/xml/features/nonvalidating/load-external-dtd";

    public static final String IMAGE_MIME_PREFIX = "image/";

    public static final char SINGLE_QUOTE = 0x27; //'\''

    public static final char DOUBLE_QUOTE = 0x22; //'"'
	
    public static final String COVER_ANCHOR = "cover-anchor";
    
    public static final String COVER_NAV_UNIT = "cover-nav-unit";
    
    public static final String SYNTHETIC_SRL = "synthethic-srl";

    public static final String TEXT_KEY = "text";
    
    public static final String LIST_STYLE_KEY = "list_style";
    
    public static final String LIST_INDENT = "list_indent";

    public static final String LIST_START_OFFSET = "list_start_offset";
    
    public static final String LIST_STYLE_POSITION = "list_style_position";
    
    public static final String LIST_IMAGE_KEY = "list_style_image";
    
    public static final String BORDER_SPACING_HORIZONTAL = "border_spacing_horizontal";
    
    public static final String BORDER_SPACING_VERTICAL = "border_spacing_vertical";
    
    public static final String TABLE_BORDER_COLLAPSE = "table_border_collapse";

    /**
     * In a data URI such as "data:image/png;base64," followed by the payload, DATA_URI_PREFIX
     * opens it, IMAGE_PREFIX begins the media type, and BASE64_SUFFIX ends the type just before
     * the comma.
     */
    public static final String DATA_URI_PREFIX = "data:";
    
    public static final String BASE64_SUFFIX = ";base64";
    
    /**
     * IMAGE_PREFIX repeats IMAGE_MIME_PREFIX exactly, while IMG_PREFIX is the shorter "img/".
     * "img/a.png".startsWith(IMAGE_PREFIX) is false.
     */
    public static final String IMAGE_PREFIX = "image/";
    
    public static final String IMG_PREFIX = "img/";

	/**
	 * "MD5" is a standard algorithm name for MessageDigest.getInstance, which every Java platform
	 * must support. The call still declares the checked NoSuchAlgorithmException.
	 */
	public static final String MD5_ALGORITHM = "MD5";

	public static final int WIDTH_1200 = 1200;

	public static final int HEIGHT_1920 = 1920;
	
	public static final String COVER = "cover";
	
	public static final String TEXT_VALUE = "text";
	
	/**
	 * These nine values are the SVG preserveAspectRatio alignment keywords in lower case (xMinYMin
	 * becomes "xminymin"). Matching them with String.equals needs the input lowered first.
	 */
	public static final String XMINYMIN = "xminymin";
	
	public static final String XMINYMID = "xminymid";
	
	public static final String XMINYMAX = "xminymax";
	
	public static final String XMIDYMIN = "xmidymin";
	
	public static final String XMIDYMID = "xmidymid";
	
	public static final String XMIDYMAX = "xmidymax";
	
	public static final String XMAXYMIN = "xmaxymin";
	
	public static final String XMAXYMID = "xmaxymid";
	
	public static final String XMAXYMAX = "xmaxymax";
	
	public static final String TRANSFORM = "transform";
	
	public static final String VISIBILITY_ATTR = "visibility";
	
	public static final String VISIBLE = "visible";
	
	/**
	 * Each alignment keyword above is a four-character x token followed by a four-character y
	 * token. For "xmidymax", substring(0, 4) gives XMID ("xmid") and substring(4) gives "ymax".
	 */
	public static final String XMAX = "xmax";
	
	public static final String XMID = "xmid";
	
	public static final String XMIN = "xmin";
	
	public static final String YMID = "ymid";
	
	public static final int FOUR = 4;
	
	public static final int ZERO = 0;	
	
	public static final int ONE = 1;
	
	public static final String VIEWBOX_WIDTH_STR = "600";
	
	public static final String VIEWBOX_HEIGHT_STR = "800";

	/**
	 * ZERO + SPACE is an int plus a String, so Java concatenates rather than adds. The result is
	 * "0" + " " + "0" + " " + "600" + " " + "800" = "0 0 600 800", in the min-x, min-y, width,
	 * height order of an SVG viewBox. All the parts are constants, so the whole string is a
	 * compile-time constant too.
	 */
	public static final String DEFAULT_VIEWBOX = ZERO + SPACE + ZERO + SPACE
			+ VIEWBOX_WIDTH_STR + SPACE + VIEWBOX_HEIGHT_STR;
	
	public static final String AMZN_PATTERN_TYPE = "amzn-pattern-type";
	
	public static final String INLINE_TO_BLOCK = "inline-to-block";
	
	public static final String INLINE_BLOCK_TO_BLOCK = "inline-block-to-block";
	
	public static final String INLINE_BLOCK_TO_INLINE_NESTED = "inline-block-to-inline-nested-structure";
	
	public static final String INLINE_TABLE_TO_INLINE_BLOCK = "inline-table-to-inline-block";
	
    public static final String AMZN_IS_EMPTY_NODE = "amzn-isemptynode";
    
    public static final String AMZN_IS_REMOVED_CONTENT = "amzn-isremovedcontent";
    
    public static final String AMZN_IS_ADDED_CONTENT = "amzn-isaddedcontent";

    public static final int THREE = 3;
    
    public static final String AMZN_DECORATIVE = "amzn:decorative";
    
    public static final String AMZN_FULL_PAGE = "amzn:full-page";
    
    public static final String AMZN_LAYOUT_CSS = "amzn:layout-css";
    
    public static final String AMZN_KINDLE_ILLUSTRATED = "amzn:kindle-illustrated";
    
    public static final String AMZN_NOT_DECORATIVE = "amzn:not-decorative";
	    
    public static final String AMZN_FLOAT = "-amzn-float";
    
    public static final String AMZN_MAX_CROP_PERCENTAGE = "-amzn-max-crop-percentage";
    
    public static final String EPUB_TYPE = "epub:type";
    
    public static final String AMZN_CONTAINER_TYPE = "amzn-container-type";
    
    public static final String AMZN_SOURCE_INFO = "amzn-source-info";
    
    public static final String CONTAINER = "container";
    
    public static final String BOX_SIZING = "box-sizing";
    
    public static final String COL_COUNT = "col_count";
    
    public static final String TABLE_COL_POSITIONS = "table_col_positions";
    
    public static final String TABLE_CONTENT_PLACEMENTS= "table_content_placements";
    
    public static final String YJ_ADDITIONAL_STYLES = "yjAdditionalStyles";
    
    public static final String YJ_ADDITIONAL_DEBUG_INFO = "yjAdditionalDebugIno";
    
    /**
     * 8203 is 0x200B, the zero-width space. The cast to char and Character.toString yield a
     * one-character string. Because this involves a method call, ZERO_WIDTH_SPACE is not a
     * compile-time constant: it is set when the class initializes and is not copied into other
     * classes.
     */
    public static final int ZERO_WIDTH_SPACE_CODE = 8203;
	
	public static final String ZERO_WIDTH_SPACE = Character.toString((char) ZERO_WIDTH_SPACE_CODE);
	
	/**
	 * 12288 is 0x3000. Adding "" to the char produces a one-character string, and because a cast
	 * of a literal is allowed in a constant expression, this one is a compile-time constant.
	 * String.trim and the \s regex both leave this character untouched.
	 */
	public static final String IDEOGRAPHIC_SPACE = (char) 12288 + "";
	
	public static final String DICTIONARY_RULES_FILE = "DictionaryRules.ion";
	
	public static final String DICTIONARY = "dictionary";
	
	public static final String BOOK = "book";
	
	/**
	 * Integer division by KILOBYTE truncates, so 1500 / KILOBYTE gives 1. Rounding up needs (n +
	 * KILOBYTE - 1) / KILOBYTE, which gives 2.
	 */
	public static final int KILOBYTE = 1024;
	
	/**
	 * These element names carry a namespace-style prefix with a colon. As with XLINK_HREF, they
	 * match getNodeName output in full, not getLocalName.
	 */
	public static final String MBP_FRAMESET = "mbp:frameset";
	
	public static final String IDX_ENTRY = "idx:entry";
	
	public static final String IDX_SHORT = "idx:short";
	
	public static final String IDX_ORTH = "idx:orth";

	public static final String IDX_IFORM = "idx:iform";

	public static final String IDX_INFL = "idx:infl";
	
	public static final String AMZN_SELECTOR = "amzn-selector";
	
	public static final String HTML_FILE = "htmlFile";
	
	public static final String AFFECTED_ELEMENT_LIST = "affectedElementList";
	
	public static final String SRC_ID = "srcId";
	
	public static final String SELECTOR = "selector";
	
	public static final String ATTR_LIST = "attrList";
	
	public static final String STYLE_LIST = "styleList";
	
	public static final String NAME_KEY = "name";
	
	public static final String ACTUAL_VALUE = "actualValue";
	
	public static final String REPLACED_VALUE = "replacedValue";
	
	public static final String FEATURE_DATA = "featureData";

	public static final String DROP_STYLE_INPUT_FILE = "dropStyleInput.json";
	
	public static final String DROP_STYLE_OUTPUT_FILE = "dropStyleOutput.json";
	
	public static final String DROP_STYLE_MODE = "drop-style-mode";

	public static final String ANNOTATION_TYPE = "annotation_type";

	public static final String TEXT_ANNOTATION = "text";

	public static final int FOUR_INT = 4;

	public static final int SIX = 6;
	
	public static final String EXTERNAL_RESOURCE = "external_resource";
	
	public static final String IGNORE = "ignore";
	
	public static final String WARN = "warn";
	
	public static final String REJECT = "reject";
	
	public static final String FIX = "fix";

	public static final int THIRTY = 30;

	public static final int ZERO_INT = 0;

	public static final int MINUS_ONE = -1;

	public static final int MINUS_ONE_ALT = -1;

	/**
	 * This is a blank final, so it must be assigned exactly once in a static block before class
	 * initialization ends, or the class does not compile. The same rule binds
	 * SUPPORTED_LANGUAGE_CODES and the three property sets below.
	 */
	public static final List<MessageCode> SVG_BASE64_UNSUPPORTED_LIST;

	public static final String LI_KEY = "li";
	
	public static final String LAYOUT_TYPE = "layoutType";
	
	public static final String HTML_NAME = "htmlName";
	
	public static final String HTML_ID = "htmlId";
	
	public static final String AMZN_NODE_ID_KEY = "amznNodeId";
	
	/**
	 * RECT_OPEN, MATRIX_OPEN and MATRIX3D_OPEN include the opening parenthesis. "matrix3d(1,
	 * ...)".startsWith(MATRIX_OPEN) is false, because index 6 holds '3' rather than '(', so 2D and
	 * 3D forms are never confused by a prefix test.
	 */
	public static final String RECT_OPEN = "rect(";
	
	public static final String MATRIX_OPEN = "matrix(";
	
	public static final String MATRIX3D_OPEN = "matrix3d(";
	
	/**
	 * A CSS matrix() has six numbers a, b, c, d, e, f, while matrix3d() has sixteen, a 4 by 4
	 * matrix. A parsed argument list of another length does not fit either form.
	 */
	public static final int MATRIX_2D_COUNT = 6;
	
	public static final int MATRIX_3D_COUNT = 16;
	
	/**
	 * With a = 1, b = 0, c = 0, d = 1, e = 0, f = 0, a point (x, y) maps to (a*x + c*y + e, b*x +
	 * d*y + f) = (x, y). This text is therefore the no-op transform.
	 */
	public static final String IDENTITY_MATRIX = "matrix(1, 0, 0, 1, 0, 0)";
	
	public static final double ONE_DOUBLE = 1.0;	
	
	public static final double ZERO_DOUBLE_ALT = 0.0;
	
	public static final int FIVE = 5;
	
	public static final int DEGREES_180 = 180;
	
	public static final double NEGATIVE_095 = -0.95;
	
	/**
	 * Java's % keeps the sign of the dividend, so -90 % DEGREES_360 is -90. Adding DEGREES_360
	 * once gives 270, the same angle in the 0 to 360 range.
	 */
	public static final int DEGREES_360 = 360;
	
	public static final int FOUR_ALT = 4;

	public static final String DATA_AMZN_MARK_RASTER = "data-amzn-mark-raster";
	
	public static final String DATA_AMZN_RASTER_TRANSFORM = "data-amzn-raster-transform";

	public static final int FIFTY = 50;
	
	public static final String ERROR_INFO_FILE = "errorInfo.json";
	
	public static final String FEATURE_INFO_FILE = "featureInfo.json";
	
	public static final String ERROR_MESSAGES = "error_messages";

	public static final String CONVERSION_REPORT_FILE = "conversionReport.ion";

	public static final String METRICS_FILE = "metrics.json";

	public static final String METRICS = "metrics";
	
	/**
	 * A relative path with a forward slash. java.io.File accepts "/" on Windows as well, and the
	 * path resolves against the working directory unless it is joined to a base directory first.
	 */
	public static final String CONFIGURATION_ASSETS_DIR = "configuration/assets";  
	
	public static final String AUDIO_NAME = "Audio";
	
	public static final String VIDEO_NAME = "Video";
	
	public static final String ASSETS_DIR_KEY = "assets_dir";
	
	/**
	 * Translated text telling the reader that the audio cannot play on the current device, one
	 * field per language code suffix. The literals contain non-ASCII characters such as
	 * typographic apostrophes, accented letters and Devanagari, so the source must be compiled
	 * with a UTF-8 encoding to keep them intact.
	 */
	public static final String UNSUPPORTED_AUDIO_MSG_EN = "This file can’t be played on this device. To listen, open the book in Kindle on a Mac, tablet or mobile device.";
	public static final String UNSUPPORTED_AUDIO_MSG_FR = "Ce fichier ne peut pas être lu sur cet appareil. Pour l’écouter, ouvrez le livre dans Kindle sur un Mac, une tablette ou un appareil mobile.";
	public static final String UNSUPPORTED_AUDIO_MSG_HI = "इस फ़ाइल को इस डिवाइस पर नहीं चलाया जा सकता. इसे सुनने के लिए, Mac, टैबलेट या मोबाइल डिवाइस पर Kindle में किताब खोलें.";
	public static final String UNSUPPORTED_AUDIO_MSG_PT = "Este ficheiro não pode ser reproduzido neste dispositivo. Para ouvir, abra o livro no Kindle num Mac, tablet ou dispositivo móvel.";
	public static final String UNSUPPORTED_AUDIO_MSG_NL = "Dit bestand kan niet worden afgespeeld op dit apparaat. Open het boek in Kindle op een Mac, tablet of mobiel apparaat om het te beluisteren.";
	public static final String UNSUPPORTED_AUDIO_MSG_ES = "Este archivo no se puede reproducir en este dispositivo. Para verlo, abre el libro en Kindle en un Mac, tableta o dispositivo móvil.";
	public static final String UNSUPPORTED_AUDIO_MSG_IT = "non è possibile riprodurre il file su questo dispositivo. Per ascoltare l’audio, apri il libro in Kindle su Mac, tablet o dispositivo mobile.";
	public static final String UNSUPPORTED_AUDIO_MSG_DE = "Diese Datei kann auf diesem Gerät nicht abgespielt werden. Öffnen Sie das Buch in Kindle auf einem Mac, Tablet oder Mobilgerät, um es anzuhören.";
	public static final String UNSUPPORTED_AUDIO_MSG_SV = "Du kan inte spela upp filen på den här enheten. Om du vill lyssna öppnar du boken i Kindle på en Mac, surfplatta eller telefon.";

	/**
	 * The video messages follow the audio ones language by language, differing only in the verb
	 * for watching. Both groups cover the same nine suffixes: EN, FR, HI, PT, NL, ES, IT, DE and
	 * SV.
	 */
	public static final String UNSUPPORTED_VIDEO_MSG_EN = "This file can’t be played on this device. To watch, open the book in Kindle on a Mac, tablet or mobile device.";
	public static final String UNSUPPORTED_VIDEO_MSG_FR = "Ce fichier ne peut pas être lu sur cet appareil. Pour le regarder, ouvrez le livre dans Kindle sur un Mac, une tablette ou un appareil mobile.";
	public static final String UNSUPPORTED_VIDEO_MSG_HI = "इस फ़ाइल को इस डिवाइस पर नहीं चलाया जा सकता. इसे देखने के लिए, Mac, टैबलेट या मोबाइल डिवाइस पर Kindle में किताब खोलें.";
	public static final String UNSUPPORTED_VIDEO_MSG_PT = "Este ficheiro não pode ser reproduzido neste dispositivo. Para ver, abra o livro no Kindle num Mac, tablet ou dispositivo móvel.";
	public static final String UNSUPPORTED_VIDEO_MSG_NL = "Dit bestand kan niet worden afgespeeld op dit apparaat. Open het boek in Kindle op een Mac, tablet of mobiel apparaat om het te bekijken.";
	public static final String UNSUPPORTED_VIDEO_MSG_ES = "Este archivo no se puede reproducir en este dispositivo. Para verlo, abre el libro en Kindle en un Mac, una tableta o un dispositivo móvil.";
	public static final String UNSUPPORTED_VIDEO_MSG_IT = "non è possibile riprodurre il file su questo dispositivo. Per guardare il video, apri il libro in Kindle su Mac, tablet o dispositivo mobile.";
	public static final String UNSUPPORTED_VIDEO_MSG_DE = "Diese Datei kann auf diesem Gerät nicht abgespielt werden. Öffnen Sie das Buch in Kindle auf einem Mac, Tablet oder Mobilgerät, um es anzusehen.";
	public static final String UNSUPPORTED_VIDEO_MSG_SV = "Du kan inte spela upp filen på den här enheten. Om du vill titta öppnar du boken i Kindle på en Mac, surfplatta eller telefon.";
	
	/**
	 * Short labels for the media kind, with the same nine language suffixes as the messages above.
	 * AUDIO_TEXT, VIDEO_TEXT and the two *_UNSUPPORTED_TEXT_MESSAGE keys further down are separate
	 * names, not labels themselves.
	 */
	public static final String AUDIO_FILE_LABEL_EN = "Audio file";
	public static final String AUDIO_FILE_LABEL_FR = "Fichier audio";
	public static final String AUDIO_FILE_LABEL_HI = "ऑडियो फ़ाइल";
	public static final String AUDIO_FILE_LABEL_PT = "Ficheiro de áudio";
	public static final String AUDIO_FILE_LABEL_NL = "Audiobestand";
	public static final String AUDIO_FILE_LABEL_ES = "Archivo de audio";
	public static final String AUDIO_FILE_LABEL_IT = "File audio";
	public static final String AUDIO_FILE_LABEL_DE = "Audiodatei";
	public static final String AUDIO_FILE_LABEL_SV = "Ljudfil";
	
	public static final String VIDEO_FILE_LABEL_EN = "Video file";
	public static final String VIDEO_FILE_LABEL_FR = "Fichier vidéo";
	public static final String VIDEO_FILE_LABEL_HI = "वीडियो फ़ाइल";
	public static final String VIDEO_FILE_LABEL_PT = "Ficheiro de vídeo";
	public static final String VIDEO_FILE_LABEL_NL = "Videobestand";
	public static final String VIDEO_FILE_LABEL_ES = "Archivo de video";
	public static final String VIDEO_FILE_LABEL_IT = "File video";
	public static final String VIDEO_FILE_LABEL_DE = "Videodatei";
	public static final String VIDEO_FILE_LABEL_SV = "Videofil";
	
	public static final String AUDIO_TEXT = "AudioText";
	
	public static final String VIDEO_TEXT = "VideoText";
	
	public static final String AUDIO_UNSUPPORTED_TEXT_MESSAGE = "AudioUnsupportedTextMessage";
	
	public static final String VIDEO_UNSUPPORTED_TEXT_MESSAGE = "VideoUnsupportedTextMessage";

	public static final int ELEVEN = 11;

	public static final String PNG_FORMAT = "png";

	public static final int FIFTEEN = 15;

	public static final String DATA_AMZN_BOUNDING_BOX = "data-amzn-boundingbox";

	public static final List<String> SUPPORTED_LANGUAGE_CODES;

    public static final Set<String> PADDING_PROPERTIES;
    
    public static final Set<String> MARGIN_PROPERTIES;
    
    public static final Set<String> BORDER_PROPERTIES;
    

    /**
     * The four blank finals are assigned here in order. Every name they read is a compile-time
     * constant, so those values already exist and their position in the source does not matter.
     */
    static
    {
		// Double-brace initialization creates an anonymous ArrayList subclass, and its instance
		// initializer adds the elements. The unmodifiable wrapper is what gets published, so add
		// or remove on the field throws UnsupportedOperationException. This list holds the single
		// message code added below.
		SVG_BASE64_UNSUPPORTED_LIST = Collections
			.unmodifiableList(new ArrayList<MessageCode>() 
			{
				{
					add(MessageCode.YJ_ADAPTER_SVG_UNSUP_BASE64_URL);
				}
			});
		
		// Can add more as needed.
		SUPPORTED_LANGUAGE_CODES = Collections
				.unmodifiableList(new ArrayList<String>() {
					{
						// Lookups use String.equals, so matching is exact and case sensitive:
						// contains("en") is true, but "EN" and "en-US" are not found unless the
						// caller lowers the code and drops the region first. The list has 35
						// entries, and contains scans them one by one.
						add(ENGLISH_CODE);
						add("de");
						add("fr");
						add("es");
						add("it");
						add("pt");
						add("nl");
						add("af");
						add("gsw");
						add("eu");
						add("br");
						add("ca");
						add("kw");
						add("co");
						add("da");
						add("frs");
						add("fi");
						add("fy");
						add("gl");
						add("is");
						add("ga");
						add("lb");
						add("gv");
						add("frr");
						// "no", "nb" and "nn" are three separate entries. Because matching is
						// exact, each code is recognized only by its own entry, never through a
						// related one.
						add("no");
						add("nb");
						add("nn");
						add("frp");
						add("rm");
						add("sco");
						add("gd");
						add("sv");
						add("cy");
						add("la");
						add("uk");
					}
				});
		
        // Copying Arrays.asList into a HashSet gives constant-time contains with no defined
        // iteration order, and the wrapper makes the set read-only. Only the four side names are
        // included, so contains("padding") is false while contains("padding-top") is true.
        PADDING_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
                PADDING_TOP, PADDING_BOTTOM, PADDING_LEFT, PADDING_RIGHT)));
		
        // Like PADDING_PROPERTIES, this set holds the four side names for margins only.
        // contains(MARGIN) is false for the "margin" shorthand.
        MARGIN_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
                MARGIN_TOP , MARGIN_BOTTOM, MARGIN_LEFT, MARGIN_RIGHT)));
        
        // Twelve names: left, right, top and bottom, each with width, style and color. Shorthands
        // such as BORDER, BORDER_WIDTH and BORDER_STYLE are absent, so contains returns false for
        // them.
        BORDER_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(
				Arrays.asList(
                BORDER_LEFT_WIDTH, BORDER_BOTTOM_WIDTH,
                BORDER_RIGHT_WIDTH, BORDER_TOP_WIDTH,
                BORDER_BOTTOM_STYLE, BORDER_LEFT_STYLE,
                BORDER_RIGHT_STYLE, BORDER_TOP_STYLE,
				BORDER_LEFT_COLOR, BORDER_RIGHT_COLOR, BORDER_TOP_COLOR, 
				BORDER_BOTTOM_COLOR)));
    }
}
