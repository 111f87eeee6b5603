/*
 * Holds an immutable path of segments and walks it through an Ion value tree, where String
 * segments select struct fields and Integer segments select list positions. Each derived path from
 * append, appendAnnotation, suffixFrom or slice copies the segments into a new list and goes
 * through the list constructor, which rejects null segments and stores an unmodifiable copy.
 */
package com.amazon.schema;

import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Path3 {
    public List<Object> getSegments() {
        return this.segments;
    }

    /**
     * Never null; the no-argument path holds an empty list.
     */
    private final List<Object> segments;

    public Path3() {
        this.segments = Collections.emptyList();
    }

    public Path3(final Object value) {
        this(value, Path2.ROOT);
    }

    /**
     * Rejects a null value, with the error reported at context.
     */
    public Path3(final Object value, final Path2 context) {
        Values.requireNonNullValue(value, context);
        this.segments = Collections.singletonList(value);
    }

    public Path3(final List<Object> segments) {
        this(segments, Path2.ROOT);
    }

    public Path3(final List<Object> segments, final Path2 context) {
        Values.requireNonNullValue(segments, context);
        Values.requireNoNullElements(segments, context);
        this.segments = Values.unmodifiableListCopy(segments);
    }

    public Path3 append(final Object value) {
        final List<Object> newSegments = new ArrayList();
        newSegments.addAll(this.segments);
        newSegments.add(value);
        return new Path3(newSegments);
    }

    /**
     * Adds a String segment; for example, index 3 adds "anno#3", which resolve then handles like
     * any other String segment.
     */
    public Path3 appendAnnotation(final int index) {
        final List<Object> newSegments = new ArrayList();
        newSegments.addAll(this.segments);
        newSegments.add("anno#" + index);
        return new Path3(newSegments);
    }

    public Object last() {
        if (this.segments.isEmpty()) {
            return null;
        }
        return this.segments.get(this.segments.size() - 1);
    }

    /**
     * A startIdx equal to the length gives an empty path; for example, with three segments,
     * suffixFrom(1) keeps segments 1 and 2.
     */
    public Path3 suffixFrom(final int startIdx) {
        if (startIdx > this.segments.size()) {
            throw new IndexOutOfBoundsException("startIdx (" + startIdx + ") is larger than path length (" + this.segments.size() + ")");
        }
        final List<Object> newSegments = new ArrayList();
        for (int i = startIdx; i < this.segments.size(); ++i) {
            newSegments.add(this.segments.get(i));
        }
        return new Path3(newSegments);
    }

    /**
     * Both ends are inclusive and must lie inside the path, so the result always has at least one
     * segment and an empty path cannot be sliced; for example, slice(1, 2) on four segments keeps
     * two.
     */
    public Path3 slice(final int startIdx, final int endIdx) {
        if (startIdx < 0 || startIdx >= this.segments.size() || endIdx < 0 || endIdx >= this.segments.size() || startIdx > endIdx) {
            throw new IndexOutOfBoundsException("Range (" + startIdx + ", " + endIdx + ") is not within path length (" + this.segments.size() + ") or invalid range");
        }
        final List<Object> newSegments = new ArrayList();
        for (int i = startIdx; i <= endIdx; ++i) {
            newSegments.add(this.segments.get(i));
        }
        return new Path3(newSegments);
    }

    // Follows struct fields by name and list elements by index; null when a segment does not fit the value.
    public IonValue resolve(final IonValue contextValue) {
        // With no segments, the loop does not run and contextValue comes back unchanged.
        IonValue current = contextValue;
        for (final Object segment : this.segments) {
            if (current == null) {
                return null;
            }
            // Stops with null as soon as d() is true for the current value, before any segment is
            // applied to it.
            if (current.d()) {
                return null;
            }
            if (current instanceof IonStruct) {
                if (!(segment instanceof String)) {
                    return null;
                }
                current = ((IonStruct)current).b((String)segment);
            }
            else if (current instanceof IonList) {
                if (!(segment instanceof Integer)) {
                    return null;
                }
                final IonList currentList = (IonList)current;
                final int index = (int)segment;
                if (index >= currentList.size()) {
                    return null;
                }
                current = currentList.b(index);
            }
            else {
                return null;
            }
        }
        return current;
    }

    /**
     * Starts with <this> and joins the segments with dots; for example, ["a", 2] prints
     * <this>.a.2.
     */
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("<this>");
        for (final Object segment : this.segments) {
            buf.append(".");
            buf.append(segment);
        }
        return buf.toString();
    }

    public int hashCode() {
        return this.segments.hashCode();
    }

    public boolean equals(final Object otherObj) {
        final Path3 other = (Path3)otherObj;
        if (other == null) {
            return false;
        }
        return this.segments.equals(other.segments);
    }
}
