/*
 * An empty interface that identifies one more kind of Container2.
 */
package com.amazon.B.d.e.elements;

public interface MarkerContainer extends Container2 {
}
