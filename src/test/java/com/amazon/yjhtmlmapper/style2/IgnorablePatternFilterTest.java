/*
 * Checks that the filter from MappingFilter.create accepts tag rows matching one of its patterns,
 * where null fields act as wildcards, and rejects rows that no pattern covers.
 */
package com.amazon.yjhtmlmapper.style2;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IgnorablePatternFilterTest
{
    @Test
    void unmappedStylesMatchingAShippedPatternAreIgnorable() throws Exception
    {
        final MappingFilter filter = MappingFilter.create();
        assertTrue(filter.matches(new TagRow(null, "class", "note", null)), "wildcards stand for any tag, value and unit");
        assertTrue(filter.matches(new TagRow("div", null, null, null)), "a tag with no style");
        assertTrue(filter.matches(new TagRow("p", "xmlns:epub", "x", null)), "namespace declarations");
        assertTrue(filter.matches(new TagRow("svg:rect", "x", "1", "px")), "prefixed tags");
        // A property that no pattern names is rejected, even when the tag is a wildcard.
        assertFalse(filter.matches(new TagRow(null, "foo-bar", "1", null)));
        assertFalse(filter.matches(new TagRow("p", null, null, null)), "p is no pattern of its own");
    }
}
