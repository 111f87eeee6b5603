/*
 * Stores the name given at construction alongside the id from ContentItemBase.
 */
package com.amazon.book.model;

import lombok.NonNull;

public abstract class NamedItemBase extends ContentItemBase implements NamedItem {

    private final String name;

    /**
     * Lombok makes a null name throw NullPointerException.
     */
    public NamedItemBase(@NonNull String aName) {
        name = aName;
    }

    @Override
    public String getName() {
        return name;
    }
}
