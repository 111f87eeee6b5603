/*
 * Collects facts about one group of floats that FloatNormalizer reads to choose how a floated box
 * is sized: counts of text and image members, the widest WIDTH declared among the style sheets
 * passed in, and the greatest height raised.
 */
package com.amazon.yj.i.f.a.listindent;

import com.amazon.document.model.enums.PropertyKey;
import com.amazon.document.model.enums.UnitType;
import com.amazon.book.document.model.view.ViewSource;
import com.amazon.document.model.value.PropertyValue2;
import com.amazon.kfx.features.Pair;

public class FloatContext {
    private int textCount;
    private int imageCount = 0;
    private Pair<Double,UnitType> width;
    private int maxHeight;
    public FloatContext() {
        this.textCount = 0;
        this.width = Pair.of(0.00, UnitType.UNIT_PIXEL);
        this.maxHeight = 0;
    }
    public void incrementTextCount() {
        this.textCount++;
    }
    public void incrementImageCount() {
        this.imageCount++;
    }
    public Pair<Double,UnitType> getWidth() {
        return this.width;
    }
    /**
     * Keeps the largest WIDTH seen across calls, but only while all widths share one unit. A
     * missing sheet, a missing WIDTH or a unit change sets it to null, and once it is null no
     * later call restores it, since both updating branches need a non-null width. Because it
     * starts at 0 pixels, a first width of 20 pixels is kept, while a first width of 30 percent
     * resets it to null.
     */
    public void updateWidth(ViewSource styleSheet) {
        if ( styleSheet == null ) {
            this.width = null;
            return;
        }
        final PropertyValue2 widthProperty =  styleSheet.getDescriptor().getProperty(PropertyKey.WIDTH);
        if (widthProperty == null) {
            this.width = null;
            return;
        }
        final Pair<Double,UnitType> propertyValue = Pair.of(widthProperty.getMeasure().getAmount(), widthProperty.getMeasure().getUnit());
        if ( this.width != null && !propertyValue.getSecond().equals(this.width.getSecond())) {
            //units are different, we can't compare properly, reset to null
            this.width = null;
            return;
        }
        if ( this.width != null && propertyValue.getFirst()> this.width.getFirst() ) {
            this.width = propertyValue;
        }
    }
    public int getImageCount() {
        return this.imageCount;
    }

    public int getTextCount() {
        return this.textCount;
    }

    /**
     * Keeps the greatest value passed so far; smaller values are ignored.
     */
    public void raiseMaxHeight(int maxHeight) {
        if (this.maxHeight < maxHeight) {
            this.maxHeight = maxHeight;
        }
    }
    public int getMaxHeight() {
        return this.maxHeight;
    }
}
