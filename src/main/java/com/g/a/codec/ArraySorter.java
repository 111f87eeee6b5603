/*
 * Sorts arrays stably with a top-down merge sort, ordering elements by Orderable.compareTo2 or by
 * a Comparator2, and converts between char and byte arrays using each element's low eight bits.
 * Ranges shorter than seven elements are insertion-sorted instead of split. Each public sort
 * copies the input into a scratch array and merges the result back into the caller's array,
 * swapping the two arrays' roles at each level of recursion.
 */
package com.g.a.codec;

import java.lang.System;

public class ArraySorter
{

    /**
     * Ranges of length 0 to 6 are insertion-sorted in place rather than split further.
     */
    private static final int insertionThreshold = 7;

    public ArraySorter()
    {
    }

    public static void sort(Orderable items[])
    {
        // The scratch copy starts with the same contents as items, so either array can act as the
        // source at the first level, and the sorted result ends up in items itself.
        Orderable copy[] = new Orderable[items.length];
        System.arraycopy(items, 0, copy, 0, items.length);
        mergeSort(copy, items, 0, items.length, 0);
    }

    public static void sort(Object items[], Comparator2 comparator)
    {
        Object copy[] = new Object[items.length];
        System.arraycopy(items, 0, copy, 0, items.length);
        mergeSort(copy, items, 0, items.length, 0, comparator);
    }

    private static void swap(Object items[], int i, int j)
    {
        Object obj = items[i];
        items[i] = items[j];
        items[j] = obj;
    }

    /**
     * Leaves dest[low, high) sorted by recursing with the arrays swapped to sort both halves into
     * src, then merging them back into dest. On ties the left element is taken first, which keeps
     * equal items in input order.
     */
    private static void mergeSort(Orderable src[], Orderable dest[], int low, int high, int off)
    {
        int length = high - low;
        if(length < insertionThreshold)
        {
            for(int i = low; i < high; i++)
            {
                for(int j = i; j > low && dest[j - 1].compareTo2(dest[j]) > 0; j--)
                    swap(dest, j, j - 1);

            }

            return;
        }
        int destLow = low;
        int destHigh = high;
        low += off;
        high += off;
        // Addition binds tighter than the shift, so this computes (low + high) / 2; for example, 0
        // and 10 give 5.
        int mid = low + high >> 1;
        mergeSort(dest, src, low, mid, -off);
        mergeSort(dest, src, mid, high, -off);
        // If the two halves are already in order, one copy replaces the merge.
        if(src[mid - 1].compareTo2(src[mid]) <= 0)
        {
            System.arraycopy(src, low, dest, destLow, length);
            return;
        }
        int p = low;
        int q = mid;
        for(int i = destLow; i < destHigh; i++)
            if(q < high && (p >= mid || src[p].compareTo2(src[q]) > 0))
                dest[i] = src[q++];
            else
                dest[i] = src[p++];

    }

    private static void mergeSort(Object src[], Object dest[], int low, int high, int off, Comparator2 comparator)
    {
        int length = high - low;
        if(length < insertionThreshold)
        {
            for(int i = low; i < high; i++)
            {
                for(int j = i; j > low && comparator.compare(dest[j - 1], dest[j]) > 0; j--)
                    swap(dest, j, j - 1);

            }

            return;
        }
        int destLow = low;
        int destHigh = high;
        low += off;
        high += off;
        int mid = low + high >> 1;
        mergeSort(dest, src, low, mid, -off, comparator);
        mergeSort(dest, src, mid, high, -off, comparator);
        if(comparator.compare(src[mid - 1], src[mid]) <= 0)
        {
            System.arraycopy(src, low, dest, destLow, length);
            return;
        }
        int p = low;
        int q = mid;
        for(int i = destLow; i < destHigh; i++)
            if(q < high && (p >= mid || comparator.compare(src[p], src[q]) > 0))
                dest[i] = src[q++];
            else
                dest[i] = src[p++];

    }

    /**
     * Keeps only the low eight bits of each char, so 0xE9 becomes -23 and 0x0141 becomes 0x41. A
     * null input gives null, and an empty array gives an empty one.
     */
    public static byte[] toBytes(char chars[])
    {
        byte bytes[] = new byte[0];
        if(chars == null)
            return null;
        if(chars.length > 0)
        {
            bytes = new byte[chars.length];
            for(int i = 0; i < bytes.length; i++)
                bytes[i] = (byte)(255 & chars[i]);

        }
        return bytes;
    }

    public static char[] toChars(byte bytes[])
    {
        char chars[] = new char[0];
        if(bytes == null)
            return null;
        if(bytes.length > 0)
        {
            chars = new char[bytes.length];
            // Masking with 0xff undoes sign extension, so byte -23 becomes char 233.
            for(int i = 0; i < chars.length; i++)
                chars[i] = (char)(0xff & bytes[i]);

        }
        return chars;
    }
}
