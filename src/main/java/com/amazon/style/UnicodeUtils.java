/*
 * Scans text one char at a time for values in fixed ranges (C1 controls, Cyrillic, private use),
 * finds runs of three identical Cyrillic characters, checks for surrogate chars and counts leading
 * spaces. Each char is taken as its own code point, so a supplementary character is seen as two
 * surrogate values rather than one code point.
 */
package com.amazon.style;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class UnicodeUtils {

    public static Set<Integer> findCodePoints(final String text, final String category) {
        final Set<Integer> codePoints = new HashSet<>();
        // Null, empty or whitespace-only text returns an empty set.
        if (StringUtils.isBlank(text)) { return codePoints; }
        int codePoint;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // This yields the char's own value, so each half of a surrogate pair is tested
            // separately and neither falls in the C1 or Cyrillic ranges.
            codePoint = String.valueOf(ch).codePointAt(0);
            // The category is lowercased for every char; any name other than c1 or cyrillic
            // matches nothing and yields an empty set.
            switch (category.toLowerCase()) {
                case "c1": {
                    if (isC1Control(codePoint)) {
                        codePoints.add(codePoint);
                    }
                    break;
                }
                case "cyrillic": {
                    if (isCyrillic(codePoint)) {
                        codePoints.add(codePoint);
                    }
                    break;
                }
                default: {
                    // Do nothing.
                }
            }
        }
        return codePoints;
    }

    public static boolean containsTripleRun(final String text) {
        return indexOfTripleRun(text, 0) >= 0;
    }

    /**
     * Steps from beginIndex by run lengths and returns the start of the first run of three. For
     * "aддд", index 0 gives run 1, then index 1 gives run 3, so 1 is returned. Blank text returns
     * -1.
     */
    public static int indexOfTripleRun(final String text, final int beginIndex) {
        if (StringUtils.isBlank(text)) { return -1; }
        int i = beginIndex;
        int runLength;
        while (i < text.length()) {
            runLength = runLengthAt(text, i);
            switch (runLength) {
                case 3: return i;
                default: i += runLength;
            }
        }
        return -1;
    }

    private static int runLengthAt(final String text, final int beginIndex) {
        // With fewer than three chars left no triple can start here, so the walk steps by one;
        // this check also keeps the lookahead below in bounds.
        if ((beginIndex + 3) > text.length()) { return 1; }
        final int codePoint = String.valueOf(text.charAt(beginIndex)).codePointAt(0);
        if (!isCyrillic(codePoint)) { return 1; }
        int runLength = 1;
        final char ch = text.charAt(beginIndex);
        // Counts identical chars after the first, capped at 3, so a run of four or more still
        // reports 3.
        while (runLength < 3 && text.charAt(beginIndex + runLength) == ch) { runLength += 1; }
        return runLength;
    }

    /**
     * Every index is checked, so a surrogate at any position is found.
     */
    public static boolean hasSurrogate(final String text) {
        final int length = text.length();
        if (length == 1) { return false; }
        for (int i = 0; i < length; i++) {
            if (Character.isSurrogate(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isC1Control(int codePoint) {
        // 128 to 159 is the C1 control block, U+0080 to U+009F.
        return isInRange(codePoint, 128, 159);
    }

    public static boolean isCyrillic(int codePoint) {
        // 1024 to 1279 is the basic Cyrillic block, U+0400 to U+04FF.
        return isInRange(codePoint, 1024, 1279);
    }

    public static boolean isPrivateUse(int codePoint) {
        // 57344 to 63743 is the Basic Multilingual Plane private-use area, U+E000 to U+F8FF.
        return isInRange(codePoint, 57344, 63743);
    }

    private static boolean isInRange(final int codePoint, final int low, final int high) {
        // Both bounds are inclusive.
        return (codePoint >= low && codePoint <= high);
    }

    public static Set<Integer> findC1Codes(final String text) {
        return findCodePoints(text, "c1");
    }

    public static int countLeadingSpaces(final String text) {
        int count = 0;
        int codePoint;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            codePoint = String.valueOf(ch).codePointAt(0);
            if (codePoint == 160 || codePoint == 32) {
                count += 1;
            } else {
                return count;
            }
        }
        return count;
    }
}
