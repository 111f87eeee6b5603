/*
 * Builds identifier strings by joining a zero field, the calling thread's id, a random long and a
 * shared counter with underscores.
 */
package com.amazon.style;

import java.util.Random;

public class IdGenerator {

    private static final String PREFIX = "style-";
    /**
     * Incremented before each id is formatted, so the first id carries 1.
     */
    static long counter = 0;
    static Random random = new Random();

    public static String generateId(boolean toBase64) {
        long mostSignificant = 0L;
        long threadId = Thread.currentThread().getId();
        long rand = random.nextLong();
        counter++;
        return format(mostSignificant, threadId, rand, counter);
    }

    public static String generateId() {
        return generateId(false);
    }


    private static String format(long most, long threadId, long rand, long counter, boolean raw) {
        // The thread id and leading field are decimal and the random and counter parts are hex;
        // for thread 1, random 255 and counter 2 the result is 0_1_ff_2.
        return Long.toString(most) + '_' + Long.toString(threadId) + '_' + Long.toHexString(rand) + '_' + Long.toHexString(counter);
    }

    private static String format(long most, long threadId, long rand, long counter) {
        return format(most, threadId, rand, counter, false);
    }

}
