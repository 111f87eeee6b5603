/*
 * Mutable description of a region on a PDF page: a bound type plus top, left, bottom and right
 * coordinates as doubles. The int type code given to the constructor goes through
 * BoundType.getBound, so an unknown code becomes RECTANGLE. Equality compares the type and all
 * four coordinates, and the hash covers the same five fields.
 */
package com.amazon.adapter.actionLog.jni.type;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class BoundInfo {

    private BoundType mType;

    private double mTop;

    private double mLeft;

    private double mBottom;

    private double mRight;

    public BoundInfo(int mType, double top, double left, double bottom, double right) {
        // getBound never returns null; any code other than 0 still yields RECTANGLE.
        this.mType = BoundType.getBound(mType);
        this.mTop = top;
        this.mLeft = left;
        this.mBottom = bottom;
        this.mRight = right;
    }

    public BoundType getType() {
        return mType;
    }

    public void setType(BoundType mType) {
        this.mType = mType;
    }

    public double getTop() {
        return mTop;
    }

    public void setTop(double mTop) {
        this.mTop = mTop;
    }

    public double getLeft() {
        return mLeft;
    }

    public void setLeft(double mLeft) {
        this.mLeft = mLeft;
    }

    public double getBottom() {
        return mBottom;
    }

    public void setBottom(double mBottom) {
        this.mBottom = mBottom;
    }

    public double getRight() {
        return mRight;
    }

    public void setRight(double mRight) {
        this.mRight = mRight;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BoundInfo)) {
            return false;
        }
        BoundInfo boundInfo = (BoundInfo) obj;
        // Coordinates are compared with exact ==, with no tolerance.
        return (this.getType() == boundInfo.getType() && this.getBottom() == boundInfo.getBottom()
                && this.getLeft() == boundInfo.getLeft() && this.getRight() == boundInfo.getRight()
                && this.getTop() == boundInfo.getTop());
    }

    @Override
    public int hashCode() {
        // The append order differs from the order in equals, which does not matter because both
        // cover the same five fields.
        return new HashCodeBuilder(17, 37)
                .append(mType)
                .append(mTop)
                .append(mBottom)
                .append(mLeft)
                .append(mRight)
                .toHashCode();
    }
}
