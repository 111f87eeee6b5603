package com.amazon.css;

import com.steadystate.css.dom.CSSStyleDeclarationImpl;
import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS3;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * The CSS side of the checks: the parser, the cascaded styles of the elements of the page being
 * read, and the questions the checks ask of an element's style. An element's style is read from
 * the attribute named by styleAttrKey ("style", or the computed "cssnewstyle").
 */
public final class CssParserSupport {

    /** Whether stylesheets are cleaned (font-face aliases, byte-order mark) before parsing. */
    public static boolean preprocessEnabled = true;

    /** Attribute set on an element that a check flagged, so that saved highlights show it. */
    private static final String FLAG_ATTR = "amzn-flagged";

    /**
     * Only the leading number and unit count: "-1.5em" gives -1.5 and "em", "1em 2em" gives 1 and
     * "em", and "auto" gives no number.
     */
    private static final Pattern LENGTH = Pattern.compile("^\\s*([-+]?\\d*\\.?\\d+)\\s*([a-z%]*)");

    /**
     * Keyed by object identity, so a style is found only through the very Element it was stored
     * under. Entries stay until removed, cleared or reset.
     */
    private static final Map<Element, ElementStyle> ELEMENT_STYLES = new IdentityHashMap<Element, ElementStyle>();

    private CssParserSupport() {
    }

    public static CSSOMParser createParser() {
        return new CSSOMParser(new SACParserCSS3());
    }

    public static CSSStyleDeclaration parseStyle(String cssText) throws IOException {
        // The parser may give null; callers always get a declaration, empty at worst.
        CSSStyleDeclaration declaration = createParser().parseStyleDeclaration(new InputSource(new StringReader(cssText)));
        return declaration == null ? new CSSStyleDeclarationImpl() : declaration;
    }

    public static ElementStyle getElementStyle(Element element) {
        return ELEMENT_STYLES.get(element);
    }

    public static void setElementStyle(Element element, ElementStyle style) {
        ELEMENT_STYLES.put(element, style);
    }

    /**
     * Forgets the cascaded style of the element, and of its descendants when deep is set.
     */
    public static void removeElementStyle(Element element, boolean deep) {
        ELEMENT_STYLES.remove(element);
        if (deep) {
            // Recursion depth follows the depth of the element tree.
            for (Element child : element.children()) {
                removeElementStyle(child, true);
            }
        }
    }

    public static void clearStyles() {
        ELEMENT_STYLES.clear();
    }

    /** Drops all state kept between pages, at the end of a book. */
    public static void reset() {
        clearStyles();
    }

    public static void flagElement(Element element) {
        element.attr(FLAG_ATTR, "true");
    }

    /** The value of the property in the declaration, "" when it is not set. */
    public static String getValue(CSSStyleDeclaration declaration, String property) {
        if (declaration == null) {
            return "";
        }
        String value = declaration.getPropertyValue(property);
        return value == null ? "" : value.trim();
    }

    public static String getDeclarationValue(CSSStyleDeclaration declaration, String property) {
        return getValue(declaration, property);
    }

    /** The element's style; empty when the attribute is missing or does not parse. */
    public static CSSStyleDeclaration getStyleDeclaration(Element element, String styleAttrKey) {
        // The attribute is parsed again on every call; nothing is cached.
        String text = element.attr(styleAttrKey);
        // A blank or unparseable attribute both yield an empty declaration, never null.
        if (!text.trim().isEmpty()) {
            try {
                return parseStyle(text);
            } catch (IOException | RuntimeException e) {
                // an unreadable style counts as none
            }
        }
        return new CSSStyleDeclarationImpl();
    }

    public static String getPropertyValue(Element element, String property, String styleAttrKey) {
        return getValue(getStyleDeclaration(element, styleAttrKey), property);
    }

    /** The background colour, "white" when none is set or the colour is white. */
    public static String getBackgroundColor(Element element, String styleAttrKey) {
        String value = getPropertyValue(element, "background-color", styleAttrKey);
        // Anything that reads as white also counts, e.g. "#fff" or "rgb(100%,100%,100%)". Other
        // colours are returned as written, not normalised.
        if (value.isEmpty() || "transparent".equalsIgnoreCase(value) || "inherit".equalsIgnoreCase(value)
                || Color.WHITE.equals(CssColor.parse(value, ","))) {
            return "white";
        }
        return value;
    }

