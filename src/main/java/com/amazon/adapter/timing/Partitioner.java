/*
 * Splits a list into up to the given number of contiguous sublist views, sizing each part as the
 * remaining items divided by the remaining parts.
 */
package com.amazon.adapter.timing;

import java.util.ArrayList;
import java.util.List;

public class Partitioner {

    /*
     * Split list into even parts
     */
    public static <T> List<List<T>> partition(List<T> l, int parts) {
        List<List<T>> partitions = new ArrayList<>();
        int remainingIndex = 0;
        if (l.size() / parts == 0) {
            remainingIndex = 1;
        }
        int index = 0;
        int remaining = l.size();
        while (parts > 0 && remaining > 0) {
            // For example, 10 items in 3 parts gives sizes 3, 3 and 4. Two items in 5 parts gives
            // two one-item parts, because count never drops below 1.
            int count = Math.max(remaining / parts, 1);
            List<T> sub = l.subList(index, index + count);
            partitions.add(sub);
            remaining -= count;
            index += count;
            parts--;
        }
        return partitions;
    }
}
