/*
 * An empty extension of TextHolder that only distinguishes another text container type.
 */
package com.amazon.B.d.e.elements;

public interface TextSpanContainer extends TextHolder {
}
