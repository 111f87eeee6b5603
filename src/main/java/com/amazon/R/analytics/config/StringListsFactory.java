/*
 * Builds StringLists, whose constructor is package-private.
 */
package com.amazon.R.analytics.config;

import java.util.HashMap;
import java.util.Map;

public class StringListsFactory {

    /**
     * One instance shared by all callers; its HashMap stays mutable.
     */
    public static final StringLists EMPTY = new StringLists(0, new HashMap());

    public static StringLists create(final int version, final Map map) {
        return new StringLists(version, map);
    }
}
