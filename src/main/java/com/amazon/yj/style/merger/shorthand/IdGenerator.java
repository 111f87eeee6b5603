package com.amazon.yj.style.merger.shorthand;

import java.security.SecureRandom;

public class IdGenerator
{

    /**
     * Shared across threads without synchronization; the thread id in the id separates callers,
     * but the counter increment is not atomic.
     */
    static long counter = 0L;
    static SecureRandom random = new SecureRandom();

    /**
     * Builds an id from a fixed prefix, the current thread id, a random value and a running counter.
     */
    public static String nextId()
    {
        long majorVersion = 0L;
        long minorVersion = Thread.currentThread().getId();

        long buildNumber = counter = counter + 1L;

        long secretId = random.nextLong();

        return formatId(majorVersion, minorVersion, secretId, buildNumber);
    }

    private static String formatId(long majorVersion, long minorVersion, long secretId, long buildNumber)
    {
        // Example: thread 7, third call gives "0_7_<random hex>_3".
        return Long.toString(majorVersion) + "_" + Long.toString(minorVersion) + "_" + Long.toHexString(secretId) + "_" +
                Long.toHexString(buildNumber);
    }

}
