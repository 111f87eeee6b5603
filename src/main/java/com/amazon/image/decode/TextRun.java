/*
 * Declares a run of text with its start, end and anchor, its size, style flags and caret
 * positions, and copies with a changed style or caret.
 */
package com.amazon.image.decode;

public interface TextRun {

    int getStart();

    public int findIndex(char[] chars, int pos, int len) throws IllegalArgumentException;

    int getEnd();

    int getAnchor();

    int getWidth();

    int getHeight();

    String getText();

    boolean isBold();

    boolean isItalic();

    boolean isUnderlined();

    int[] getPositions();

    public TextRun withStyle(boolean bold, boolean italic, boolean underline);

    public TextRun withCaret(int caret);

}
