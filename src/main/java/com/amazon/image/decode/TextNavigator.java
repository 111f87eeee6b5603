package com.amazon.image.decode;

import com.app.core.log.Logger2;

/**
 * Utility class for caret navigation
 */
public class TextNavigator {

    private TextNavigator() {
    }

    /**
     * Gets the nearest forward/backward position.
     * 
     * @param span - text span to be searched for
     * @param offset - nearest position
     * @param direction - true to go forward, false to go backward
     * @return new caret position
     */
    public static int stepPosition(TextRun span, int offset, boolean direction) {
        // Positions must be ascending for lowerBound to be meaningful.
        int[] v = span.getPositions();
        Logger2.logIf(Logger2.LEVEL_ERROR, v.length == 0, "but why ??");
        if (v.length == 0) {
            return span.getAnchor();
        }
        // Example: positions {0,4,9} with offset 5 give lowerBound 2. Forward clamps to 9 and
        // backward gives 4.
        int p = lowerBound(v, offset);
        p = direction ? (p + 1) : (p - 1);
        if (p < 0) {
            p = 0;
        }
        if (p >= v.length) {
            p = v.length - 1;
        }
        return v[p];
    }

    /**
     * Moves caret forward/backward
     * 
     * @param direction - step, relative to 3
     * @param span - text span
     * @param offset - nearest position
     * @return the span with the caret at the new position, or the same span if it has no positions
     */
    public static TextRun moveCaret(int direction, TextRun span, int offset) {
        int[] v = span.getPositions();
        Logger2.logIf(Logger2.LEVEL_ERROR, v.length == 0, "but why ??");
        if (v.length == 0) {
            return span;
        }
        int p = lowerBound(v, offset);
        // Direction 3 keeps the caret at lowerBound, 4 moves one forward and 2 one back. Larger
        // steps clamp at either end.
        p += (direction - 3);
        if (p < 0) {
            p = 0;
        }
        if (p >= v.length) {
            p = v.length - 1;
        }
        return span.withCaret(v[p]);
    }

    /**
     * Linear scan; returns list.length when every entry is below value.
     */
    static int lowerBound(int[] list, int value) {
        int p = 0;
        while (p < list.length && list[p] < value) {
            p++;
        }
        return p;
    }

    /**
     * Navigates to next line, wrapping to the first one
     * 
     * @param span - current text span
     * @param sct - layout providing the lines
     * @return the line after the span's text
     */
    public static String nextLine(TextRun span, TextLayout sct) {
        String[] lines = sct.getLines();
        Logger2.logIf(Logger2.LEVEL_ERROR, lines.length == 0, "but why ??");
        if (lines.length == 0) {
            return span.getText();
        }
        String s = span.getText();
        // Text that matches no line gives lines.length, so p wraps to the first line.
        int p = indexOfLine(lines, s);
        p++;
        if (p >= lines.length) {
            p = 0;
        }
        return lines[p];
    }

    static int indexOfLine(String[] lines, String s) {
        int p = 0;
        // Ignores leading and trailing whitespace; with duplicate lines the first match wins.
        while (p < lines.length && !lines[p].trim().equals(s.trim())) {
            p++;
        }
        return p;
    }
    // ------------------------------- End of TextNavigator class ------------------------------------
}
