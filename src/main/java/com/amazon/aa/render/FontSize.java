package com.amazon.aa.render;

/**
 * FontSize represents font-size requirement for a golden rendering of an element.
 */
public enum FontSize {
    /**
     * The minimum font size.
     */
    LOW_FONT_SIZE("8px"),

    /**
     * A common font size.
     */
    NORMAL_FONT_SIZE("16px"),
    
    /**
     * A high font size.
     */
    HIGH_FONT_SIZE("32px"),
    
    /**
     * The absolute maximum font size.
     */
    VERY_HIGH_FONT_SIZE("64px");

    /**
     * The size includes its "px" suffix, for example "16px", and the sizes double at each step
     * from 8 to 64.
     */
    private String m_fontSize;
    
    
    
    /**
     * Creates a new FontSize.
     * @param fontSize the size for which the font is used
     */
    private FontSize(String fontSize) {
        m_fontSize = fontSize;
    }

    /**
     * Retrieves the size for which the font is used
     * @return the size for which the font is used, may not be null
     */
    public String getFontSize() {
        return m_fontSize;
    }

    @Override
    public String toString() {
        // toString returns the pixel string rather than the constant name, so the value can be
        // dropped straight into style text.
        return m_fontSize;
    }
}
