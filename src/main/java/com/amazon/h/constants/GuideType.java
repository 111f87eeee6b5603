/*
 * Pairs each guide entry kind with the lowercase string that getValue returns, for example TOC
 * with "toc".
 */
package com.amazon.h.constants;

public enum GuideType {
    SRL("text"),
    COVER("cover"),
    TOC("toc");

    private String mValue;

    public String getValue() {
        return mValue;
    }

    GuideType(String mValue) {
        this.mValue = mValue;
    }
}
