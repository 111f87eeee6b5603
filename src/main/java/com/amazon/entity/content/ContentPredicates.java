package com.amazon.entity.content;

/**
 * Tests on the content strings of an entity.
 */
public final class ContentPredicates {
    private ContentPredicates() {
    }

    /**
     * Whether the string is HTML markup (it starts with a tag once leading blanks are dropped),
     * as opposed to the name of a resource.
     */
    public static boolean isHtml(String content) {
        // Null gives false, and leading blanks are dropped, so "  <p>" counts as HTML.
        return content != null && content.trim().startsWith("<");
    }
}
