package com.amazon.yjhtmlmapper.mapping2;

/**
 * The element types handled by the mapper, each with a name and a display type.
 */
public enum ElementType2 {

    /** Some text present in the Container */
    TEXT_CONTAINER("text", "block"),

    /** Box container */
    BOX_CONTAINER("box", "block"),

    /** Image container */
    IMAGE_CONTAINER("image", "inline"),

    HORIZONTAL_RULE_CONTAINER("hr", "block"),

    LIST_CONTAINER("list", "block"),

    TABLE_CONTAINER("table", "block"),

    /** One dimensional style event */
    STYLE_EVENT_ONE_D("style_event_1d", "inline"),

    /** Two dimensional style event */
    STYLE_EVENT_TWO_D("style_event_2d", "inline"),

    /** Anchor element */
    ANCHOR("anchor", "inline");

    private String m_name;
    private String m_displayType;

    /**
     * Instantiates a new element type.
     *
     * @param elementName the element name
     * @param dspType     the display type
     */
    private ElementType2(String elementName, String dspType) {
        this.m_name = elementName;
        this.m_displayType = dspType;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return this.m_name;
    }

    public String getDisplayType() {
        return this.m_displayType;
    }

    /**
     * Finds the type whose name equals desc, ignoring case.
     *
     * @param desc the name to look up
     * @return the matching type
     * @throws IllegalArgumentException if no type has that name
     */
    public ElementType2 getValueOf(String desc) {
        for (ElementType2 elementType : ElementType2.values()) {
            // Linear scan over all constants, case-insensitive, so "TEXT" finds TEXT_CONTAINER; a
            // null desc never matches and ends in the exception.
            if (elementType.getName().equalsIgnoreCase(desc)) {
                return elementType;
            }
        }
        throw new IllegalArgumentException("Unknown value for YJElementType");
    }
}
