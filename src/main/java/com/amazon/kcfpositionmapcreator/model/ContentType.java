package com.amazon.kcfpositionmapcreator.model;

/**
 * Enum that represents type of YJ content.
 */
public enum ContentType {
    TEXT,
    IMAGE,
    SVG,
    BACKGROUND_IMAGE,
    DISPLAY_NONE,
    PAGEBREAK,
    /**
     * Values are matched by name across the generators, so renaming one changes how that content
     * is classified.
     */
    SKIP;
}
