package com.amazon.book.model;

import com.amazon.document.model.enums.ResourceType;
import com.amazon.document.model.value.AttributedText;

/**
 * Base view of every book model item: an id, a resource type and attached metadata.
 */
public interface ContentItem {

    long getId();

    ResourceType getType();

    /**
     * Returns a metadata associated with the item
     */
    AttributedText getMetadata();

}
