package com.amazon.yj.transform.units.normalize.model;

/**
 * The inline and block size that an image is normalized to.
 */
public class NormalizedSize {
    private final double inlineSize;
    private final double blockSize;

    public NormalizedSize(double inlineSize, double blockSize) {
        this.inlineSize = inlineSize;
        this.blockSize = blockSize;
    }

    public double getInlineSize() {
        return inlineSize;
    }

    public double getBlockSize() {
        return blockSize;
    }
}
