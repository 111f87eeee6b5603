/*
 * Static helpers that edit a jsoup node's attributes. removeStyle parses the inline style
 * attribute with StyleParser, drops matching declarations, and writes the rest back as
 * property:value; pairs, or removes the attribute when nothing is left. removeAllAttributes strips
 * every attribute from an element by key.
 */
package com.amazon.html.cleaner.util;

import com.amazon.html.lint.StyleParser;

import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public final class StyleUtils {

    private StyleUtils() {

    }

    /**
     * A null value removes every declaration of the property; a non-null value removes only
     * declarations whose value also matches, ignoring case. Example: entries (color, red) and
     * (font-style, italic) with property "color" and value null leave "font-style:italic;".
     */
    public static void removeStyle(Node currentNode, String property, String value) {
        // Nodes without a style attribute are left untouched.
        if (!currentNode.hasAttr(HtmlConstants.ATTR_STYLE)) {
            return;
        }
        List<? extends Map.Entry<String, String>> styleList =
                StyleParser.parseStyle(currentNode.attr(HtmlConstants.ATTR_STYLE));
        StringBuilder newStyles = new StringBuilder();
        for (Map.Entry<String, String> style : styleList) {
            String originalProperty = style.getKey();
            String originalValue = style.getValue();
            // The property name is trimmed and compared ignoring case, but the kept text is
            // written back with its untrimmed property and value.
            if ((value == null && originalProperty.trim().equalsIgnoreCase(property))
                    || (originalProperty.trim().equalsIgnoreCase(property)
                    && originalValue.equalsIgnoreCase(value))) {
                // Do nothing, skip the element.
            } else {
                newStyles.append(originalProperty + HtmlConstants.COLON + originalValue);
                newStyles.append(HtmlConstants.SEMICOLON);
            }
        }

        // If every declaration was removed, the attribute is dropped instead of being left empty.
        if (newStyles.length() > 0) {
            currentNode.attributes().put(HtmlConstants.ATTR_STYLE, newStyles.toString());
        } else {
            currentNode.attributes().remove(HtmlConstants.ATTR_STYLE);
        }
    }

    /**
     * Removes each attribute in turn by its key through the element's removeAttr.
     */
    public static void removeAllAttributes(Element element) {
        List<Attribute> attributes = element.attributes().asList();
        for (Attribute attribute : attributes) {
            element.removeAttr(attribute.getKey());
        }
    }
}
