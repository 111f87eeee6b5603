/*
 * Each style property carries a snake_case key string, and getKeyName returns it unchanged.
 */
package com.amazon.yj.constants.enums;

public enum StyleProperty {
    
    LANGUAGE("language"),
    TEXT_COLOR("text_color"),
    LINE_HEIGHT("line_height"),
    FONT_SIZE("font_size"),
	MARGIN_TOP("margin_top"),
    MARGIN_BOTTOM("margin_bottom"),
    MARGIN_RIGHT("margin_right"),
    MARGIN_LEFT("margin_left"),
	PADDING_TOP("padding_top"),
    PADDING_BOTTOM("padding_bottom"),
    PADDING_RIGHT("padding_right"),
    PADDING_LEFT("padding_left"),
    FLOAT("float"),
    TEXT_INDENT("text_indent"),
    FONT_WEIGHT("font_weight"),
    FONT_STRETCH("font_stretch"),
    FONT_STYLE("font_style"),
    FONT_FAMILY("font_family"),
    RESOURCE_HEIGHT("resource_height"),
    RESOURCE_WIDTH("resource_width"),
    HEIGHT("height"),
    WIDTH("width"),
    ; 
    
    /**
     * This key is set once per constant, and its final field keeps it from changing.
     */
    private final String m_propKey;
    
    StyleProperty(String propKey) {
        this.m_propKey = propKey;
    }
    
    public String getKeyName() {
        return m_propKey;
    }

}
