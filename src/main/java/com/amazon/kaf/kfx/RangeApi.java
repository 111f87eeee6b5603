package com.amazon.kaf.kfx;

/**
 * A range of positions between a start and an end.
 */
public interface RangeApi {
}
