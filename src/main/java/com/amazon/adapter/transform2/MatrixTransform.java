package com.amazon.adapter.transform2;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;

import annotation.Accessor;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation for the 6 value matrix.
 */

public class MatrixTransform extends BaseTransform {
    
    /**
     * The six values in the order they appear in matrix(a, b, c, d, e, f). They stay 0 unless
     * parse succeeds.
     */
    private double matrixA;
    private double matrixB;
    private double matrixC;
    private double matrixD;
    private double matrixE;
    private double matrixF;

    /**
     * Parser for the transform property matrix
     * 
     * @param transformValue The input matrix-transform property
     * @throws CheckedLoggingException 
     * 
     */
    @Override
    public void parse(final String transformValue) throws CheckedLoggingException
    {   
        if (StringUtils.isBlank(transformValue)) 
            return;
                
        // Transform passed should be of the form matrix( n,n,n,n,n,n) .
        if (!transformValue.startsWith("matrix(") || !transformValue.endsWith(")"))
            return;
        
        // The text must start exactly with "matrix(" and end with ")". Leading spaces or an
        // uppercase prefix leave the transform invalid.
        final String[] matrix = transformValue.substring("matrix(".length(), 
                transformValue.length() - 1).split(",");
        
        if (matrix.length != 6) // Array length has to be 6.
            return;

        try
        {
            
            // Double.parseDouble ignores spaces around each value, so "matrix(1, 0, 0, 1, 0, 0)"
            // parses. An empty or non-numeric entry throws, and that path returns with invalid
            // still true. Fields assigned before the failing entry keep their new values.
            matrixA = Double.parseDouble(matrix[0]);
            matrixB = Double.parseDouble(matrix[1]);
            matrixC = Double.parseDouble(matrix[2]);
            matrixD = Double.parseDouble(matrix[3]);
            matrixE = Double.parseDouble(matrix[4]);
            matrixF = Double.parseDouble(matrix[5]);
        }
        catch (Exception e)
        {
            log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Exception when we parse the transform value : " + transformValue + " Exception : " + e.getMessage());
            return;
        }
        
        // If all the steps went correctly, then it means that the matrix has been 
        // successfully loaded up with the values from the string.
        invalid = false;
    }
    
    /**
     * Gets the rotation in degrees as calculated from the matrix form.
     */
    @Override
    public double getRotation()
    {
        // atan2(b, a) gives the angle of the transformed x axis. For example, matrix(-1, 0, 0, -1,
        // 0, 0) gives 180.
        final double rotation = Math.atan2(matrixB, matrixA);
        // Rounded to whole degrees. Negative angles are shifted into 0 to 359. For example, -90
        // becomes 270.
        double rotationDegrees = Math.round(rotation * (180 / Math.PI));
        
        if (rotationDegrees < 0)
        {
            rotationDegrees = rotationDegrees + 360;
        }
        
        return rotationDegrees;
    }
    
    /**
     *  Get the scaling factor in the X Direction
     */
    @Override
    public double getScaleX()
    {
         // If both the skews in the matrix are zero, then the scaling in the X Direction 
         // is dependent upon the MatrixA. If they are non-zero, it is pretty much
         // a skew transform. So we keep scaleX to 1, which is the identity scale. 
        return ((matrixB == 0) && (matrixC == 0)) ? matrixA : 1;
    }
    
    /**
     *  Get the scaling factor in the Y Direction
     */
    @Override
    public double getScaleY()
    {
        // If both the skews in the matrix are zero, then the scaling in the Y Direction 
        // is dependent upon the MatrixD. If they are non-zero, it is pretty much
        // a skew transform. So we keep ScaleY to 1, which is the identity scale. 
       return ((matrixB == 0) && (matrixC == 0)) ? matrixD : 1;
    }
    
    @Accessor
    public double getMatrixA() {
        return matrixA;
    }
    @Accessor
    public double getMatrixB() {
        return matrixB;
    }
    @Accessor
    public double getMatrixC() {
        return matrixC;
    }
    @Accessor
    public double getMatrixD() {
        return matrixD;
    }
    @Accessor
    public double getMatrixE() {
        return matrixE;
    }
    @Accessor
    public double getMatrixF() {
        return matrixF;
    }
}
