package com.amazon.archive.text;

/**
 * Maps a code to one or two chars.
 */
public class CharMapping {
    public int code;
    public char[] chars;

    /**
     * chars holds two chars here and one in the other constructor, so callers should check
     * chars.length.
     */
    public CharMapping(int ch, char word1, char word2) {
        chars = new char[2];
        chars[0] = word1;
        chars[1] = word2;
        code = ch;
    }

    public CharMapping(int ch, char word1) {
        chars = new char[1];
        chars[0] = word1;
        code = ch;
    }
}
