package com.amazon.adapter.html.style;

/**
 *         <p>
 *         Class HintConstants declare global constants for HTML content hints.
 *         </p>
 */
public class HintConstants {
    public static final String TAG_ATTRIBUTE = "tag";

    public static final String HINTS_ELEMENT = "yj_epub_adapter_hints";

    public static final String COVER_HINT = "yj_epub_adapter_cover_page_hint";

    public static final String HINTS_ATTRIBUTE = "hints";

    public static final String CHARACTER_TYPE = "CHARACTER";
}
