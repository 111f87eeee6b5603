package com.amazon.document.model.enums;

/**
 * Denotes zooming direction
 *
 */
public enum ZoomDirection {
    /**
     * The two directions are the only values; code switching on them has no default case to cover.
     */
    ZOOM_IN,
    ZOOM_OUT
}
