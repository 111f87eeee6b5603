/*
 * Mutable pair of an integer value, starting at 0, and a property map, starting as a new empty
 * PropertyMapImpl.
 */
package com.amazon.yj.view.style;

import com.amazon.document.model.value.PropertyMap;
import com.amazon.document.model.value.PropertyMapImpl;

public class StyleState {

    private int value = 0;
    PropertyMap style = new PropertyMapImpl();

    public void setValue(final int value) {

        this.value = value;

    }

    public int getValue() {

        return this.value;
    }

    public PropertyMap getStyle() {

        return style;
    }

    public void setStyle(final PropertyMap style) {

        // Replaces the map reference rather than copying its entries; the style field is also
        // visible to the rest of the package.
        this.style = style;
    }

}
