package com.amazon.kcfpositionmapcreator.position;

import com.amazon.kcfpositionmapcreator.kfx.PositionEntry;

/**
 * One entry of a position map: the content found at an offset.
 */
public class PositionedItem {
    private final int offset;
    private final PositionEntry target;

    /**
     * Offset and target are fixed here and never change; neither is checked, so target may be
     * null.
     */
    public PositionedItem(int offset, PositionEntry target) {
        this.offset = offset;
        this.target = target;
    }

    public int getOffset() {
        return offset;
    }

    public PositionEntry getTarget() {
        return target;
    }
}
