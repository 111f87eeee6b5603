package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;

/**
 * Encapsulation of a single named measure set.
 */
public class ValueEntry
        implements DimensionalEntry
{
    // the metric of origin
    private final MetricSource source;
    // the label assigned by the publisher
    private final String name;
    // the measured value
    private final double value;
    // the unit of the measured value
    private final javax.measure.unit.Unit< ? > unit;
    // the mark-up on this measure
    private final Dimension[] dimensions;

    /**
     * Create a measure set
     *
     * @param source     the metric source owning this entry.
     * @param name       the entry label
     * @param value      the primary value
     * @param unit       the unit of the value
     * @param dimensions any dimensions that apply to this measure
     */
    public ValueEntry( MetricSource source,
                       String name,
                       double value,
                       javax.measure.unit.Unit< ? > unit,
                       Dimension... dimensions )
    {
        super();
        this.source = source;
        this.name = name;
        this.value = value;
        this.unit = unit;
        // The array is stored as passed, and findSameDimensions only sorts clones of it.
        this.dimensions = dimensions;
    }

    /**
     * @return the source
     */
    public MetricSource getSource()
    {
        return this.source;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * @return the value
     */
    public double getValue()
    {
        return this.value;
    }

    /**
     * @return the unit
     */
    public javax.measure.unit.Unit< ? > getUnit()
    {
        return this.unit;
    }

    @Override
    public Dimension[] getDimensions()
    {
        return this.dimensions;
    }

    /**
     * Answer the value of this entry in a specific unit representation.
     *
     * @param target the target representation
     *
     * @return the value rescaled to fit
     */
    public double valueIn( javax.measure.unit.Unit< ? > target )
    {
        // The conversion is carried out by the unit library; target must be compatible with this
        // entry's unit.
        return getUnit().getConverterTo( (javax.measure.unit.Unit) target ).convert( getValue() );
    }

    /**
     * @return this unit converted to a base unit
     */
    public javax.measure.unit.Unit< ? > getBaseUnit()
    {
        // Delegates to the unit's own c() method.
        return getUnit().toSI();
    }
}
