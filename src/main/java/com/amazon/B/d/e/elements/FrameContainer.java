/*
 * An empty extension of Container2 that marks one more kind of container.
 */
package com.amazon.B.d.e.elements;

public interface FrameContainer extends Container2 {
}
