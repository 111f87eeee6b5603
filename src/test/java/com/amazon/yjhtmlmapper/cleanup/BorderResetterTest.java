/*
 * Checks which border styles BorderResetter removes from an element's style map, for a paragraph
 * with mixed sides and for an hr.
 */
package com.amazon.yjhtmlmapper.cleanup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.amazon.yjhtmlmapper.mapping2.ElementStyle;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class BorderResetterTest
{
    /**
     * Pairs up the css arguments as name and value, and lets resetBorders change the map in place.
     * It returns the map sorted by name, so toString gives a fixed order.
     */
    private static Map<String, String> reset(String tag, String... css)
    {
        final Map<String, String> styles = new HashMap<>();
        for (int i = 0; i < css.length; i += 2) {
            styles.put(css[i], css[i + 1]);
        }
        new BorderResetter().resetBorders(new ElementStyle(tag, new HashMap<>(), styles));
        return new TreeMap<>(styles);
    }

    @Test
    void sidesWithNoVisibleBorderLoseAllTheirBorderStyles()
    {
        // Top has style none and bottom has width 0em, so both lose every border entry, color
        // included. Left is solid and 1px and stays. border-collapse is not kept either.
        assertEquals("{border-left-style=solid, border-left-width=1px}",
            reset("p", "border-top-style", "none", "border-top-color", "red", "border-bottom-width", "0em",
                "border-bottom-style", "solid", "border-left-style", "solid", "border-left-width", "1px",
                "border-collapse", "separate").toString());
        // For an hr, the none style is kept as it is.
        assertEquals("{border-top-style=none}", reset("hr", "border-top-style", "none").toString());
    }
}
