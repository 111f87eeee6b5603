/*
 * Feature kinds with integer codes 0 and 1; getFeature maps a code back to its constant and
 * returns null for any other code.
 */
package com.amazon.adapter.actionLog.jni.type;

public enum FeatureType {
    IMAGE_LAYOUT(0), IMAGE_SOURCE(1);

    private int mValue;

    private FeatureType(int value) {
        mValue = value;
    }

    public static FeatureType getFeature(int value) {
        for (FeatureType ft : FeatureType.values()) {
            if (value == ft.mValue) {
                return ft;
            }
        }
        return null;
    }

    public int getValue() {
        return mValue;
    }
}
