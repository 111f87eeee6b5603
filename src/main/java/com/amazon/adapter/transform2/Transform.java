package com.amazon.adapter.transform2;

import com.amazon.error.CheckedLoggingException;

/**
 * Interface for the CSS Transform. This provides abstraction for the different versions
 * of the transforms viz:
 * matrix(n,n,n,n,n,n) - the 6 value form
 * matrix3d(n,n,n,n, n,n,n,n, n,n,n,n, n,n,n,n) - the 16 value 4x4 matrix 
 */

public interface Transform 
{
    /**
     * Gets the validity of the parsed transform. If the transform is
     * invalid, it indicates that the transform could not be parsed correctly.
     * @return true if the transform is invalid, false if otherwise
     */
    public boolean isInvalid();
    
    /**
     * Parses the transform value
     * @param transformValue The input transform value
     * @throws CheckedLoggingException
     */
    public void parse(String transformValue) throws CheckedLoggingException;
    
    /**
     * Gets the rotation in degrees as calculated from the matrix form.
     * @return double The rotation in degrees (0 to 360)
     */
    public double getRotation();
    
    /**
     *  Get the scaling factor in the X Direction, if it exists, else 1
     */
    public double getScaleX();
    
    /**
     *  Get the scaling factor in the Y Direction, if it exists, else 1
     */
    public double getScaleY();
    
}
