/* Stand-in for sfntly (not served here): the four-letter SFNT table tags as ints. */
package com.google.typography.font.sfntly;

public final class Tag {

    public static final int cmap = intValue("cmap");
    public static final int CFF = intValue("CFF ");
    public static final int glyf = intValue("glyf");
    public static final int loca = intValue("loca");
    public static final int name = intValue("name");

    private Tag() {
    }

    public static int intValue(String tag) {
        return tag.charAt(0) << 24 | tag.charAt(1) << 16 | tag.charAt(2) << 8 | tag.charAt(3);
    }
}
