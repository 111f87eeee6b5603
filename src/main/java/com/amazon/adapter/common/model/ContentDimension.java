package com.amazon.adapter.common.model;

/**
 * A width and height given as the start and end of a range, as viewports are.
 */
public interface ContentDimension {
    int getStart();

    int getEnd();
}
