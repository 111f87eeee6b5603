/*
 * Holds a writing mode and page progression, horizontal and lr by default; the constants match the
 * two halves of a mode such as "vertical-rl", and BookMetadataReader only ever sets vertical or
 * rl.
 */
package com.amazon.epub.zip;

public class WritingDirection {
    public static String HORIZONTAL = "horizontal";
    public static String VERTICAL = "vertical";
    public static String RL = "rl";
    public static String LR = "lr";

    private String writingMode = HORIZONTAL;
    private String pageProgression = LR;

    public void setWritingMode(String writingMode) {
        this.writingMode = writingMode;
    }

    public void setPageProgression(String pageProgression) {
        this.pageProgression = pageProgression;
    }

    public String getWritingMode() {
        return writingMode;
    }

    public String getPageProgression() {
        return pageProgression;
    }
}
