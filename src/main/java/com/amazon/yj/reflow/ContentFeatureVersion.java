/*
 * An immutable major.minor version pair for content features, with value equality and an ordering
 * helper. equals and hashCode both use exactly the two numbers, so instances work as map keys and
 * values; compareVersion orders by major first and minor second.
 */
package com.amazon.yj.reflow;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ContentFeatureVersion {
    
    private final int m_majorVersion;
    private final int m_minorVersion;
    public ContentFeatureVersion(int majorVersion, int minorVersion) {
        m_majorVersion = majorVersion;
        m_minorVersion = minorVersion;
    }

    /**
     * Nothing orders above this: x.compareVersion(MAX) is -1 or 0 for every non-null x.
     */
    public static final ContentFeatureVersion MAX = new ContentFeatureVersion(Integer.MAX_VALUE, Integer.MAX_VALUE);

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ContentFeatureVersion [");
        builder.append("m_majorVersion=").append(m_majorVersion);
        builder.append(", m_minorVersion=").append(m_minorVersion);
        builder.append("]");
        return builder.toString();
    }
    
    @Override
    public int hashCode() {
        final HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(m_majorVersion);
        hcb.append(m_minorVersion);
        return hcb.toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( !( obj instanceof ContentFeatureVersion ) ) {
            return false;
        }
        final ContentFeatureVersion p = (ContentFeatureVersion) obj;
        if ( m_majorVersion != p.m_majorVersion ) {
            return false;
        }
        if ( m_minorVersion != p.m_minorVersion ) {
            return false;
        }
        return true;
    }

    public int getMajor() {
        return this.m_majorVersion;
    }

    public int getMinor() {
        return this.m_minorVersion;
    }

    /**
     * Compares this version with another: 1 if this one is newer, -1 if older,
     * 0 if equal, null if the other is null.
     */
    public Integer compareVersion(ContentFeatureVersion other) {
        // A null result cannot be unboxed, so callers that test it with > or < must rule out null
        // first, as FeatureRegistry.register does.
        if (other == null)
            return null;

        // Example: 12.0 against 11.5 returns 1 on the major step alone; 11.0 against 11.2 falls
        // through to minor and returns -1.
        if(m_majorVersion > other.getMajor())
            return 1;
        else if(m_majorVersion < other.getMajor())
            return -1;

        if(m_minorVersion > other.getMinor())
            return 1;
        else if(m_minorVersion < other.getMinor())
            return -1;

        return 0;
    }
}
