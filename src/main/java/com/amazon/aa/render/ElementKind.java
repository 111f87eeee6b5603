package com.amazon.aa.render;

/**
 * A rendition a page is rendered in: a named pairing of font size and screen width (pixel
 * strings such as "16px" and "800px") with the weight its result carries in a vote.
 */
public class ElementKind {
    private final String name;
    private final String fontSize;
    private final String width;
    private final int weight;

    public ElementKind(String aName, String aFontSize, String aWidth, int aWeight) {
        name = aName;
        fontSize = aFontSize;
        width = aWidth;
        weight = aWeight;
    }

    public String getName() {
        return name;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getWidth() {
        return width;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * How many characters of the font fit across the screen: the width divided by the font size.
     */
    public int getDepth() {
        // For example, width "800px" and font size "16px" give 50. Math.max keeps a "0px" font
        // size from dividing by zero.
        return pixels(width) / Math.max(1, pixels(fontSize));
    }

    private static int pixels(String aValue) {
        // Every "px" is removed and the rest must be a whole number. "12.5px" throws
        // NumberFormatException.
        return Integer.parseInt(aValue.replace("px", "").trim());
    }

    @Override
    public String toString() {
        return name;
    }
}
