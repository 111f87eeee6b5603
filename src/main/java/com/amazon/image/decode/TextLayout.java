/*
 * Declares access to a layout's lines, title, subtitle and selection, and the creation of styled
 * TextRuns.
 */
package com.amazon.image.decode;

public interface TextLayout {

    String[] getLines();

    String getTitle();

    TextRun createRun(String text, int allignment, boolean internationalizable, boolean antialias, boolean highlights_disabled);

    String getSubtitle();

    int getSelection();

}
