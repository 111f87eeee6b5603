package com.amazon.kfx.serdes.style;

/**
 * Various utils for handling float.
 *
 */
public final class FloatUtils
{

    private FloatUtils()
    {
    }

    /**
     * This method converts a float value to the closest double value without
     * causing double approximation
     * @param floatValue
     * @return double representation of a float value
     */
    public static double floatToDouble(float floatValue)
    {
        // Going through the shortest decimal string keeps the value the float prints as: 0.1f
        // becomes 0.1 rather than 0.10000000149011612.
        Double doubleVal = Double.parseDouble(Float.toString(floatValue));
        return doubleVal.doubleValue();
    }

}
