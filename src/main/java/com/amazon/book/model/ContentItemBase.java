/*
 * Gives every content item a random long id fixed at construction, a default type of NONE, and a
 * metadata object created on first request.
 */
package com.amazon.book.model;

import com.amazon.document.model.enums.ResourceType;
import com.amazon.document.model.value.AttributedText;
import com.amazon.document.model.value.AttributedTextImpl;

import java.util.Random;

public abstract class ContentItemBase implements ContentItem {

    /**
     * One generator is shared by all instances; an id can be any long value, negative ones
     * included.
     */
    private final static Random RANDOM = new Random();
    private final long id;
    private AttributedText annotations;

    public ContentItemBase() {
        synchronized (this) {
            id = RANDOM.nextLong();
        }
    }

    /**
     * Returns an id of this item.
     */
    @Override
    public long getId() {
        return id;
    }

    @Override
    public ResourceType getType() {
        // Subclasses override this: NamespacedFeatureImpl returns BOOK_FEATURE and
        // ReadingOrderImpl returns READING_ORDER.
        return ResourceType.NONE;
    }

    @Override
    public AttributedText getMetadata() {
        // Created lazily, so the first call allocates the object and later calls return that same
        // instance.
        if (annotations == null) {
            annotations = new AttributedTextImpl();
        }

        return annotations;
    }

}
