package com.amazon.yjhtmlmapper.style2;

import java.io.IOException;

/**
 * Should implement a method that returns true/false for
 * a given instance of a TagRow
 *
 */
public abstract class MappingFilter {
    /**
     * 
     * @return An instance of a MappingFilter
     * @throws IOException
     */
    public static MappingFilter create() throws IOException {
        // Every call returns a new IgnorablePatternFilter.
        return new IgnorablePatternFilter();
    }

    /**
    * @param tagRow is a row to be evaluated
    * @return true if the given tagRow is to be included, false otherwise
    */
    public abstract boolean matches(TagRow tagRow);
}
