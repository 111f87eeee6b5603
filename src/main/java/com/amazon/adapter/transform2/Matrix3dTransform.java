/*
 * Parses a CSS matrix3d(...) value into sixteen doubles, each exposed through its own getter.
 * parse needs the exact prefix "matrix3d(" and a closing ")", then splits the inside on commas and
 * demands exactly sixteen pieces. It clears the inherited invalid flag only when every piece
 * converts. Rotation and scale are not overridden, so BaseTransform's 0, 1 and 1 apply whatever
 * the matrix holds.
 */
package com.amazon.adapter.transform2;

import com.amazon.conversion.errors.MessageCode;
import com.amazon.error.CheckedLoggingException;

import annotation.Accessor;

import org.apache.commons.lang3.StringUtils;

/**
 * Matrix3dTransform - Transform class for matrix3d
 */
public class Matrix3dTransform extends BaseTransform
{    
    /**
     * Variables representing the 4x4 Transformation matrix
     */
    private double matrix0;
    private double matrix1;
    private double matrix2;
    private double matrix3;
    private double matrix4;
    private double matrix5; 
    private double matrix6; 
    private double matrix7; 
    private double matrix8; 
    private double matrix9; 
    private double matrix10;
    private double matrix11;
    private double matrix12;
    private double matrix13;
    private double matrix14;
    private double matrix15;
    
    /**
     * Parser for the transform property matrix3d
     * 
     * @param transformValue The input matrix3d-transform property
     * @throws CheckedLoggingException 
     * 
     */
    @Override
    public void parse(final String transformValue) throws CheckedLoggingException
    {
        // A blank value, or one that fails the shape checks below, returns without touching any
        // field, so invalid keeps its previous value (true on a new instance).
        if (StringUtils.isBlank(transformValue)) 
            return;
        
        // Transform passed should be of the form "matrix3d( n,n,n,n , n,n,n,n , n,n,n,n , n,n,n,n )"
        if (!transformValue.startsWith("matrix3d(") || !transformValue.endsWith(")"))
            return;
        
        // The inner text is split on bare commas with no trimming, so "matrix3d(1, 0, ...)" yields
        // pieces such as " 0". Double.parseDouble accepts that surrounding whitespace.
        final String[] matrix3d = transformValue.substring("matrix3d(".length(), 
                transformValue.length() - 1).split(",");
        
        // String.split drops trailing empty pieces, so sixteen values followed by a trailing comma
        // still count sixteen. Fifteen values plus a comma count fifteen and are rejected.
        if (matrix3d.length != 16) // Array length has to be 16.
            return;

        try
        {
            
            // Fields are assigned one at a time, so if piece 7 fails to parse, matrix0 through
            // matrix6 already hold new values while invalid is not cleared.
            matrix0 = Double.parseDouble(matrix3d[0]);
            matrix1 = Double.parseDouble(matrix3d[1]);
            matrix2 = Double.parseDouble(matrix3d[2]);
            matrix3 = Double.parseDouble(matrix3d[3]);
            matrix4 = Double.parseDouble(matrix3d[4]);
            matrix5 = Double.parseDouble(matrix3d[5]);
            matrix6 = Double.parseDouble(matrix3d[6]);
            matrix7 = Double.parseDouble(matrix3d[7]);
            matrix8 = Double.parseDouble(matrix3d[8]);
            matrix9 = Double.parseDouble(matrix3d[9]);
            matrix10 = Double.parseDouble(matrix3d[10]);
            matrix11 = Double.parseDouble(matrix3d[11]);
            matrix12 = Double.parseDouble(matrix3d[12]);
            matrix13 = Double.parseDouble(matrix3d[13]);
            matrix14 = Double.parseDouble(matrix3d[14]);
            matrix15 = Double.parseDouble(matrix3d[15]);
            
        }
        catch (Exception e)
        { 
            // A conversion failure is only logged at debug level, and the method returns normally
            // without throwing.
            log.debug(MessageCode.YJ_ADAPTER_INFO_DEBUG, "Exception when we parse the transform value : " + transformValue + " Exception : " + e.getMessage());
            return;
        }
        
        invalid = false;
    }

    /**
     * The getters return the stored values whatever the validity, so after a failed or partial
     * parse they can hold 0.0 or stale numbers; check isInvalid first.
     */
    @Accessor
    public double getMatrix0() {
        return matrix0;
    }
    
    @Accessor
    public double getMatrix1() {
        return matrix1;
    }
    
    @Accessor
    public double getMatrix2() {
        return matrix2;
    }
    
    @Accessor
    public double getMatrix3() {
        return matrix3;
    }
    
    @Accessor
    public double getMatrix4() {
        return matrix4;
    }
    
    @Accessor
    public double getMatrix5() {
        return matrix5;
    }
    
    @Accessor
    public double getMatrix6() {
        return matrix6;
    }
    
    @Accessor
    public double getMatrix7() {
        return matrix7;
    }
    
    @Accessor
    public double getMatrix8() {
        return matrix8;
    }
    
    @Accessor
    public double getMatrix9() {
        return matrix9;
    }
    
    @Accessor
    public double getMatrix10() {
        return matrix10;
    }
    
    @Accessor
    public double getMatrix11() {
        return matrix11;
    }
    
    @Accessor
    public double getMatrix12() {
        return matrix12;
    }
    
    @Accessor
    public double getMatrix13() {
        return matrix13;
    }
    
    @Accessor
    public double getMatrix14() {
        return matrix14;
    }
    
    @Accessor
    public double getMatrix15() {
        return matrix15;
    }
    
}
