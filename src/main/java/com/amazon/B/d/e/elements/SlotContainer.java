/*
 * Adds no members and exists only as a separate Container2 subtype.
 */
package com.amazon.B.d.e.elements;

public interface SlotContainer extends Container2 {
}
