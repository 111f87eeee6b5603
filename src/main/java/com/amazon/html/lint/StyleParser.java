/*
 * Splits an inline CSS string on semicolons and then at each piece's first colon into trimmed,
 * lowercased property and value pairs, in source order and keeping duplicates. Pieces with no
 * colon or starting with one are skipped; for example "Color:Red;;:x" yields only (color, red).
 */
package com.amazon.html.lint;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class StyleParser {
    private StyleParser() {
    }

    public static List<Map.Entry<String, String>> parseStyle(String elemStyle) {
        List<Map.Entry<String, String>> parsedStyle = new ArrayList<>();
        for (String style : elemStyle.split(";")) {
            int index = style.indexOf(":");
            if (index > 0) {
                String property = style.substring(0, index).trim().toLowerCase();
                String value = style.substring(index + 1).trim().toLowerCase();
                parsedStyle.add(new AbstractMap.SimpleEntry<String, String>(property, value));
            }
        }
        return parsedStyle;
    }
}
