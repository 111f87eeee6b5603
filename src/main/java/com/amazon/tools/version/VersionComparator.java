/*
 * Holds a major and minor number and orders them major first, then minor. equals goes through
 * compareTo, and hashCode uses the same two fields, so equal versions hash alike.
 */
package com.amazon.tools.version;

/**
 * A major.minor version that orders by major, then minor; equal versions are equal keys.
 */
public class VersionComparator implements Comparable<VersionComparator> {
    private final int major;
    private final int minor;

    public VersionComparator(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public int compareTo(VersionComparator other) {
        // Example: 2.9 against 3.0 differs in major and gives a negative result; 3.1 against 3.4
        // falls through to minor.
        return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VersionComparator && compareTo((VersionComparator) o) == 0;
    }

    @Override
    public int hashCode() {
        return major * 31 + minor;
    }
}
