/*
 * Declares no members and narrows LayoutContainer to one further subtype.
 */
package com.amazon.B.d.e.elements;

public interface LayoutAwareContainer extends LayoutContainer {
}
