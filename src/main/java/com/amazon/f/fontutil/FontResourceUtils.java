/*
 * Static helpers that compare font descriptors by the text of their stretch, style and weight plus
 * their absolute path. sortFontResources orders lists by those same four fields. This lets
 * sameFontResources compare two lists pair by pair after sorting, while containsFontResource scans
 * a list with the single-descriptor check.
 */
package com.amazon.f.fontutil;

import com.amazon.content.resource.FontDescriptor;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class FontResourceUtils {
    private FontResourceUtils() {
    }

    /**
     * Two nulls count as equal and exactly one null as different; lists of unequal size differ
     * without any sorting.
     */
    public static boolean sameFontResources(List<FontDescriptor> aList, List<FontDescriptor> bList) {
        if (aList == null && bList == null) {
            return true;
        } else if (aList != null && bList != null) {
            if (aList.size() != bList.size()) {
                return false;
            } else {
                // Both lists are sorted in place, so the caller's lists are reordered; because the
                // sort keys are the fields sameFontResource checks, two lists holding the same
                // descriptors line up index by index.
                sortFontResources(aList);
                sortFontResources(bList);
                Iterator iteratorA = aList.iterator();

                for(Iterator iteratorB = bList.iterator(); iteratorA.hasNext(); ) {
                    FontDescriptor a = (FontDescriptor) iteratorA.next();
                    FontDescriptor b = (FontDescriptor) iteratorB.next();
                    if (!sameFontResource(a, b)) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Fields are compared through toString, so two values match when their text matches; the path
     * is compared last with equals.
     */
    public static boolean sameFontResource(FontDescriptor aFont, FontDescriptor bFont) {
        if (!aFont.getStretch().toString().equals(bFont.getStretch().toString())) {
            return false;
        } else if (!aFont.getStyle().toString().equals(bFont.getStyle().toString())) {
            return false;
        } else if (!aFont.getWeight().toString().equals(bFont.getWeight().toString())) {
            return false;
        } else {
            return aFont.getAbsolutePath().equals(bFont.getAbsolutePath());
        }
    }

    /**
     * Linear scan that stops at the first match; an empty list returns false.
     */
    public static boolean containsFontResource(List<FontDescriptor> fonts, FontDescriptor aFont) {
        Iterator iterator = fonts.iterator();

        FontDescriptor bFont;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            bFont = (FontDescriptor)iterator.next();
        } while(!sameFontResource(bFont, aFont));

        return true;
    }

    public static void sortFontResources(List<FontDescriptor> fonts) {
        Collections.sort(fonts, new Comparator() {
            public int compareFontResources(FontDescriptor aFont, FontDescriptor bFont) {
                // Comparisons are on strings, so the order is lexicographic by text; ties fall
                // through to style, then weight, then absolute path.
                int cmp = aFont.getStretch().toString().compareTo(bFont.getStretch().toString());
                if (cmp != 0) {
                    return cmp;
                } else {
                    cmp = aFont.getStyle().toString().compareTo(bFont.getStyle().toString());
                    if (cmp != 0) {
                        return cmp;
                    } else {
                        cmp = aFont.getWeight().toString().compareTo(bFont.getWeight().toString());
                        return cmp != 0 ? cmp : aFont.getAbsolutePath().compareTo(bFont.getAbsolutePath());
                    }
                }
            }

            @Override
            public int compare(Object a, Object b) {
                return this.compareFontResources((FontDescriptor)a, (FontDescriptor)b);
            }
        });
    }
}
