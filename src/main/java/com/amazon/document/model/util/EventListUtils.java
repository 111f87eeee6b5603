/*
 * Static helpers over lists of text spans: one orders a list in place by offset and then by
 * length, and the other compares two span lists position by position by kind, offset, length,
 * content or subtype.
 */
package com.amazon.document.model.util;

import com.amazon.book.model.NonTextSpan;
import com.amazon.book.model.TextContentSpan;
import com.amazon.book.model.TextSpan;

import java.util.Collections;
import java.util.List;

public final class EventListUtils
{
    private EventListUtils()
    {
    }

    public static void sort(List<TextSpan> aSpanList)
    {
        // Bubble sort that swaps neighbours in place, so the list must support set; each pass
        // moves the largest remaining span to the end, and the running time is quadratic. Example:
        // (offset 5, length 3), (2, 4), (5, 1) ends as (2, 4), (5, 1), (5, 3).
        for (int i = aSpanList.size(); i > 0; i--)
        {
            for (int j = 1; j < i; j++)
            {
                if (aSpanList.get(j).getOffset() < aSpanList.get(j - 1).getOffset())
                {
                    java.util.Collections.swap(aSpanList, j, j - 1);
                }
                else if (aSpanList.get(j).getOffset() == aSpanList.get(j - 1).getOffset())
                {
                    // Equal offsets are ordered by length, shorter first; a pair with equal offset
                    // and equal length stays as it is.
                    if (aSpanList.get(j).getLength() < aSpanList.get(j - 1).getLength())
                    {
                        java.util.Collections.swap(aSpanList, j, j - 1);
                    }
                }
            }
        }
    }

    public static boolean isEquivalent(List<TextSpan> list1, List<TextSpan> list2)
    {
        // Order matters: the same spans in a different order are not equivalent.
        if (list1.size() != list2.size())
        {
            return false;
        }
        for (int x = 0; x < list1.size(); x++)
        {
            TextSpan a = list1.get(x);
            TextSpan b = list2.get(x);

            if (a instanceof TextContentSpan && !(b instanceof TextContentSpan))
            {
                return false;
            }
            if (a instanceof NonTextSpan && !(b instanceof NonTextSpan))
            {
                return false;
            }
            if (a instanceof TextContentSpan)
            {
                if (a.getOffset() != b.getOffset())
                {
                    return false;
                }
                if (a.getLength() != b.getLength())
                {
                    return false;
                }

                if (!((TextContentSpan) a).getContent().equals(((TextContentSpan) b).getContent()))
                {
                    return false;
                }
            }

            // Non-text spans are compared by offset and subtype only; their lengths are not
            // checked.
            if (a instanceof NonTextSpan)
            {
                if (a.getOffset() != b.getOffset())
                {
                    return false;
                }
                if (!((NonTextSpan) a).getSubtype().equals(((NonTextSpan) b).getSubtype()))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
