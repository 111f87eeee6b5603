/*
 * Rewrites the inline style attribute of every element in a jsoup document so that it keeps only
 * supported declarations, with values reduced to a smaller set. execute walks the tree
 * depth-first. For each element, cleanStyle parses the style with StyleParser, drops listed
 * properties and maps values through mapStyleValue. It also drops float unless isFloatAllowed
 * passes, drops clear after a dropped float, and writes the rest back. The floatDropped field
 * links consecutive elements in visit order, and the running dropped count is stored as a metric.
 */
package com.amazon.html.lint;

import com.amazon.adapter.epub2.MetricName;
import com.amazon.html.cleaner.util.CleanerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StyleCleaner extends DocumentProcessor {
    private static final Logger log = LogManager.getLogger(StyleCleaner.class);

    /**
     * True when the element cleaned just before, in pre-order, had a float dropped; it is read
     * while cleaning the next element so that element's clear is dropped too.
     */
    private boolean floatDropped = false;

    /**
     * Total declarations removed across all elements; it is never reset, so it keeps growing if
     * execute runs again.
     */
    private long droppedCount = 0;

    /**
     * Properties removed outright whatever their value; they are compared against the lowercased
     * names StyleParser produces.
     */
    private static final List<String> droppedProperties = Collections.unmodifiableList(new ArrayList<String>() {
        {
            add("position");
            add("z-index");
            add("text-align-last");
            add("font-stretch");
            add("visibility");
            add("list-style-image");

            add("border-radius");
            add("border-top-left-radius");
            add("border-top-right-radius");
            add("border-bottom-left-radius");
            add("border-bottom-right-radius");
            add("widows");
            add("orphans");
            add("background-attachment");
            add("background-clip");
            add("background-image");
            add("background-origin");
            add("background-position-x");
            add("background-position-y");
            add("background-repeat-x");
            add("background-repeat-y");
            add("font-variant");
            add("box-sizing");
            add("background-origin");
        }
    });

    private static final Map<String, String> fontStyles = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("normal", "normal");
            put("initial", "normal");
            put("italic", "italic");
            put("oblique", "italic");
        }
    });

    /**
     * A value not listed maps to null and the declaration is dropped; for example font-weight:550
     * is removed while 600 becomes bold.
     */
    private static final Map<String, String> fontWeights = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("normal", "normal");
            put("lighter", "normal");
            put("initial", "normal");
            put("100", "normal");
            put("200", "normal");
            put("300", "normal");
            put("400", "normal");
            put("500", "normal");
            put("bold", "bold");
            put("bolder", "bold");
            put("600", "bold");
            put("700", "bold");
            put("800", "bold");
            put("900", "bold");
        }
    });

    private static final Map<String, String> borderStyles = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("solid", "solid");
            put("groove", "solid");
            put("ridge", "solid");
            put("inset", "solid");
            put("outset", "solid");
            put("dotted", "dotted");
            put("dashed", "dashed");
            put("double", "double");
        }
    });

    private static final Map<String, String> listStyleTypes = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("decimal", "decimal");
            put("disc", "disc");
            put("armenian", "disc");
            put("cjk-ideographic", "disc");
            put("georgian", "disc");
            put("hebrew", "disc");
            put("hiragana", "disc");
            put("hiragana-iroha", "disc");
            put("katakana", "disc");
            put("katakana-iroha", "disc");
            put("initial", "disc");
            put("square", "square");
            put("circle", "circle");
            put("image", "image");
            put("lower-roman", "lower-roman");
            put("lower-alpha", "lower-alpha");
            put("lower-greek", "lower-alpha");
            put("lower-latin", "lower-alpha");
            put("upper-roman", "upper-roman");
            put("upper-alpha", "upper-alpha");
            put("upper-latin", "upper-alpha");
        }
    });

    /**
     * Only these three display values survive; inline-block or flex, for instance, are dropped.
     */
    private static final Map<String, String> displayValues = Collections.unmodifiableMap(new HashMap<String, String>() {
        {
            put("inline", "inline");
            put("block", "block");
            put("none", "none");
        }
    });

    public StyleCleaner(Document document, String baseUrl, CleanerOptions cleanerOptions) {
        super(document, baseUrl, cleanerOptions);
    }

    @Override
    public void execute() {
        cleanElements(getDocument().children());
    }

    /**
     * Metrics are written after every nested call too, and the outermost call leaves the final
     * count.
     */
    public void cleanElements(Elements elements) {
        for (Element elem : elements) {
            cleanStyle(elem);
            cleanElements(elem.children());
        }
        getSettings().getMetrics().setValue(MetricName.KC_STYLES_DROPPED_COUNT, droppedCount);
    }

    public void cleanStyle(Element elem) {
        // attr returns an empty string when there is no style, which parses to no declarations and
        // leads to the removal branch below.
        List<Map.Entry<String, String>> styles = StyleParser.parseStyle(elem.attr("style"));
        StringBuilder cleanedStyles = new StringBuilder();
        boolean isFloatSet = false;
        for (Map.Entry<String, String> style : styles) {
            String property = style.getKey();
            String value = style.getValue();
            if (droppedProperties.contains(property)) {
                log.info("Dropping style " + style + " from elem " + elem.tagName());
                droppedCount++;
                continue;
            }
            // This runs before the float and clear checks, so those two properties are only
            // reached with a value mapStyleValue accepted, which for them is the value unchanged.
            String mappedStyleValue = mapStyleValue(property, value);
            if (mappedStyleValue == null) {
                log.debug("Dropping style " + style + " from elem " + elem.tagName());
                droppedCount++;
                continue;
            }
            if (property.equalsIgnoreCase("float")) {
                if (isFloatAllowed(elem) == false) {
                    isFloatSet = true;
                    log.debug("Dropping style " + style + " from elem " + elem.tagName());
                    droppedCount++;
                    continue;
                }
            }
            // This uses the previous element's result, since floatDropped is updated only after
            // this loop.
            if (property.equalsIgnoreCase("clear")) {
                if (floatDropped) {
                    droppedCount++;
                    continue;
                }
            }
            // Example: style="Font-Weight: 700; position: absolute" gives "font-weight:bold;"
            // here, with position dropped and droppedCount raised by one.
            cleanedStyles.append(property + ":" + mappedStyleValue);
            cleanedStyles.append(";");
        }
        floatDropped = isFloatSet;
        // An element whose declarations were all dropped ends up with no style attribute at all
        // rather than an empty one.
        if (cleanedStyles.length() <= 0) {
            elem.attributes().remove("style");
        } else {
            elem.attributes().put("style", cleanedStyles.toString());
        }
    }

    /**
     * An element with no children is always allowed to float. An element with the dropcap
     * attribute passes whatever its children are, since that check looks at the parent for every
     * child.
     */
    private boolean isFloatAllowed(Element elem) {
        //Float allowed only when every child is an image or the element is a drop cap
        for( Element childElem : elem.children()){
            if (!childElem.tagName().equalsIgnoreCase("img")
                    && !elem.hasAttr("dropcap")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Properties that have a value table return the mapped value, or null so the declaration is
     * dropped; any other property keeps its value unchanged.
     */
    private String mapStyleValue(String styleProperty, String styleValue) {
        if (styleProperty.equalsIgnoreCase("font-style")) {
            return fontStyles.get(styleValue);
        }
        if (styleProperty.equalsIgnoreCase("font-weight")) {
            return fontWeights.get(styleValue);
        }
        if (styleProperty.equalsIgnoreCase("border-top-style") || styleProperty.equalsIgnoreCase("border-right-style")
                || styleProperty.equalsIgnoreCase("border-bottom-style")
                || styleProperty.equalsIgnoreCase("border-left-style")) {
            return borderStyles.get(styleValue);
        }
        // Each space-separated value is mapped separately; an unknown part makes the result null,
        // so border-style is dropped. Otherwise the result always ends in a space.
        if (styleProperty.equalsIgnoreCase("border-style")) {
            StringBuilder parsedBorderStyles = new StringBuilder();
            // Example: "groove dashed" becomes "solid dashed ". Two spaces in a row yield an empty
            // part that has no mapping, so the whole declaration is dropped.
            for (String individualValue : styleValue.split(" ")) {
                String mappedBorderStyle = borderStyles.get(individualValue);
                if (mappedBorderStyle == null) {
                    return null;
                }
                parsedBorderStyles.append(mappedBorderStyle);
                parsedBorderStyles.append(" ");
            }
            return parsedBorderStyles.toString();
        }
        if (styleProperty.equalsIgnoreCase("list-style-type")) {
            return listStyleTypes.get(styleValue);
        }
        if (styleProperty.equalsIgnoreCase("display")) {
            return displayValues.get(styleValue);
        }
        return styleValue;
    }

}
