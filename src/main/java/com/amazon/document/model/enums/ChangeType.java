package com.amazon.document.model.enums;

/**
 * Represents resource changes for an update.
 * <p>The following change types are supported:
 *  - {@link #ORIGINAL}: resource is unchanged.
 *  - {@link #ADDED}: resource is new.
 *  - {@link #REMOVED}: resource is deleted.
 */
public enum ChangeType {
    /**
     * Unchanged resources are marked ORIGINAL rather than having no change type.
     */
    ORIGINAL,
    ADDED,
    REMOVED
}
