package com.amazon.cover.type;

/**
 * The type of book cover.
 */
public enum CoverType {
    /**
     * Nothing in the cover code shown here sets or reads these values.
     */
    NONE, COVER_ONLY, COVER_FOLLOWED_BY_SOME_OTHER_CONTENT;
}
