/*
 * Builds string IDs from the "rand_" prefix, the digit 1 and the current thread ID run together,
 * then a random long and a running counter separated by hyphens. For example, thread 7's third ID
 * with random value 42 is rand_17-42-3.
 */
package com.amazon.adapter.epub2;

import java.util.Random;

public class RandomIdGenerator {

    private static final String PREFIX = "rand_";
    static long counter = 0;

    static Random random = new Random();

    public static String generateId() {

        long type = 1;
        long threadId = Thread.currentThread().getId();
        long randomL = random.nextLong();
        counter++;
        return formatId(type, threadId, randomL, counter);
    }

    private static String formatId(long type, long threadId, long random, long counter) {
        StringBuilder sb = new StringBuilder();
        sb.append(PREFIX);
        sb.append(Long.toString(type));
        sb.append(Long.toString(threadId));
        sb.append("-");
        sb.append(Long.toString(random));
        sb.append("-");
        sb.append(Long.toString(counter));
        return sb.toString();
    }

}
