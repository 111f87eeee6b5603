package com.amazon.document.model.enums;

/**
 * Defines the text direction
 */
public enum Direction {
    /**
     * right to left direction
     */
    RIGHT_TO_LEFT( "rtl" ),

    /**
     * left to right direction
     */
    LEFT_TO_RIGHT( "ltr" );

    /**
     * holds the string value for {@link Direction}
     */
    private final String m_value;

    /**
     * The short lowercase code is kept apart from the constant name so the parser below can match
     * it.
     */
    private Direction(final String aValue) {
        m_value = aValue;
    }

    /**
     * Returns direction value as string
     */
    public String getValueAsString() {
        return m_value;
    }

    /**
     *
     * @param aString - Direction as String
     * @return Direction
     */
    public static Direction getDirectionFromString( String aString ) {
        // Matching ignores case, so "RTL" and "rtl" both give RIGHT_TO_LEFT.
        for( Direction val : Direction.values() ) {
            if( val.getValueAsString().equalsIgnoreCase( aString ) )
                return val;
        }
        // Any string that is no known code, including null, returns null rather than throwing, so
        // callers must check the result.
        return null;
    }
}
