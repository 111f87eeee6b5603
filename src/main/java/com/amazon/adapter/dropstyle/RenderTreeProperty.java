/*
 * Names the eight measured box values. Each string is the key looked up in an element's output
 * JSON, read as an int and stored as its decimal text.
 */
package com.amazon.adapter.dropstyle;

public enum RenderTreeProperty {
    RENDER_TREE_LEFT_OFFSET("1"),
    RENDER_TREE_RIGHT_OFFSET("2"),
    RENDER_TREE_TOP_OFFSET("3"),
    RENDER_TREE_BOTTOM_OFFSET("4"),
    RENDER_TREE_CONTENT_BOX_WIDTH("5"),
    RENDER_TREE_CONTENT_BOX_HEIGHT("6"),
    RENDER_TREE_OVERALL_BOX_WIDTH("7"),
    RENDER_TREE_OVERALL_BOX_HEIGHT("8");

    private final String m_value;

    RenderTreeProperty(String value) {
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }
}
