package com.amazon.adapter.common.model;

/**
 * Contains dimensions of a page as defined in book metadata.
 */
public class PageSize {

    /**
     * Page width.
     */
    private final Double width;

    /**
     * Page height.
     */
    private final Double height;

    /**
     * Constructs an object for the given page dimensions.
     *
     * @param width
     *              page width.
     * @param height
     *               page height.
     */
    public PageSize(Double width, Double height) {
        // Either dimension may be null when the metadata does not give it; no check is made here.
        this.width = width;
        this.height = height;
    }

    /**
     * Returns page width.
     *
     * @return page width, may be <code>null</code>.
     */
    public Double getWidth() {
        return width;
    }

    /**
     * Returns page height.
     *
     * @return page height, may be <code>null</code>.
     */
    public Double getHeight() {
        return height;
    }

}
