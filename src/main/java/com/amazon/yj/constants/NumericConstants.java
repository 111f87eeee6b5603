package com.amazon.yj.constants;

/**
 * Common numeric constants.
 */
public class NumericConstants {
    
    // Basic numeric constants
    public static final int ZERO = 0;
    
    // Calculation constants
    public static final double ONE_HUNDRED = 100.0;
    
    /**
     * Doubles, so dividing by them never truncates as integer division would.
     */
    public static final double ONE_THOUSAND = 1000.0;
    
}
