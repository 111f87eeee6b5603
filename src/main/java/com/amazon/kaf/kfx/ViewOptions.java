/*
 * Subtype of TextContainerApi that adds no members; Page.getOverlay returns it.
 */
package com.amazon.kaf.kfx;

public interface ViewOptions extends TextContainerApi {

}
