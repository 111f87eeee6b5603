/*
 * Bound shapes and their integer codes; getBound maps a code to its constant and returns
 * RECTANGLE, never null, for any code not listed.
 */
package com.amazon.adapter.actionLog.jni.type;

public enum BoundType {
    RECTANGLE(0);

    private int mValue;

    private BoundType(int value) {
        mValue = value;
    }

    public static BoundType getBound(int value) {
        for (BoundType bt : BoundType.values()) {
            if (value == bt.mValue) {
                return bt;
            }
        }
        return BoundType.RECTANGLE;
    }

}
