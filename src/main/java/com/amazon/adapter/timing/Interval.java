package com.amazon.adapter.timing;

import org.apache.commons.lang3.Validate;

/**
 * A time span that only ever grows, since extend keeps the earliest start and latest end.
 */
class Interval {

    private long start;
    private long end;

    public Interval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Each bound widens independently; a narrower value is ignored.
     */
    public void extend(long start, long end) {
        extendStart(start);
        extendEnd(end);
    }

    public void extendStart(long newStart) {
        if (newStart < start) {
            start = newStart;
        }
    }

    public void extendEnd(long newEnd) {
        if (newEnd > end) {
            end = newEnd;
        }
    }

    public long length() {
        // The check passes only when both endpoints are non-negative and end is not before start,
        // so it rejects intervals that are unfinished or inverted.
        Validate.isTrue(start >= 0 && end >= 0 && start <= end, "Input interval has been entered");
        return end - start;
    }
}
