/*
 * Constants for a 0 to 100 normalization range with a default of 70.
 */
package com.amazon.yj.stroke.normalize;

public class NormalizationBounds
{
    public static final Double MIN_VALUE = 0.0;
    
    public static final Double MAX_VALUE = 100.0;
    
    public static final double DEFAULT_VALUE = 70.0;
}
