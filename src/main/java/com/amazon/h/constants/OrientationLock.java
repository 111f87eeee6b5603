/*
 * Pairs each orientation lock with the string that getValue returns: "landscape", "portrait" or
 * "none".
 */
package com.amazon.h.constants;

public enum OrientationLock { 

    ORIENTATION_LANDSCAPE("landscape"),
    ORIENTATION_PORTRAIT("portrait"),
    ORIENTATION_NONE("none");
    
    /**
     * Set once by the constructor and final, so each constant's string cannot change after class
     * loading.
     */
    private final String m_orientationLockValue;
    
    private OrientationLock(String orientationLock)
    {
        m_orientationLockValue = orientationLock;
    }
    
    public String getValue()
    {
        return m_orientationLockValue;
    }
}
