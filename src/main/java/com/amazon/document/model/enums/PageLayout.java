package com.amazon.document.model.enums;

/**
 * Page layout indicates how the book content is flowed into pages.
 */
public enum PageLayout {
    /**
     * The order of constants sets their ordinals, so inserting a layout shifts the ordinal of
     * every later one.
     */
    HORIZONTAL , // Classical left to right horizontal paging in a single column
    VERTICAL, // Up - down scrolling in a single column.
    FIXED,     // Every page has its own pre-defined layout.
    OVER_FLOW,  // Scrolling in 2 dimensions, up - down and left - right
    SCALE_FIT, // Scaled to fit single page
    PAGE_SPREAD, // Always two pages side-by-side.
    FACING_PAGE // Facing pages are laid out as two pages side-by-side where possible; otherwise, a single page.
}
