package com.amazon.coral.metrics.format;

/**
 * Caches output on a per thread basis. This is not so much a cache
 * as it is a means to amortize repetitive formatting. The cached
 * output is reused for as long as the time stays within the same
 * second.
 */
class PerThreadCachingFormatter implements DateWriter {

    private final DateWriter delegate;
    /**
     * Per-thread state means the cached buffer and lastBucket need no locking.
     */
    private final ThreadLocal<SecondBucketFormatter> perThreadCache
            = new ThreadLocal<SecondBucketFormatter>() {

        private SecondBucketFormatter createSecondBucketFormatter() {
            return new SecondBucketFormatter(delegate);
        }

        @Override
        public SecondBucketFormatter initialValue() {
            return createSecondBucketFormatter();
        }

    };

    public PerThreadCachingFormatter(final DateWriter delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException();
        }
        this.delegate = delegate;
    }

    @Override
    public void format(final StringBuilder builder, final double value, final CalendarProvider calendars) {
        // Each thread formats through its own SecondBucketFormatter, so cached text never crosses
        // threads.
        this.perThreadCache.get().format(builder, value, calendars);
    }

    private static class SecondBucketFormatter {

        private final StringBuilder buffer = new StringBuilder();
        private final DateWriter delegate;
        /**
         * Set to -1 so the first call always formats; a real time of -1 ms falls in bucket -1000,
         * not -1.
         */
        private long lastBucket = -1l;

        private SecondBucketFormatter(final DateWriter delegate) {
            super();
            this.delegate = delegate;
        }

        public void format(final StringBuilder builder, final double time, final CalendarProvider calendars) {
            final long bucket = this.truncateToSecond(time);
            // Reformats only when the second changes; within the same second the previous text is
            // reused, so sub-second detail is never shown.
            if (bucket != this.lastBucket) {
                this.lastBucket = bucket;
                this.buffer.setLength(0);
                this.delegate.format(this.buffer, time, calendars);
            }
            builder.append(this.buffer);
        }

        private long truncateToSecond(final double time) {
            final long millis = (long) time;
            // Rounds toward zero, e.g. 12345.7 becomes 12345 and then 12000. Negative times use
            // Java's signed remainder, so -1500 becomes -1000.
            return millis - (millis % 1000);
        }

    }

}
