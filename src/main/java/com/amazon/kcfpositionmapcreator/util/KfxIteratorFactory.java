package com.amazon.kcfpositionmapcreator.util;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.IndexedValueApi;
import com.amazon.kaf.kfx.TextContainerApi;

import java.util.Iterator;

/**
 * Builds the iterator over the characters and embedded containers of a YJ text container.
 */
public final class KfxIteratorFactory {

    private KfxIteratorFactory() {
    }

    public static Iterator<IndexedValueApi> buildIterator(DocumentModel book, TextContainerApi textContainer)
            throws KafException {
        // The catalog's KafException reaches the caller as it is, not wrapped in a
        // PositionMapException as TextContainerUtils does.
        return book.getCatalog().getCharacterIterator(textContainer);
    }
}
