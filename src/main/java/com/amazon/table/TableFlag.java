package com.amazon.table;

/**
 * Flags are stored in a set on the table, so adding one twice has no effect.
 */
public enum TableFlag {
    HAS_TABLE_BORDER,

    ATLEAST_A_CELL_HAS_BORDER,

    // check border_collapse property
    HAS_BORDER_COLLAPSE_TRUE,

    HAS_TABLE_ROW_BORDER,

    HAS_TABLE_HEADER_CONTAINER,

    HAS_TABLE_FOOTER_CONTAINER,

    /**
     * Marks rows that do not all hold the same number of cells.
     */
    HAS_UNUNIFORM_CELL_COUNT,

    // horizontal rule found in table
    HAS_HORIZONTAL_RULE,

    // table has contents pattern
    HAS_TOC_PATTERN,

    /**
     * Added during processing only when exactly one table in the cache shows the contents pattern.
     */
    POTENTIAL_TOC,

    SMALL_TABLE,

    // has rows span in cell
    HAS_ROWSPAN,

    // has columns span in cell
    HAS_COLSPAN,

    // table is empty
    EMPTY_TABLE,

    // table has links
    HAS_LINKS,

    // table has double border property
    HAS_DOUBLE_BORDER,

    // table has multiple columns with border
    HAS_MULTIPLE_COLUMNS_WITH_BORDERS,

    HAS_EMPTY_COLUMN_WITH_PADDING,

    HAS_IMAGE,

    // has background image
    HAS_BACKGROUND_IMAGE,

    HAS_SHADOWS_SIZINGBOUNDS_OUTLINE_PROPERTIES,
    HAS_CAPTION,
    /**
     * Only one of the size flags comes from the size classifier for each table.
     */
    LONG_TABLE,
    WIDE_TABLE,
    LARGE_TABLE,
    HAS_BORDER,
    MEDIUM_TABLE,
    HAS_POTENTIAL_FOOTER;
}
