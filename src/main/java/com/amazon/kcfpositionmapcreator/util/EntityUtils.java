package com.amazon.kcfpositionmapcreator.util;

import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * The character rules both sides of a position map share: HTML entities in MOBI text, surrogate
 * pairs, and the characters that take no position.
 */
public final class EntityUtils {

    /** Longest entity name looked for, as in "&thetasym;". */
    private static final int MAX_NAME_LENGTH = 9;

    private EntityUtils() {
    }

    /**
     * The length of the entity ("&amp;", "&#160;", "&#xA0;") that starts at offset, or 1 when
     * none does.
     *
     * @throws PositionMapException with the given code when the entity is not one HTML knows
     */
    public static int entityLengthAt(String text, int offset, ErrorCode code) throws PositionMapException {
        // Names are tried from the shortest up and the first length followed by a semicolon wins;
        // "&amp;" fails at 1 and 2 and returns 5 at 3.
        for (int n = 1; n <= MAX_NAME_LENGTH; n++) {
            int length = isEntityAt(text, offset, n);
            // Only an entity closed by a semicolon is checked and counted; without one the
            // ampersand counts as a single character.
            if (length == n + 2) {
                String entity = text.substring(offset, offset + length);
                // unescapeHtml4 leaves an unknown entity as it is, so unchanged text means HTML
                // does not know it.
                if (StringEscapeUtils.unescapeHtml4(entity).equals(entity)) {
                    throw new PositionMapException(code, "Unknown entity " + entity + " at " + offset);
                }
                return length;
            }
        }
        return 1;
    }

    /**
     * Whether an entity whose name has the given length starts at offset: its length, counting
     * the ampersand and the closing semicolon when there is one, or 1 when it does not.
     */
    public static int isEntityAt(String text, int offset, int nameLength) {
        int end = offset + nameLength;
        // The last character of the name must lie inside the text.
        if (offset >= text.length() || text.charAt(offset) != '&' || end >= text.length()) {
            return 1;
        }
        for (int i = offset + 1; i <= end; i++) {
            char c = text.charAt(i);
            // A '#' is allowed only right after the ampersand, as in "&#160;"; "&#xA0;" passes
            // because x is a letter.
            if (!Character.isLetterOrDigit(c) && !(c == '#' && i == offset + 1)) {
                return 1;
            }
        }
        return (end + 1 < text.length() && text.charAt(end + 1) == ';') ? nameLength + 2 : nameLength + 1;
    }

    /**
     * Replaces the HTML entities of the text by the characters they stand for.
     *
     * @throws PositionMapException when the text is a single entity that HTML does not know
     */
    public static String decodeHtmlEntity(String text) throws PositionMapException {
        if (text == null) {
            return null;
        }
        String decoded = StringEscapeUtils.unescapeHtml4(text);
        // Only text that is one whole entity-shaped string, longer than "&;", is rejected; other
        // unknown entities stay in the result as written.
        if (decoded.equals(text) && text.startsWith("&") && text.endsWith(";") && text.length() > 2) {
            throw new PositionMapException(ErrorCode.UNSUPPORTED_ENCODING, "Unknown entity " + text);
        }
        return decoded;
    }

    /**
     * Whether a surrogate pair starts at offset.
     *
     * @throws PositionMapException with the given code at a surrogate that has no partner
     */
    public static boolean isSurrogatePairAt(String text, int offset, ErrorCode code) throws PositionMapException {
        char c = text.charAt(offset);
        // Precondition: offset is inside the text. A high surrogate at the very end has no partner
        // and so throws.
        if (Character.isHighSurrogate(c) && offset + 1 < text.length()
                && Character.isLowSurrogate(text.charAt(offset + 1))) {
            return true;
        }
        if (Character.isSurrogate(c)) {
            throw new PositionMapException(code, "Unpaired surrogate at " + offset);
        }
        return false;
    }

    /**
     * Whether the text is empty or holds only spaces and characters that take no position.
     */
    public static boolean isBlankOrIgnorable(String text) {
        if (text == null) {
            return true;
        }
        // Walks by code point so a supplementary character is judged whole, not by its two halves.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!Character.isWhitespace(cp) && !Character.isSpaceChar(cp) && !isControl(cp)) {
                return false;
            }
            i += Character.charCount(cp);
        }
        return true;
    }

    /**
     * Whether the code point is a control or formatting character, such as a zero-width joiner.
     */
    public static boolean isControl(int codePoint) {
        return Character.isISOControl(codePoint) || Character.getType(codePoint) == Character.FORMAT;
    }
}
