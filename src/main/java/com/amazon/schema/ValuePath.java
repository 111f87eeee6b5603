/*
 * Keeps an unmodifiable list of path segments that, unlike Path3, may contain null entries, and
 * offers counting, last-segment and suffix access over it. EMPTY is a shared instance with no
 * segments.
 */
package com.amazon.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ValuePath {
    public static final ValuePath EMPTY = new ValuePath();

    public List<Object> getSegments() {
        return this.segments;
    }

    private final List<Object> segments;

    public ValuePath() {
        segments = Collections.emptyList();
    }

    public ValuePath(final Object value) {
        this(value, Path2.ROOT);
    }

    /**
     * The value is not checked, so a single null segment is allowed.
     */
    public ValuePath(final Object value, final Path2 context) {
        segments = Collections.singletonList(value);
    }

    public ValuePath(final List<Object> segments) {
        this(segments, Path2.ROOT);
    }

    public ValuePath(final List<Object> segments, final Path2 context) {
        Values.requireNonNullValue(segments, context);
        this.segments = Values.unmodifiableListCopy(segments);
    }

    /**
     * For example, segments [a, null, null] give 2.
     */
    public int countNulls() {
        int count = 0;

        for (final Object o : this.segments) {
            if (null == o) {
                ++count;
            }
        }

        return count;
    }

    public Object last() {
        if (segments.isEmpty()) {
            return null;
        }
        return segments.get(segments.size() - 1);
    }

    /**
     * Follows the same rule as Path3.suffixFrom: a startIdx equal to the length gives an empty
     * path.
     */
    public ValuePath suffixFrom(final int startIdx) {
        if (startIdx > this.segments.size()) {
            throw new IndexOutOfBoundsException("startIdx (" + startIdx + ") is larger than path length (" + this.segments.size() + ")");
        }
        final List<Object> newSegments = new ArrayList();
        for (int i = startIdx; i < this.segments.size(); ++i) {
            newSegments.add(this.segments.get(i));
        }

        return new ValuePath(newSegments);
    }

    /**
     * Uses the list format; for example, segments a and 1 print as [a, 1].
     */
    public String toString() {
        return this.segments.toString();
    }

    public int hashCode() {
        return this.segments.hashCode();
    }

    public boolean equals(final Object otherObj) {
        final ValuePath other = (ValuePath)otherObj;
        if (other == null) {
            return false;
        }
        return this.segments.equals(other.segments);
    }

}
