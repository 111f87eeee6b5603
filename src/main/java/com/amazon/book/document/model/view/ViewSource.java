package com.amazon.book.document.model.view;

import com.amazon.book.model.NamedItem;
import com.amazon.document.model.value.PropertyMap;

/**
 * Interface for a page specific descriptor.
 */
public interface ViewSource extends NamedItem {

    /**
     * Returns the descriptor.
     *
     * @return The descriptor.
     */
    PropertyMap getDescriptor ();

    default PropertyMap getProperties() {
        return getDescriptor();
    }
}
