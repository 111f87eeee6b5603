package com.amazon.kcfpositionmapcreator.core;

import com.amazon.kcfpositionmapcreator.model.ContentType;

/**
 * The content kinds a MOBI part can hold: text, images, SVG, background images and page breaks.
 * Hidden and skipped content exist on the YJ side only.
 */
final class ContentTypeValidator {

    private ContentTypeValidator() {
    }

    static boolean isUnsupported(ContentType type) {
        // Comparing with the constant first gives false for a null type instead of throwing.
        return ContentType.DISPLAY_NONE.equals(type) || ContentType.SKIP.equals(type);
    }
}
