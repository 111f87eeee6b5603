package com.amazon.aa.render;

/**
 * RenderFeature represents the different configuration entries that Alternate
 * Assets MQM can tune in order to generate the most accurate predictions.
 */
public enum RenderFeature {

    /**
     * Number of total render boxes present for all the rundata across all previous leaf nodes siblings
     * in the entire panel.
     */
    PREV_SIBLING_BOX_IN_SAME_RUN_COUNT("1"),

    /**
     * Number of total render boxes present for all the rundata across all next leaf nodes siblings
     * in the entire panel.
     */
    NEXT_SIBLING_BOX_IN_SAME_RUN_COUNT("2"),

    /**
     * Number of total render boxes present for all the rundata across all subtree
     * in the entire panel with stop at first leaf child.
     */
    PARENT_CHILD_RENDER_BOX_COUNT("3"),

    /**
     * Indicates whether the current leaf node is the first rundata render box in parent element.
     */
    NODE_IS_FIRST_RENDER_BOX_OF_PARENT("4"),

    /**
     * Indicates whether the current node and parent node have the same hanging indent.
     */
    MATCHING_HANGING_INDENT("5"),

    /**
     * Indicates whether parent node has only one rundata.
     */
    PARENT_HAS_SINGLE_RUNDATA("6"),

    /**
     * Indicates whether the node has sibling with same indent in the entire panel.
     */
    HAS_SIBLING_WITH_SAME_INDENT("7"),

    /**
     * Indicates whether the node has attached Listbullet.
     */
    HAS_LIST_BULLET("8"),

    /**
     * Indicates whether the node has attach list item number.
     */
    HAS_LIST_NUMBERING("9"),

    /**
     * Indicates whether any items under same list container share same itemNo.
     */
    SIBLING_HAS_SAME_LIST_NUMBER("10"),

    /**
     * Returns number of columns for a multicol Table.
     */
    MULTI_TABLE_COL_COUNT("11"),

    /**
     * Returns indicator of the node has same rundata count being rendered.
     */
    NODE_HAS_SINGLE_RUNDATA("12"),

    /**
     * Returns the table position values for regular tables.
     */
    TABLE_CELL_POSITIONS("13"),

    /**
     * Returns the cell content placement values for regular tables.
     */
    CELL_CONTENT_PLACEMENTS("14"),

    /**
     * Returns true if a single cell table has the same middle vertical alignment
     * specified in its single cell DIV.
     */
    MATCHING_VERTICAL_ALIGN_MIDDLE_FOR_SINGLE_CELL("15"),

    /**
     * Indicates if there is any element with "FLOATING" or "INLINE" wrapping values in window area.
     */
    NODE_HAS_WRAPPING_PATTERN("16"),

    /**
     * Indicates if the element is floating or not.
     */
    NODE_IS_FLOATING("17");

    /**
     * Keys run from "1" to "17" and must stay unique, because lookup returns the first constant
     * that matches.
     */
    private final String m_value;

    /**
     * Creates a new RenderFeature.
     * @param value the key to map to this RenderFeature
     */
    private RenderFeature(final String value) {
        m_value = value;
    }

    /**
     * Retrieves the key mapping to this RenderFeature.
     * @return the key mapping to this RenderFeature
     */
    public String getValue() {
        return m_value;
    }

    /**
     * Retrieves the RenderFeature associated with the provided key.
     * @param value the key mapping to the returned RenderFeature
     * @return the RenderFeature associated with the provided key, may be null
     */
    public static RenderFeature getValue(final String value) {
        // This is a linear scan over all constants, matching on the string key, not on the
        // constant name or ordinal.
        for (RenderFeature feature : RenderFeature.values()) {
            // The key is compared with equals, so "01" or " 1" will not match feature "1".
            if (feature.m_value.equals(value)) {
                return feature;
            }
        }

        // A null key or an unknown key returns null, and FeatureSet.setValue then stores that null
        // as a map key.
        return null;
    }

}
