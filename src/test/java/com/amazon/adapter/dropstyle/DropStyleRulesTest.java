package com.amazon.adapter.dropstyle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The drop-style step's rules: an element's style is dropped only when the renderer reports no
 * change in any of the eight offsets and box sizes, and the registry hands the elements to the
 * renderer once each, in page order.
 */
class DropStyleRulesTest {

    /**
     * The order matches the values given to reported(): the first value sets the top offset and
     * the eighth sets the content box height.
     */
    private static final RenderTreeProperty[] EIGHT = {
        RenderTreeProperty.RENDER_TREE_TOP_OFFSET, RenderTreeProperty.RENDER_TREE_BOTTOM_OFFSET,
        RenderTreeProperty.RENDER_TREE_LEFT_OFFSET, RenderTreeProperty.RENDER_TREE_RIGHT_OFFSET,
        RenderTreeProperty.RENDER_TREE_OVERALL_BOX_WIDTH, RenderTreeProperty.RENDER_TREE_OVERALL_BOX_HEIGHT,
        RenderTreeProperty.RENDER_TREE_CONTENT_BOX_WIDTH, RenderTreeProperty.RENDER_TREE_CONTENT_BOX_HEIGHT };

    /**
     * Only as many of the eight properties are set as values are given, so reported() with no
     * values leaves all eight unset.
     */
    private static AffectedElement reported(String... values) {
        AffectedElement element = new AffectedElement("ch1.xhtml", 3, "p");
        for (int i = 0; i < values.length; i++) {
            element.setValue(EIGHT[i], values[i]);
        }
        return element;
    }

    @Test
    void zeroOffsetRuleNeedsAllEightDeltasZero() {
        DropStyleRule rule = new RenderTreeZeroOffsetRule();
        assertTrue(rule.matches(reported("0", "0", "0", "0", "0", "0", "0", "0")));
        // One nonzero delta, here 12 in the content box height, is enough to keep the style.
        assertFalse(rule.matches(reported("0", "0", "0", "0", "0", "0", "0", "12")));
        // An element the renderer did not report, or reported only in part, keeps its style.
        assertFalse(rule.matches(reported("0", "0", "0", "0", "0", "0", "0")));
        assertFalse(rule.matches(reported()));
    }

    @Test
    void registryKeepsOneElementPerIndexAndSelectorInPageOrder() {
        AffectedElementRegistry registry = new AffectedElementRegistry();
        AffectedElement p = registry.getOrCreateElement("ch1.xhtml", 7, "p.note");
        // The same file, index and selector return the same instance, not a second entry.
        assertSame(p, registry.getOrCreateElement("ch1.xhtml", 7, "p.note"));
        // At the same index, a null selector is a separate element from "p.note".
        registry.getOrCreateElement("ch1.xhtml", 7, null);
        registry.getOrCreateElement("ch1.xhtml", 2, "h1");

        // The h1 at index 2 comes first. At index 7, the test expects "p.note" before the entry
        // without a selector.
        List<AffectedElement> sorted = registry.getSortedElements();
        assertEquals(3, sorted.size());
        assertEquals(2, sorted.get(0).getIndex());
        assertSame(p, sorted.get(1));
        assertNull(sorted.get(2).getSelector());
    }
}
