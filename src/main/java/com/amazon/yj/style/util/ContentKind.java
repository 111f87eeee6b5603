package com.amazon.yj.style.util;

/**
 * parse and toString match kinds on name(), so renaming a constant breaks previously written class
 * names.
 */
public enum ContentKind {
    /**
     * Denotes the style corresponds to a paragraph, i.e. this style is the
     * combined view style for all elements in the paragraph.
     */
    PARA,

    /**
     * Denotes the style corresponds to a single character/symbol that is present in
     * the content.
     */
    CHAR,

    /**
     * Denotes the style corresponds to an element that is neither a paragraph nor
     * a character/symbol, or a style that could not be resolved.
     */
    UNKNOWN
}
