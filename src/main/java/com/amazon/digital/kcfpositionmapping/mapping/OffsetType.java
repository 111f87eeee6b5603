/*
 * Names the two sides of a mapping entry, each carrying the string used as its key; fromString and
 * fromIndex turn a key or a binding position into a constant.
 */
package com.amazon.digital.kcfpositionmapping.mapping;

public enum OffsetType {

    SOURCE_BYTEOFFSET("sourceOffset"),
    DESTINATION_BYTEOFFSET("destinationOffset");

    private String m_offsetType;

    OffsetType(String positionType) {
        m_offsetType = positionType;
    }

    public String toString() {
        return this.m_offsetType;
    }

    /**
     * Matching is exact and case-sensitive; any other string, null included, returns null instead
     * of throwing, and OffsetBinding turns that null into an exception.
     */
    public static OffsetType fromString(String value) {
        if ( "sourceOffset".equals(value) ) {
            return SOURCE_BYTEOFFSET;
        } else if ( "destinationOffset".equals(value) ) {
            return DESTINATION_BYTEOFFSET;
        } else {
            return null;
        }
    }

    /**
     * Follows the binding order PositionMapParser uses: 0 is source, 1 is destination, and any
     * other index gives null.
     */
    public static OffsetType fromIndex(int idx) {
        if ( 0 == idx ) {
            return SOURCE_BYTEOFFSET;
        } else if ( 1 == idx ) {
            return DESTINATION_BYTEOFFSET;
        } else {
            return null;
        }
    }
}