    /** White text on a white background. */
    public static boolean isInvisible(Element element, String styleAttrKey) {
        Color color = CssColor.parse(getPropertyValue(element, "color", styleAttrKey), ",");
        // Works because CssColor is a Color and Color.equals compares RGB values.
        return Color.WHITE.equals(color) && "white".equals(getBackgroundColor(element, styleAttrKey));
    }

    /** An element that display:none hides. */
    public static boolean isHidden(Element element, String styleAttrKey) {
        // Only the element's own display is read; a hidden ancestor does not count.
        return "none".equalsIgnoreCase(getPropertyValue(element, "display", styleAttrKey));
    }

    public static boolean hasBulletMarginTop(Element element, String styleAttrKey) {
        return isListItem(element) && isNonZero(getPropertyValue(element, "margin-top", styleAttrKey));
    }

    public static boolean hasBulletMarginLeft(Element element, String styleAttrKey) {
        return isListItem(element) && isNonZero(getPropertyValue(element, "margin-left", styleAttrKey));
    }

    /** A line break with a left margin, which readers turn into an indented line. */
    public static boolean hasLinebreakMarginLeft(Element element, String styleAttrKey) {
        return "br".equals(element.tagName()) && isNonZero(getPropertyValue(element, "margin-left", styleAttrKey));
    }

    /** A block inside a list item, which breaks the line after the bullet. */
    public static boolean hasListItemLinebreak(Element element, String styleAttrKey) {
        Element parent = element.parent();
        if (parent == null || !isListItem(parent)) {
            return false;
        }
        // An explicit display decides over the tag: a p set to display:inline does not break the
        // line.
        String display = getPropertyValue(element, "display", styleAttrKey);
        if (!display.isEmpty()) {
            return "block".equalsIgnoreCase(display);
        }
        return element.tagName().matches("p|div|h[1-6]|blockquote");
    }

    public static Element getSibling(Element element) {
        return element.nextElementSibling();
    }

    /**
     * Whether the next sibling of the same tag has the same value of the property (true when there
     * is no such sibling); compareAsFloat compares the numbers, so "1em" and "1.0em" are equal.
     */
    public static boolean hasSameSiblingValue(Element element, String property, String styleAttrKey, boolean compareAsFloat) {
        // Only the next element sibling is compared, and only when it has the same tag.
        Element sibling = getSibling(element);
        if (sibling == null || !sibling.tagName().equals(element.tagName())) {
            return true;
        }
        String mine = getPropertyValue(element, property, styleAttrKey);
        String theirs = getPropertyValue(sibling, property, styleAttrKey);
        if (compareAsFloat) {
            Double a = number(mine);
            Double b = number(theirs);
            // When either value has no leading number, e.g. "auto", the plain strings are compared
            // instead. Numbers must also share a unit: "1em" and "16px" differ.
            if (a != null && b != null) {
                return a.doubleValue() == b.doubleValue() && unit(mine).equals(unit(theirs));
            }
        }
        return mine.equals(theirs);
    }

    public static boolean hasInlineZeroMargin(Element element, String styleAttrKey) {
        String margin = getPropertyValue(element, "margin-bottom", styleAttrKey);
        // Needs margin-bottom set to a value that is not a non-zero number, such as "0" or "0px".
        return "inline".equalsIgnoreCase(getPropertyValue(element, "display", styleAttrKey))
            && !margin.isEmpty() && !isNonZero(margin);
    }

    public static boolean hasMarginTopLeft(Element element, String styleAttrKey) {
        return isNonZero(getPropertyValue(element, "margin-top", styleAttrKey))
            && isNonZero(getPropertyValue(element, "margin-left", styleAttrKey));
    }

    public static boolean hasNegativeTextIndent(Element element, String styleAttrKey) {
        return isNegative(getPropertyValue(element, "text-indent", styleAttrKey));
    }

    public static boolean hasNegativeLeftIndent(Element element, String styleAttrKey) {
        return isNegative(getPropertyValue(element, "margin-left", styleAttrKey))
            || isNegative(getPropertyValue(element, "padding-left", styleAttrKey));
    }

    public static boolean hasBorderStyle(Element element, String styleAttrKey) {
        CSSStyleDeclaration style = getStyleDeclaration(element, styleAttrKey);
        for (String property : new String[] {"border", "border-style", "border-top", "border-right", "border-bottom",
            "border-left", "border-top-style", "border-right-style", "border-bottom-style", "border-left-style"}) {
            String value = getValue(style, property);
            // Any value starting with none or hidden counts as no border, whatever follows.
            if (!value.isEmpty() && !value.toLowerCase().startsWith("none") && !value.toLowerCase().startsWith("hidden")) {
                return true;
            }
        }
        return false;
    }

