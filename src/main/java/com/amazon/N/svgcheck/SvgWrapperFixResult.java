package com.amazon.N.svgcheck;

/**
 * The SVG Wrapper fix result type.
 *
 */
public enum SvgWrapperFixResult {
    // SVG wrapper was fixed
    SVG_WRAPPER_FIX_DONE,

    // SVG wrapper fix was not needed
    SVG_WRAPPER_FIX_NOT_NEEDED,

    // SVG wrapper fix failed
    SVG_WRAPPER_FIX_FAILED
}
