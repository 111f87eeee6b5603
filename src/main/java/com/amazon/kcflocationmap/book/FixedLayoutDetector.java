/*
 * Reads the integer stored under the fixed-layout key inside the book's capability metadata and
 * reports a fixed layout when that integer is 1 or 3. A missing entry gives false, and an entry
 * that is not an integer is an error.
 */
package com.amazon.kcflocationmap.book;

import com.amazon.kaf.error.KafException;
import com.amazon.kaf.kfx.DocumentModel;
import com.amazon.kaf.kfx.PropertyValueApi;
import com.amazon.kcflocationmap.exception.LocationMapException;

import org.apache.commons.lang3.Validate;

/**
 * Detects whether a book uses a fixed layout, based on its
 * "kindle_capability_metadata".
 */
public class FixedLayoutDetector
{
    private static final String FIXED_LAYOUT_KEY = "yj_fixed_layout";
    private static final String CAPABILITY_METADATA_KEY = "kindle_capability_metadata";

    public static boolean isFixedLayout(final DocumentModel book)throws LocationMapException, KafException
    {
        boolean isFixedLayout = false;
        Validate.notNull(book, "SDK instance cannot be null");
        // The key string is turned into its symbol id, and the child is then looked up by that id
        // under the capability metadata entry.
        final long metadataSymbolId = book.getBackup().getSymbol(FIXED_LAYOUT_KEY);
        final PropertyValueApi capabilitiesPropValue = book.getChildOf(CAPABILITY_METADATA_KEY, metadataSymbolId);
        long categorizedValue;
        // With no entry for the key, the method answers false rather than failing.
        if (capabilitiesPropValue == null)
        {
            return isFixedLayout;
        }

        // check that the categorized value of "kindle_capability_metadata" is an integer
        switch (capabilitiesPropValue.getType())
        {
            case kInt:
                categorizedValue = capabilitiesPropValue.getLongValue();
                break;
            // Any non-integer value type throws instead of defaulting to false, so a malformed
            // entry stops processing.
            default:
                throw new LocationMapException("Categorized metadata \"" + CAPABILITY_METADATA_KEY
                        + "\" has unsupported categorized-value type: " + capabilitiesPropValue.getType() + " for key \"" + FIXED_LAYOUT_KEY + "\"");
        }

        // For example, a stored 3 gives true, while 0 or 2 gives false.
        if (categorizedValue == 1 || categorizedValue == 3)
        {
            isFixedLayout = true;
        }
        return isFixedLayout;
    }

}
