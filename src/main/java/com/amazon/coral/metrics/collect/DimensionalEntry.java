package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.wrapper.Dimension;

/**
 * Declare that sub-types hold dimensions.
 */
public interface DimensionalEntry
{
    /**
     * Answer the markup dimensioning this value.
     *
     * @return the dimension array, which may be empty
     */
    Dimension[] getDimensions();
}
