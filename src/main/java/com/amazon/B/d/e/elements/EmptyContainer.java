/*
 * Adds nothing to Container2 and serves only as a distinct container type.
 */
package com.amazon.B.d.e.elements;

public interface EmptyContainer extends Container2 {
}
