/*
 * Named table features, each carrying a string that getName returns. The strings mostly use
 * lowerCamelCase, but POTENTIAL_TOC, SMALL_TABLE and the size features start with a capital.
 * HAS_BORDER uses "hasborder" and HAS_HORIZONTAL_RULE uses "hasHorizontalRuler".
 */
package com.amazon.yj.constants.enums;

public enum TableFeature {

    HAS_TABLE_BORDER("hasTableBorder"),
    ATLEAST_A_CELL_HAS_BORDER("atleastACellHasBorder"),
    HAS_BORDER_COLLAPSE_TRUE("hasBorderCollapseTrue"),
    HAS_TABLE_ROW_BORDER("hasTableRowBorder"),
    HAS_TABLE_HEADER_CONTAINER("hasTableHeaderContainer"),
    HAS_TABLE_FOOTER_CONTAINER("hasTableFooterContainer"),
    HAS_TABLE_CAPTION_CONTAINER("hasTableCaptionContainer"),
    HAS_NESTED_TABLE("hasNestedTable"),
    HAS_DATA_TABLE_ATTRIBUTES("hasDataTableAttributes"),
    HAS_UNUNIFORM_CELL_COUNT("hasUnuniformCellCount"),
    HAS_HORIZONTAL_RULE("hasHorizontalRuler"),
    HAS_TOC_PATTERN("hasTOCPattern"),
    POTENTIAL_TOC("PotentialTOC"),
    SMALL_TABLE("SmallTable"),
    /**
     * "LargeLayoutTable" is the same string as TableVersion.LARGE_LAYOUT_TABLE's value.
     */
    LARGE_LAYOUT_TABLE("LargeLayoutTable"),
    LARGE_TABLE ("LargeTable"),
    WIDE_TABLE("WideTable"),
    LONG_TABLE("LongTable"),
    MEDIUM_TABLE("MediumTable"),
    HAS_ROWSPAN("hasRowSpan"),
    HAS_COLSPAN("hasColSpan"),
    /**
     * "emptyTable" differs in case from TableVersion's "EmptyTable", so a case-sensitive
     * comparison keeps them apart.
     */
    EMPTY_TABLE("emptyTable"),
    HAS_LINKS("hasLinks"),
    HAS_DOUBLE_BORDER("hasDoubleBorder"),
    HAS_MULTIPLE_COLUMNS_WITH_BORDERS("hasMultipleColumnsWithBorders"),
    /**
     * The same string as CommonConstants.HAS_EMPTY_COLUMN_WITH_PADDING.
     */
    HAS_EMPTY_COLUMN_WITH_PADDING("hasEmptyColumnWithPadding"),
    HAS_IMAGE("hasImage"),
    HAS_BACKGROUND_IMAGE("hasBackgroundImage"), 
    HAS_SHADOWS_SIZINGBOUNDS_OUTLINE_PROPERTIES("hasShadowsOrSizingBoundsOrOutlineProperties"),
    HAS_BORDER("hasborder"),
    HAS_HEADER("hasHeader"),
    HAS_FOOTER("hasFooter"),
    HAS_POTENTIAL_HEADER("hasPotentialHeader"),
    HAS_POTENTIAL_FOOTER("hasPotentialFooter"),
    IS_CONTINUOUS_DATA_TABLE("isContinuousDataTable");


    private final String m_property;
    TableFeature(String property) {
        m_property = property;
    }
    public String getName() {
        return m_property;
    }
}
