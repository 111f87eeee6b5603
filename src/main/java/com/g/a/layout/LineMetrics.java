/*
 * Per-line metrics taken from a Resource, plus the hyphenation flag and hanging indent given by
 * the caller.
 */
package com.g.a.layout;

class LineMetrics {

    private int ascent = -1;
    private int descent = -1;

    private final Resource source;

    private boolean hyphenated = false;

    private int indent = 0;

    private int alignment = 0;

    /**
     * Ascent comes from the source's left value and descent from its top value; style 4 maps to
     * alignment 2, style 2 to 1, and anything else to 0. A null source leaves ascent and descent
     * at -1.
     */
    LineMetrics( Resource source, boolean hyphenated, int hangingIndent ) {
        if ( source != null ) {
            ascent = source.getLeft();
            descent = source.getTop();
            if ( source.getStyle() == 4 ) {
                alignment = 2;
            } else if ( source.getStyle() == 2 ) {
                alignment = 1;
            }
        }

        this.source = source;
        this.hyphenated = hyphenated;
        this.indent = hangingIndent;
    }

    int getAscent() {
        return ascent;
    }

    int getDescent() {
        return descent;
    }

    public boolean isHyphenated() {
        return hyphenated;
    }

    public int getIndent() {
        return indent;
    }

    public int getAlignment() {
        return alignment;
    }

    Resource getSource() {
        return source;
    }

}
