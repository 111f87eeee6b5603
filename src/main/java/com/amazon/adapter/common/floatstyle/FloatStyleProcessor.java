/*
 * Finds the float styles a node carries and applies each one through its own handler. Only tags in
 * the static table are checked, and only for the style names listed for them. collectFloatStyles
 * returns null for a tag outside the table and otherwise a map that may be empty. applyFloatStyles
 * and hasFloatStyles both build on that map.
 */
package com.amazon.adapter.common.floatstyle;

import com.amazon.B.d.e.elements.Container2;
import com.amazon.adapter.common.transform2.RenderContext;
import com.amazon.adapter.html.style.StyledNode;
import com.amazon.error.CheckedLoggingException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.Validate;

public class FloatStyleProcessor {

    /**
     * Filled once in the static block and read-only afterwards; "img" and "video" share one list
     * instance.
     */
    private final static Map<String, List<String>> floatTagsByName;

    static {
        Map<String, List<String>> floatTags = new HashMap<>();

        List<String> commonStyles = new ArrayList<>();
        commonStyles.add("-amzn-float");

        // Update this list to add other supported tags

        floatTags.put("img", commonStyles);
        floatTags.put("video", commonStyles);

        floatTagsByName = Collections.unmodifiableMap(floatTags);
    }

    /**
     * Creates the StyleHandlers for Float styles and applies them on the element
     * 
     * @throws CheckedLoggingException
     */
    public static void applyFloatStyles(Container2 target, StyledNode node, RenderContext context)
            throws CheckedLoggingException {

        Map<String, String> floatStyles = collectFloatStyles(node);
        // Null means the tag is not in the table; an empty map simply runs the loop zero times.
        if (floatStyles == null) {
            return;
        }

        for (Entry<String, String> entry : floatStyles.entrySet()) {
            StyleHandler styleHandler = createHandler(entry.getKey(), context, target, node);
            // createHandler knows only "-amzn-float", so adding a style name to the table without
            // a handler here makes this check throw.
            Validate.notNull(styleHandler, "Handler Instance cannot be null");
            styleHandler.apply(entry.getValue());
        }
    }

    /**
     * Returns whether the node has Float style set.
     * 
     */
    public static boolean hasFloatStyles(StyledNode node)
            throws CheckedLoggingException {

        Map<String, String> floatStyles = collectFloatStyles(node);
        // A listed tag with none of its styles set yields an empty map, so this returns false.
        return floatStyles != null && floatStyles.size() > 0;
    }

    /**
     * Find all the Float styles in the node
     * 
     */
    private static Map<String, String> collectFloatStyles(StyledNode node)
            throws CheckedLoggingException {

        Map<String, String> floatStyles = new HashMap<>();
        Map<String, String> styles = node.getStyleMap();

        String tagName = node.getTagName();
        // The lookup is case-sensitive, so a tag name of "IMG" finds no entry and gets no float
        // handling.
        List<String> allowedStyles = floatTagsByName.get(tagName);

        if (allowedStyles == null || allowedStyles.size() == 0) {
            return null;
        }

        for (String styleName : allowedStyles) {
            String styleValue = styles.get(styleName);
            if (styleValue == null) {
                // Styles the node does not set are left out, so only styles with values reach a
                // handler.
                continue;
            }
            floatStyles.put(styleName, styleValue);
        }

        return floatStyles;
    }

    private static StyleHandler createHandler(String styleName, RenderContext context, Container2 target,
            StyledNode node) {

        // Matched ignoring case, while the table keys are looked up exactly.
        if (styleName.equalsIgnoreCase("-amzn-float")) {
            return new FloatStyleHandler(context, target, node);
        }
        return null;
    }
}
