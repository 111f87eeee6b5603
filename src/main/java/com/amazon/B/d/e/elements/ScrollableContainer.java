/*
 * Joins text holding with storyline holding and reports whether the container scrolls.
 */
package com.amazon.B.d.e.elements;

public interface ScrollableContainer extends TextHolder, StoryLineHolder2 {
    boolean isScrollable();
}
