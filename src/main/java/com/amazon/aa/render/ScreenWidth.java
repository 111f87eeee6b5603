package com.amazon.aa.render;

/**
 * ScreenWidth represents the width dimensions of the display for which to target a predicted
 * golden rendered image.
 */
public enum ScreenWidth {
    /**
     * The width of an e-ink display (e.g. Kindle Paperwhite or Cloud Reader).
     */
    EINK("800px"),

    /**
     * The width of an iPad display.
     */
    IPAD("1560px"),
    
    /**
     * The width of an LCD tablet display (e.g. Kindle Fire HD)
     */
    TABLET("1200px"),

    /**
     * This option may be used for various reasons. For example:<ul>
     * <li>A common target for all devices</li>
     * <li>Display size used for context analysis</li></ul>
     */
    IDEAL("512px");

    /**
     * The width is a CSS-style string carrying its "px" suffix, not a number, so callers must
     * parse it before doing arithmetic.
     */
    private String m_width;

    /**
     * Creates a new ScreenWidth.
     * @param width the width dimensions of the display for which to target a predicted
     * golden rendered image.
     */
    private ScreenWidth(String width) {
        m_width = width;
    }

    /**
     * Retrieves the width.
     * @return the width, may not be null
     */
    public String getWidth() {
        return m_width;
    }

    @Override
    public String toString() {
        // toString returns the raw width, for example "800px", so the constant can be concatenated
        // straight into style text.
        return m_width;
    }

}
