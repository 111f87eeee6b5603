package com.amazon.yjhtmlmapper.cleanup;

import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import java.util.HashSet;
import java.util.Map;

/**
 * Removes border styles from an HtmlElement for borders whose style is none or absent, or whose width is zero.
 */
public class BorderResetter {

    final StyleRuleMatcher matcher = new StyleRuleMatcher();

    private static final HashSet<String> topBorderProperties = new HashSet<String>() {
        {
            add("border-top-style");
            add("border-top-width");
            add("border-top-color");
        }
    };

    private static final HashSet<String> rightBorderProperties = new HashSet<String>() {
        {
            add("border-right-style");
            add("border-right-width");
            add("border-right-color");
        }
    };

    private static final HashSet<String> bottomBorderProperties = new HashSet<String>() {
        {
            add("border-bottom-style");
            add("border-bottom-width");
            add("border-bottom-color");
        }
    };

    private static final HashSet<String> leftBorderProperties = new HashSet<String>() {
        {
            add("border-left-style");
            add("border-left-width");
            add("border-left-color");
        }
    };

    /**
     * Removes style values of borders that are not drawn
     * @param element HtmlElement to check and reset the Border
     */
    public void resetBorders(ElementStyle element) {
        Map<String, String> map = element.getAttributes();
        // Horizontal rules keep all their border properties.
        if ("hr".equalsIgnoreCase(element.getKey())) {
            return;
        }
        // Top border
        this.matcher.matchesValue("border-top-style", "none", map, new StyleRemover(element, topBorderProperties));

        // Right border
        this.matcher.matchesValue("border-right-style", "none", map, new StyleRemover(element, rightBorderProperties));

        // Bottom border
        this.matcher.matchesValue("border-bottom-style", "none", map, new StyleRemover(element, bottomBorderProperties));

        // Left border
        this.matcher.matchesValue("border-left-style", "none", map, new StyleRemover(element, leftBorderProperties));

        // Top border
        this.matcher.matchesNumericValue("border-top-width", 0d, map, new StyleRemover(element, topBorderProperties));

        // Right border
        this.matcher.matchesNumericValue("border-right-width", 0d, map, new StyleRemover(element, rightBorderProperties));

        // Bottom border
        this.matcher.matchesNumericValue("border-bottom-width", 0d, map, new StyleRemover(element, bottomBorderProperties));

        // Left border
        this.matcher.matchesNumericValue("border-left-width", 0d, map, new StyleRemover(element, leftBorderProperties));

        // border-collapse "separate", or no border-collapse at all, removes that property.
        this.matcher.matchesValue("border-collapse", "separate", map,
                new StyleRemover(element, "border-collapse"));
    }
}
