/*
 * Looks up a lowercase name for a resource category in a fixed, unmodifiable map; only MISC is
 * mapped, so any other category, or null, yields null.
 */
package com.amazon.h.constants;

import com.amazon.document.model.enums.ResourceCategory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps resource categories to their category names.
 */
public class CategoryNames {

    private static final Map<ResourceCategory, String> CATEGORY_NAMES = Collections
            .unmodifiableMap(new HashMap<ResourceCategory, String>() {
                {
                    put(ResourceCategory.MISC, "misc");
                }
            });

    public static String getCategoryName(ResourceCategory category) {
        return CATEGORY_NAMES.get(category);
    }
}
