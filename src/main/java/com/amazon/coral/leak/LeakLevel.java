package com.amazon.coral.leak;

/**
 * Chooses how many access records each tracker retains; the default comes from the
 * leakDetection.level system property.
 */
public enum LeakLevel {
    /**
     * Do not retain access records at all. This is the default setting, and the
     * suggested setting in production environments. Only logs stack traces for
     * the resource's creation, so the leaked object can be tied to its
     * creation site.
     */
    SIMPLE,

    /**
     * Retain up to a bounded number of records per Tracker, and then retain more
     * with probability decreasing in the number already retained, to a floor of
     * approximately once in a billion.
     */
    ADVANCED,

    /**
     * Retain all access records without bounds. Can cause OutOfMemoryErrors under
     * heavy load. Consider {@link #ADVANCED} first.
     */
    PARANOID
}
