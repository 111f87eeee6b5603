/*
 * Declares nothing beyond TextHolder and marks one more text-holding type.
 */
package com.amazon.B.d.e.elements;

public interface TextGroupContainer extends TextHolder {
}
