package com.amazon.document.model.enums;

/**
 * Identifies different types of resources
 */
public enum ResourceType {

    /**
     * resource type is style
     */
    STYLE,
    /**
     * resource type is style event
     */
    STYLE_EVENT,
    /**
     * resource type is external resource
     */
    EXTERNAL_RESOURCE,
    /**
     * resource type is a font
     */
    FONT_RESOURCE,
    /**
     * resource type is anchor
     */
    ANCHOR,
    /**
     * resource type is properties
     */
    PROPERTIES,
    /**
     * resource type is container
     */
    CONTAINER,
    /**
     * resource type is storyline
     */
    STORYLINE,
    /**
     * resource type is section
     */
    SECTION,
    /**
     * resource type is reading order
     */
    READING_ORDER,
    /**
     * resource type is page template
     */
    PAGE_TEMPLATE,
    /**
     * resource type is debug info
     */
    DEBUG_INFO,
    /**
     * resource type is book feature
     */
    BOOK_FEATURE,
    /**
     * no resource type reference
     */
    NONE
}