    /** A border on all four sides of a block of text. */
    public static boolean hasFullBorder(Element element, String styleAttrKey) {
        // Elements without text never count, whatever their borders.
        if (element.text().isEmpty()) {
            return false;
        }
        CSSStyleDeclaration style = getStyleDeclaration(element, styleAttrKey);
        // The border or border-style shorthand covers all four sides at once; otherwise each side
        // needs its own side or side-style value.
        if (isBorder(getValue(style, "border")) || isBorder(getValue(style, "border-style"))) {
            return true;
        }
        for (String side : new String[] {"top", "right", "bottom", "left"}) {
            if (!isBorder(getValue(style, "border-" + side)) && !isBorder(getValue(style, "border-" + side + "-style"))) {
                return false;
            }
        }
        return true;
    }

    /** An element whose parent has a left margin, an indentation the reader loses. */
    public static boolean hasMarginLeftParent(Element element, String styleAttrKey) {
        Element parent = element.parent();
        // A margin on body is ignored.
        return parent != null && !"body".equals(parent.tagName())
            && isNonZero(getPropertyValue(parent, "margin-left", styleAttrKey));
    }

    public static boolean hasEmMargin(Element element, String styleAttrKey) {
        for (String side : new String[] {"margin-left", "margin-right"}) {
            String value = getPropertyValue(element, side, styleAttrKey);
            if (isNonZero(value) && "em".equals(unit(value))) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasUnequalMargins(Element element, String styleAttrKey) {
        String left = getPropertyValue(element, "margin-left", styleAttrKey);
        String right = getPropertyValue(element, "margin-right", styleAttrKey);
        // Compared as written, so "1em" and "1.0em" count as unequal; both sides must be set.
        return !left.isEmpty() && !right.isEmpty() && !left.equals(right);
    }

    /** The font size when given in points, else "". */
    public static String getFontSizePt(Element element, String styleAttrKey) {
        String size = getPropertyValue(element, "font-size", styleAttrKey);
        // The value is returned whole, e.g. "12pt"; other units give "".
        return "pt".equals(unit(size)) ? size : "";
    }

    /** The font size when given in ems, else "". */
    public static String getFontSizeEm(Element element, String styleAttrKey) {
        String size = getPropertyValue(element, "font-size", styleAttrKey);
        return "em".equals(unit(size)) ? size : "";
    }

    /** A line height under 120% of the font size. */
    public static boolean hasSmallLineHeight(Element element, String styleAttrKey) {
        // Unitless and em heights count below 1.2 and percentages below 120, so "1.1" and "115%"
        // are small. Other units such as px never count.
        String value = getPropertyValue(element, "line-height", styleAttrKey);
        Double n = number(value);
        if (n == null) {
            return false;
        }
        String unit = unit(value);
        if ("%".equals(unit)) {
            return n < 120;
        }
        return (unit.isEmpty() || "em".equals(unit)) && n < 1.2;
    }

    public static boolean hasPercentSize(Element element, String styleAttrKey) {
        return "%".equals(unit(getPropertyValue(element, "height", styleAttrKey)))
            || "%".equals(unit(getPropertyValue(element, "width", styleAttrKey)));
    }

    /** A text element with neither text nor child elements. */
    public static boolean hasNoContent(Element element) {
        // The children check keeps a p holding only an image from counting as empty.
        return element.tagName().matches("p|div|span|h[1-6]|li")
            && element.children().isEmpty() && element.text().trim().isEmpty();
    }

    private static boolean isListItem(Element element) {
        return "li".equals(element.tagName());
    }

    private static boolean isBorder(String value) {
        return !value.isEmpty() && !value.toLowerCase().startsWith("none") && !value.toLowerCase().startsWith("hidden");
    }

    private static boolean isNonZero(String value) {
        Double n = number(value);
        return n != null && n.doubleValue() != 0;
    }

    private static boolean isNegative(String value) {
        Double n = number(value);
        return n != null && n.doubleValue() < 0;
    }

    private static Double number(String value) {
        // A null value is read as "" so callers need not check.
        Matcher m = LENGTH.matcher(value == null ? "" : value);
        return m.find() ? Double.valueOf(m.group(1)) : null;
    }

    private static String unit(String value) {
        Matcher m = LENGTH.matcher(value == null ? "" : value);
        return m.find() ? m.group(2).toLowerCase() : "";
    }
}
