/*
 * Declares no members of its own and simply tags a subtype of Container2.
 */
package com.amazon.B.d.e.elements;

public interface ButtonContainer extends Container2 {
}
