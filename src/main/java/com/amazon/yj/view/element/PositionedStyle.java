/*
 * Holds a property key and value, wrapped in a new StyleValue, together with an integer offset.
 */
package com.amazon.yj.view.element;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.value.PropertyValue2;

public class PositionedStyle {

    private final StyleValue info;
    private final int offset;

    public PositionedStyle(final PropertyKey property, final PropertyValue2 value, final int offset) {
        // The key becomes StyleValue's first argument, which its getProperty returns.
        this.info = new StyleValue(property, value);
        this.offset = offset;
    }

    public StyleValue getInfo() {

        return info;
    }

    public int getOffset() {

        return offset;
    }
}
