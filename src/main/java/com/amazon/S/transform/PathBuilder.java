/*
 * Builds paths as an immutable chain of nodes, each linking to its parent and adding a field
 * value, an index or nothing. toPath walks up the chain recursively and replays the steps from the
 * root outward.
 */
package com.amazon.S.transform;

import com.amazon.schema.Path3;

public class PathBuilder {

    public final PathBuilder parent;
    public final Object      value;
    public final Integer     index;

    public PathBuilder() {
        this.parent = null;
        this.value  = null;
        this.index  = null;
    }

    public PathBuilder withField(Object name) {
        return new PathBuilder(this, name, null);
    }

    public PathBuilder withIndex(int index) {
        return new PathBuilder(this, null, Integer.valueOf(index));
    }

    public Path3 toPath() {
        Path3 result;
        if (this.parent == null) {
            result = new Path3();
        } else {
            // Recursing first rebuilds the prefix, so steps come out root first; chain depth sets
            // recursion depth.
            result = this.parent.toPath();
        }

        if (this.value != null) {
            result = result.append(this.value);
        }
        if (this.index != null) {
            // An index is recorded as a path annotation, not as a segment.
            result = result.appendAnnotation(this.index.intValue());
        }

        return result;
    }

    @Override
    public String toString() {
        return toPath().toString();
    }

    private PathBuilder(PathBuilder parent, Object value, Integer index) {
    	this.parent = parent;
        this.value  = value;
        this.index  = index;
    }

    @Override
    public int hashCode() {
        // Instances cannot serve as hash keys, since this always throws.
        throw new UnsupportedOperationException("PathInfo.hashCode()");
    }

    @Override
    public boolean equals(Object o) {
    	PathBuilder that = (PathBuilder) o;
    	if (that == null) return false;
    	// Two separately built chains with the same steps compare equal.
    	return this.toPath().equals(that.toPath());
    }
}
