/*
 * Passes an element only when all eight of its render values, offsets and box sizes alike, have
 * been set and equal 0.
 */
package com.amazon.adapter.dropstyle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class RenderTreeZeroOffsetRule implements DropStyleRule {

    private final static Set<RenderTreeProperty> zeroOffsetProperties = Collections.unmodifiableSet(new HashSet<RenderTreeProperty>() {{
        add(RenderTreeProperty.RENDER_TREE_TOP_OFFSET);
        add(RenderTreeProperty.RENDER_TREE_BOTTOM_OFFSET);
        add(RenderTreeProperty.RENDER_TREE_LEFT_OFFSET);
        add(RenderTreeProperty.RENDER_TREE_RIGHT_OFFSET);
        add(RenderTreeProperty.RENDER_TREE_OVERALL_BOX_WIDTH);
        add(RenderTreeProperty.RENDER_TREE_OVERALL_BOX_HEIGHT);
        add(RenderTreeProperty.RENDER_TREE_CONTENT_BOX_WIDTH);
        add(RenderTreeProperty.RENDER_TREE_CONTENT_BOX_HEIGHT);
    }});

    @Override
    public boolean matches(AffectedElement element) {
        for(RenderTreeProperty property : zeroOffsetProperties) {
            String value = element.getValue(property);
            // A missing value fails the rule, so an element the engine did not report never
            // matches, and an offset of 12 fails too. Values read from the output file are stored
            // through String.valueOf of an int, so a zero arrives as exactly 0.
            if (value == null || !value.equalsIgnoreCase("0")) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String getName() {
        return "rule-based";
    }
}
