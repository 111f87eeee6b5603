/*
 * Reads the text container of a YJ page in two ways: one turns a KafException into a
 * PositionMapException, and the other gives a yes or no answer and treats any failure as no text.
 */
package com.amazon.kcfpositionmapcreator.util;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.Page;
import com.amazon.kaf.kfx.TextContainerApi;
import com.amazon.kcfpositionmapcreator.errors.ErrorCode;
import com.amazon.kcfpositionmapcreator.errors.PositionMapException;

/**
 * Access to the text of a YJ container.
 */
public final class TextContainerUtils {

    private TextContainerUtils() {
    }

    public static TextContainerApi getTextContainer(Page container) throws PositionMapException {
        try {
            return container.getTextContainer();
        } catch (KafException e) {
            // The KafException is kept as the cause.
            throw new PositionMapException(ErrorCode.SDK_CONTAINER_ERROR, "Cannot read the text of a container", e);
        }
    }

    /**
     * Whether the container holds text, that is, at least one paragraph.
     */
    public static boolean hasTextItems(Page container) {
        try {
            TextContainerApi text = container.getTextContainer();
            // A null text container and an empty paragraph list both count as no text.
            return text != null && !text.getParagraphElements().isEmpty();
        } catch (KafException e) {
            return false;
        }
    }
}
