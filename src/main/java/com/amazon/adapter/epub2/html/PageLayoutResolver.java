package com.amazon.adapter.epub2.html;

import com.amazon.adapter.common.conversion.PageData;
import com.amazon.adapter.common.conversion2.ReaderSettings;
import com.amazon.document.model.enums.Direction;
import com.amazon.document.model.enums.PageLayout;

import java.util.List;

/**
 * Decides whether two consecutive spine pages of a fixed-layout book are shown as one spread,
 * from their page-spread or facing-page properties and the reading direction.
 */
public final class PageLayoutResolver {

    private PageLayoutResolver() {
    }

    /**
     * Returns PAGE_SPREAD or FACING_PAGE when the first page opens a pair (its left side, or its
     * right side for right-to-left books) that the next page closes; null otherwise.
     */
    public static PageLayout resolve(ReaderSettings settings, PageData first, PageData next,
            Direction readingDirection) {
        // Any missing input, or settings without custom layout, means no spread.
        if (settings == null || !settings.isCustomLayout() || first == null || next == null) {
            return null;
        }
        // In right-to-left books the first page of a pair is on the right. In left-to-right books
        // a "page-spread-left" page followed by "page-spread-right" gives PAGE_SPREAD.
        String firstSide = readingDirection == Direction.RIGHT_TO_LEFT ? "right" : "left";
        String nextSide = readingDirection == Direction.RIGHT_TO_LEFT ? "left" : "right";
        // page-spread is checked before facing-page, so a pair marked both ways gives PAGE_SPREAD.
        if (has(first, "page-spread-" + firstSide) && has(next, "page-spread-" + nextSide)) {
            return PageLayout.PAGE_SPREAD;
        }
        if (has(first, "facing-page-" + firstSide) && has(next, "facing-page-" + nextSide)) {
            return PageLayout.FACING_PAGE;
        }
        return null;
    }

    private static boolean has(PageData page, String property) {
        List<String> properties = page.getProperties();
        // Null properties count as none.
        return properties != null && properties.contains(property);
    }
}
