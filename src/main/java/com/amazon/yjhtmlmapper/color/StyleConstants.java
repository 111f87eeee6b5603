/*
 * Holds the string constants, lookup tables and length-unit enum that the style mapper classes
 * share. These cover CSS property names and keyword values, HTML tag and attribute names, and
 * collections filled in static initializers when the class loads. LengthUnit ties each unit string
 * to an enum member. CssValues uses it to split values such as "12px", and UnitConverter uses it
 * to key its pc and ex conversions. Most of the collections are public and mutable, so any class
 * can read or change this shared state.
 */
package com.amazon.yjhtmlmapper.color;

import com.amazon.document.model.enums.PropertyKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StyleConstants {
    /**
     * Property names and keywords are plain strings that lookups match as written, for example
     * when CssValues.isInlineElement reads DISPLAY and compares the result with INLINE, ignoring
     * case.
     */
    public static final String FLOAT = "float";
    public static final String TRANSFORM = "transform";
    public static final String BACKGROUND_IMAGE = "background_image";
    public static final String BORDER = "border";
    public static final String INLINE = "inline";
    public static final String BLOCK = "block";
    /**
     * INLINE_BLOCK is a separate keyword, so comparing it with INLINE, even ignoring case, does
     * not match.
     */
    public static final String INLINE_BLOCK = "inline-block";
    public static final String LIST_ITEM = "list-item";
    public static final String CONTENT_BOX = "content-box";
    public static final String NONE = "none";
    public static final String SEPARATE = "separate";
    public static final String RTL = "rtl";

    /**
     * Per-side border longhands are grouped by style, width and color, each group in left, right,
     * top, bottom order.
     */
    public static final String BORDER_LEFT_STYLE = "border-left-style";
    public static final String BORDER_RIGHT_STYLE = "border-right-style";
    public static final String BORDER_TOP_STYLE = "border-top-style";
    public static final String BORDER_BOTTOM_STYLE = "border-bottom-style";

    public static final String BORDER_LEFT_WIDTH = "border-left-width";
    public static final String BORDER_RIGHT_WIDTH = "border-right-width";
    public static final String BORDER_TOP_WIDTH = "border-top-width";
    public static final String BORDER_BOTTOM_WIDTH = "border-bottom-width";

    public static final String BORDER_LEFT_COLOR = "border-left-color";
    public static final String BORDER_RIGHT_COLOR = "border-right-color";
    public static final String BORDER_TOP_COLOR = "border-top-color";
    public static final String BORDER_BOTTOM_COLOR = "border-bottom-color";

    public static final String MARGIN_LEFT = "margin-left";
    public static final String MARGIN_RIGHT = "margin-right";

    public static final String TEXT_ALIGN = "text-align";

    public static final String BORDER_COLLAPSE = "border-collapse";
    public static final String WEBKIT_BORDER_HORIZONTAL_SPACING = "-webkit-border-horizontal-spacing";
    public static final String WEBKIT_BORDER_VERTICAL_SPACING = "-webkit-border-vertical-spacing";

    public static final String PAGE_BREAK_BEFORE = "page-break-before";
    public static final String PAGE_BREAK_AFTER = "page-break-after";

    public static final String DISPLAY = "display";
    public static final String BACKGROUND_COLOR = "background-color";
    public static final String COLOR = "color";

    /**
     * SEMICOLON holds the same text as STATEMENT_END, and COMMA the same as LIST_SEPARATOR, so
     * either name of a pair compares equal.
     */
    public static final String SEMICOLON = ";";
    public static final String SPACE = " ";
    public static final String SLASH = "/";
    public static final String COMMA = ",";

    public static final String WEBKIT_TRANSFORM = "-webkit-transform";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String MARGIN_TOP = "margin-top";
    public static final String MARGIN_BOTTOM = "margin-bottom";
    public static final String OPACITY = "opacity";
    public static final String FONT_FAMILY = "font-family";
    public static final String BOX_SIZING = "box-sizing";
    public static final String TEXT_DECORATION = "text-decoration";
    public static final String LIST_STYLE_IMAGE = "list-style-image";
    public static final String VERTICAL_ALIGN = "vertical-align";
    public static final String UNICODE_BIDI = "unicode-bidi";
    public static final String DIRECTION = "direction";
    public static final String DIR = "dir";
    public static final String TEXT_ALIGN_LAST = "text-align-last";
    public static final String FONT_SIZE = "font-size";

    // table captions
    public static final String CAPTION_SIDE = "caption-side";
    public static final String TABLE_COLUMN_GROUP = "table-column-group";
    public static final String TABLE_COLUMN = "table-column";
    /**
     * TABLE holds the same text as TABLE_TAG, so a display value and a tag name written as "table"
     * compare equal.
     */
    public static final String TABLE = "table";
    public static final String TABLE_ROW_GROUP = "table-row-group";
    public static final String TABLE_HEADER_GROUP = "table-header-group";
    public static final String TABLE_CAPTION = "table-caption";
    public static final String TABLE_FOOTER_GROUP = "table-footer-group";
    public static final String TABLE_CELL = "table-cell";
    public static final String TABLE_ROW = "table-row";
    public static final String COLLAPSE = "collapse";

    public static final String STYLE_MAPPING_DIR = "style_mapping_dir";
    public static final String STYLE_MAP_FILE = "/data/stylemap.ion";

    /**
     * Virtual property denoting the text color.
     */
    public static final String TEXT_COLOR = "text_color";

    /**
     * Values of tags.
     */
    public static final String OL_TAG = "ol";
    /**
     * Tag names are lower case, and String.equals is case-sensitive, so tag text must be
     * lower-cased before it can equal these.
     */
    public static final String UL_TAG = "ul";
    public static final String LI_TAG = "li";
    public static final String HR_TAG = "hr";
    public static final String H1_TAG = "h1";
    public static final String H2_TAG = "h2";
    public static final String H3_TAG = "h3";
    public static final String H4_TAG = "h4";
    public static final String H5_TAG = "h5";
    public static final String H6_TAG = "h6";
    public static final String P_TAG = "p";
    public static final String IMG_TAG = "img";
    public static final String BODY_TAG = "body";

    public static final String U_TAG = "u";
    public static final String A_TAG = "a";
    public static final String INS_TAG = "ins";

    public static final String STRIKE_TAG = "strike";
    public static final String S_TAG = "s";

    public static final String DEL_TAG = "del";

    public static final String BR_TAG = "br";
    public static final String TABLE_TAG = "table";
    public static final String TD_TAG = "td";
    public static final String TH_TAG = "th";
    public static final String COL_TAG = "col";
    public static final String COLGROUP_TAG = "colgroup";

    public static final String PRE_TAG = "pre";
    /**
     * IMAGE_TAG is also a key in tagAliases, which maps it to IMG_TAG, and it appears as
     * "image.height" and "image.width" in unitsByElementProperty.
     */
    public static final String IMAGE_TAG = "image";
    public static final String SVG_TAG = "svg";

    public static final String TR_TAG = "tr";
    public static final String TBODY_TAG = "tbody";

    public static final String CAPTION_TAG = "caption";

    public static final String BDI_TAG = "bdi";
    public static final String BDO_TAG = "bdo";

    public static final String RUBY_TAG = "ruby";
    public static final String RB_TAG = "rb";
    public static final String RT_TAG = "rt";

    public static final String AUDIO_TAG = "audio";
    public static final String VIDEO_TAG = "video";

    /**
     * These are three spellings of a language attribute, and "xml:lang" keeps its prefix and
     * colon.
     */
    public static final String LANG_ATTR = "lang";
    public static final String XML_LANG_ATTR = "xml:lang";
    public static final String LANGUAGE_ATTR = "language";

    /**
     * COLOR_UNIT and SPECIAL_UNIT hold the same text as LengthUnit.color_unit and
     * LengthUnit.special_unit.
     */
    public static final String COLOR_UNIT = "color_unit";
    public static final String SPECIAL_TAG = "special_tag";
    public static final String SPECIAL_UNIT = "special_unit";

    public static final String MIDDLE = "middle";
    public static final String TOP = "top";
    public static final String CENTER = "center";
    public static final String TEXT_TOP = "text-top";
    public static final String BASELINE = "baseline";
    public static final String BOTTOM = "bottom";
    public static final String LEFT = "left";
    public static final String RIGHT = "right";

    public static final String ALL = "all";
    public static final String AUTO = "auto";
    public static final String ALWAYS = "always";
    public static final String POLYGON = "polygon";

    public static final String OPEN_PAREN = "(";
    public static final String CLOSE_PAREN = ")";

    public static final String LIST_SEPARATOR = ",";
    public static final String STATEMENT_END = ";";
    public static final String COLON = ":";

    /**
     * The static block below adds a single entry, "thin" mapped to itself. The map is public and
     * mutable, so other code can add keywords.
     */
    public static final HashMap<String, String> borderWidthKeywords = new HashMap<>();

    /**
     * Length units
     */
    public enum LengthUnit {

        /**
         * Each constant carries the exact suffix text; for em through rem that text equals the
         * constant's name. CssValues relies on every unit other than rem, percent, special_unit
         * and color_unit being two characters long.
         */
        em("em"), px("px"), pt("pt"), cm("cm"), in("in"), ex("ex"), mm("mm"), rem("rem"),

        /**
         * getUnit still resolves these strings, but they are not suffixes: hasNumericUnitSuffix
         * skips them and isNumericalUnit returns false for them.
         */
        special_unit("special_unit"),
        color_unit("color_unit"),
        /**
         * Its string "%" is one character long, so CssValues splits it apart from the two-letter
         * units.
         */
        percent("%"),

        /**
         * CssValues.parseUnit maps this unit to points, and UnitConverter multiplies its number by
         * 12 and switches it to pt.
         */
        pc("pc");

        /**
         * The constructor sets this once. The strings differ from one another even ignoring case,
         * so getUnit finds at most one match.
         */
        private String unit;

        private LengthUnit(String unit) {
            this.unit = unit;
        }

        public String getString() {
            return unit;
        }

        /**
         * Looks up a unit by its string, ignoring case.
         *
         * @param unit the unit string
         * @return the matching unit
         * @throws IllegalArgumentException if the string is null or names no unit
         */
        public static LengthUnit getUnit(String unit) {
            // Matching ignores case, so "PX" gives px and "%" gives percent. An empty string
            // passes the null check and ends in the "Cannot find enum" exception.
            if (unit != null) {
                for (LengthUnit lengthUnit : LengthUnit.values()) {
                    if (lengthUnit.getString().equalsIgnoreCase(unit)) {
                        return lengthUnit;
                    }
                }
            } else {
                throw new IllegalArgumentException("Empty argument");
            }
            throw new IllegalArgumentException("Cannot find enum for given string:" + unit);
        }

        /**
         * Checks whether the given unit is a numerical length unit (including percent). A blank string is not;
         * a string that names no unit throws.
         *
         * @param unit The unit to check
         * @return whether the unit is numerical
         */
        public static boolean isNumericalUnit(String unit) {
            // The blank check runs first, so null, "" and "  " return false instead of reaching
            // getUnit, which would throw.
            if (StringUtils.isBlank(unit)) {
                return false;
            }
            LengthUnit strUnit = getUnit(unit);
            // The list covers every member except special_unit and color_unit. For example "Em"
            // gives true and "color_unit" gives false, while a string that names no unit, such as
            // "vh", still throws IllegalArgumentException from getUnit.
            return cm.equals(strUnit)
                     || em.equals(strUnit)
                     || ex.equals(strUnit)
                     || in.equals(strUnit)
                     || mm.equals(strUnit)
                     || percent.equals(strUnit)
                     || pt.equals(strUnit)
                     || px.equals(strUnit)
                     || rem.equals(strUnit)
                     || pc.equals(strUnit);
        }
    }

    /**
     * List of pairs: Element.attribute and default unit for this attribute
     */
    public static final HashMap<String, String> unitsByElementProperty = new HashMap<>();

    static {

        // Initialize units.
        borderWidthKeywords.put("thin", "thin");

        // Each key is a tag name, a dot and an attribute name. All sixteen entries give px as the
        // default unit for that attribute.
        unitsByElementProperty.put("img.height", LengthUnit.px.getString());
        unitsByElementProperty.put("img.width", LengthUnit.px.getString());

        unitsByElementProperty.put("hr.width", LengthUnit.px.getString());

        unitsByElementProperty.put("img.border", LengthUnit.px.getString());
        unitsByElementProperty.put("img.vspace", LengthUnit.px.getString());
        unitsByElementProperty.put("img.hspace", LengthUnit.px.getString());

        unitsByElementProperty.put("image.height", LengthUnit.px.getString());
        unitsByElementProperty.put("image.width", LengthUnit.px.getString());

        unitsByElementProperty.put("svg.height", LengthUnit.px.getString());
        unitsByElementProperty.put("svg.width", LengthUnit.px.getString());

        unitsByElementProperty.put("table.width", LengthUnit.px.getString());
        unitsByElementProperty.put("th.width", LengthUnit.px.getString());
        unitsByElementProperty.put("th.height", LengthUnit.px.getString());
        unitsByElementProperty.put("td.width", LengthUnit.px.getString());
        unitsByElementProperty.put("td.height", LengthUnit.px.getString());
        unitsByElementProperty.put("col.width", LengthUnit.px.getString()); // Not a valid HTML attribute for col tag
    }

    /**
     * Maps alternative element names to HTML tags: text, box and style_event_2d to div,
     * style_event_1d to span, image to img, and anchor to a. The map is public and mutable.
     */
    public static final HashMap<String, String> tagAliases = new HashMap<String, String>();

    static {
        tagAliases.put("text", "div");
        tagAliases.put("box", "div");
        tagAliases.put("image", IMG_TAG);
        tagAliases.put("style_event_1d", "span");
        tagAliases.put("style_event_2d", "div");
        tagAliases.put("anchor", "a");
    }


    /*
     * Property keys that describe the size of an element's box.
     */
    @SuppressWarnings("serial")
    public static final Set<PropertyKey> boxSizeProperties = new HashSet<PropertyKey>() {
        {
            // The set holds exactly the four margins, the four paddings, WIDTH and HEIGHT; border
            // widths are not in it. It is an anonymous HashSet subclass, hence the serial warning
            // suppression, and it stays mutable.
            add(PropertyKey.MARGIN_LEFT);
            add(PropertyKey.MARGIN_RIGHT);
            add(PropertyKey.MARGIN_TOP);
            add(PropertyKey.MARGIN_BOTTOM);
            add(PropertyKey.PADDING_LEFT);
            add(PropertyKey.PADDING_RIGHT);
            add(PropertyKey.PADDING_TOP);
            add(PropertyKey.PADDING_BOTTOM);
            add(PropertyKey.WIDTH);
            add(PropertyKey.HEIGHT);
        }
    };

    /*
     * The following is a list of system color names.
     */
    public static final Set<String> systemColorNames = new HashSet<String>() {
        {
            // The names are stored in upper case and HashSet lookups are case-sensitive, so a
            // color name must be upper-cased before calling contains; "buttonface" as given does
            // not match.
            add("ACTIVEBORDER");
            add("ACTIVECAPTION");
            add("BACKGROUND");
            add("BUTTONFACE");
            add("APPWORKSPACE");
            add("BUTTONHIGHLIGHT");
            add("BUTTONSHADOW");
            add("BUTTONTEXT");
            add("CAPTIONTEXT");
            add("GRAYTEXT");
            add("HIGHLIGHT");
            add("HIGHTLIGHTTEXT");
            add("INACTIVEBORDER");
            add("INACTIVECAPTION");
            add("INACTIVECAPTIONTEXT");
            add("INFOBACKGROUND");
            add("INFOTEXT");
            add("MENU");
            add("MENUTEXT");
            add("SCROLLBAR");
            add("THREEDDARKSHADOW");
            add("THREEDFACE");
            add("THREEDHIGHLIGHT");
            add("THREEDLIGHTSHADOW");
            add("THREEDSHADOW");
            add("WINDOW");
            add("WINDOWFRAME");
            add("WINDOWTEXT");
        }
    };

    /**
     * These sets start empty, and nothing in this class adds to them.
     */
    public static final Set<String> ignoredStyleNames = new HashSet<String>();

    public static final Set<String> preservedStyleNames = new HashSet<String>();

    /**
     * These two fields are not final, so other code can replace the set references themselves as
     * well as their contents.
     */
    public static Set<String> overriddenProperties = new HashSet<String>();
    public static Set<String> inheritedProperties = new HashSet<String>();

    public static final Set<String> pageBreakValues = new HashSet<String>();
    public static final Set<String> tableDisplayValues = new HashSet<String>();

    public static final Set<String> wrapTags = new HashSet<String>();

    /**
     * The set is wrapped in Collections.unmodifiableSet, so add or remove throws
     * UnsupportedOperationException. It holds the four corner longhands and no border-radius
     * shorthand.
     */
    public static final Set<String> borderRadiusProperties = Collections.unmodifiableSet(
            new HashSet<String>() {
                {
                    add("border-top-right-radius");
                    add("border-top-left-radius");
                    add("border-bottom-right-radius");
                    add("border-bottom-left-radius");
                }
            });

    /**
     * This set also starts empty here.
     */
    public static final Set<String> pageBreakWeights = new HashSet<>();

    public static final Set<String> keepLinesTogetherProperties = new HashSet<>();

    static {
        // This is the only entry, and its name uses underscores, unlike the hyphenated CSS names
        // elsewhere in this class.
        keepLinesTogetherProperties.add("keep_lines_together");
    }
}
