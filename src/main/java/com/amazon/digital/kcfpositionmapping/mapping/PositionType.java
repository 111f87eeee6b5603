/*
 * Names two byte-offset position types with their string forms; fromString maps an exact string
 * back to a constant.
 */
package com.amazon.digital.kcfpositionmapping.mapping;

public enum PositionType {

    MOBI8_BYTEOFFSET("mobi8-byteoffset"),
    MOBI7_BYTEOFFSET("mobi7-byteoffset");

    private String m_positionType;

    PositionType(String positionType) {
        m_positionType = positionType;
    }

    public String toString() {
        return this.m_positionType;
    }

    /**
     * The comparison is case-sensitive: "mobi7-byteoffset" gives MOBI7_BYTEOFFSET, while
     * "MOBI7-BYTEOFFSET" or null gives null.
     */
    public static PositionType fromString(String value) {
        if ( "mobi7-byteoffset".equals(value) ) {
            return MOBI7_BYTEOFFSET;
        } else if ( "mobi8-byteoffset".equals(value) ) {
            return MOBI8_BYTEOFFSET;
        } else {
            return null;
        }
    }
}
