package com.amazon.adapter.epub2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A utility class to check language script. It checks whether given text uses only the allowed unicode blocks.
 * 
 */
public final class ScriptChecker {
    /**
     * Only these blocks are allowed; other Latin blocks such as Latin Extended-B, and the basic
     * Greek block, are rejected.
     */
    private static final Set<Character.UnicodeBlock> ALLOWED_BLOCKS = Collections
        .unmodifiableSet(new HashSet<Character.UnicodeBlock>() {
            {
                add(Character.UnicodeBlock.BASIC_LATIN);
                add(Character.UnicodeBlock.CYRILLIC);
                add(Character.UnicodeBlock.GREEK_EXTENDED);
                add(Character.UnicodeBlock.LATIN_1_SUPPLEMENT);
                add(Character.UnicodeBlock.LATIN_EXTENDED_A);
            }
        });

    private ScriptChecker() {

    }

    /**
     * Checks if all characters of the given text are in the allowed unicode blocks
     * 
     * @param text
     *            {@link String} given text
     * @return True if every character is in an allowed unicode block
     */
    public static boolean isLatinText(final String text) {
        int codePoint;
        // Steps one code point at a time, so a surrogate pair is checked as a single character; an
        // empty string returns true.
        for (int i = 0; i < text.length(); i += Character.charCount(codePoint)) {
            codePoint = Character.codePointAt(text, i);
            if (!isAllowedCodePoint(codePoint)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether an integer defines a character in allowed unicode blocks
     * 
     * @param codePoint
     *            {@link Integer} codePoint of the Charater
     * @return True if codePoint is a character in allowed unicode blocks
     */
    public static boolean isAllowedCodePoint(final int codePoint) {
        return ALLOWED_BLOCKS.contains(Character.UnicodeBlock.of(codePoint));
    }
}
