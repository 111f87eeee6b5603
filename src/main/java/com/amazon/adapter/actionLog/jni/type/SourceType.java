/*
 * Source kinds with codes 0 and 1; getSource streams the constants and returns the first whose
 * code matches, or null for an unknown code.
 */
package com.amazon.adapter.actionLog.jni.type;

import java.util.Arrays;

public enum SourceType {
    AMZN_SRC_ID(0), COVER_IMAGE(1);

    private int mValue;

    private SourceType(int value) {
        mValue = value;
    }

    public static SourceType getSource(int value) {
        return Arrays
                .stream(SourceType.values())
                .filter(x -> (x).mValue == value)
                .findFirst()
                .orElse(null);
    }

    public int getValue() {
        return mValue;
    }
}
