/*
 * Has no members of its own and only tags a subtype of Container2.
 */
package com.amazon.B.d.e.elements;

public interface ListContainer extends Container2 {
}
