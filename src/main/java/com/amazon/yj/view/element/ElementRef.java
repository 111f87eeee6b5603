/*
 * Pairs an optional PositionedStyle wrapper with an index and a list of child view states. The
 * getters that read the wrapper fall back to fixed values when no wrapper was given.
 */
package com.amazon.yj.view.element;

import com.amazon.book.document.model.view.ViewState;
import com.amazon.document.model.value.PropertyValue2;

import java.util.List;

public class ElementRef {

    private final PositionedStyle wrapper;
    private final int index;
    private final List<ViewState> children;

    public ElementRef(final PositionedStyle wrapper, final int index, final List<ViewState> children) {
        this.wrapper = wrapper;
        this.index = index;
        this.children = children;
    }

    public int getIndex() {

        return index;
    }

    public int getOffset() {

        // With no wrapper this returns -1, so callers should check hasWrapper before treating the
        // result as a real offset.
        if (wrapper == null) {
            return -1;
        }
        return wrapper.getOffset();
    }

    public List<ViewState> getChildren() {

        return children;
    }

    public boolean hasWrapper() {

        if (wrapper == null) {
            return false;
        }
        return true;
    }

    public PropertyValue2 getElementType() {

        if (wrapper == null) {
            return null;
        }
        // Returns the PropertyValue2 that was passed as the second argument of the PositionedStyle
        // constructor, by way of StyleValue.getType.
        return wrapper.getInfo().getType();
    }
}
