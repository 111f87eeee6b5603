/*
 * Declares nothing beyond ResourceHolder and only tags another subtype of it.
 */
package com.amazon.B.d.e.elements;

public interface ResourceGroupContainer extends ResourceHolder {
}
