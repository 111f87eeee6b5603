/*
 * Associates a container with integer start and end bounds, stored unchecked; no order between
 * start and end is enforced.
 */
package com.amazon.yj.view.style;

import com.amazon.B.d.e.elements.Container2;

public class ContainerRange {

    private final Container2 container;
    private final int start;
    private final int end;

    /**
     * Zero, offered as a starting bound for callers; nothing in this class reads it.
     */
    public static final int DEFAULT_START = 0;

    public ContainerRange(final Container2 container, final int start, final int end) {
        this.container = container;
        this.start = start;
        this.end = end;
    }

    public int getStart() {

        return start;
    }

    public int getEnd() {

        return end;
    }

    public Container2 getContainer() {

        return container;
    }
}
