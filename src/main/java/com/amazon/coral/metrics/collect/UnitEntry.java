package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.MetricSource;

/**
 * Encapsulate a labeled value with a specific unit.
 * <p>
 * Objects of this type record a labeled value and its unit. The unit is used during aggregation to convert values
 * to the unit of the entry they are merged into.
 */
public class UnitEntry
{
    // the metric of origin
    private final MetricSource source;
    // the label assigned by the publisher
    private final String name;
    // the measured value
    private double value;
    // the unit of the measured value
    private final javax.measure.unit.Unit< ? > unit;
    // the number included in the measurement (value)
    private int count;

    /**
     * Create a measure set
     *
     * @param source the metric source owning this entry.
     * @param name   the entry label
     * @param value  the primary value
     * @param unit   the unit of the value
     * @param count  the count associated with the value
     */
    public UnitEntry( MetricSource source,
                      String name,
                      double value,
                      javax.measure.unit.Unit< ? > unit,
                      int count )
    {
        super();
        this.source = source;
        this.name = name;
        this.unit = unit;
        setValue( value );
        setCount( count );
    }

    /**
     * Copy constructor
     *
     * @param e entry to copy
     * @param newUnit representational unit for the new entry.
     */
    public UnitEntry( UnitEntry e, javax.measure.unit.Unit< ? > newUnit )
    {
        // Converts the value into newUnit and keeps the count unchanged.
        this( e.getSource(), e.getName(), e.valueIn( newUnit ), newUnit, e.getCount() );
    }

    /**
     * Copy constructor
     *
     * @param e entry to copy
     */
    public UnitEntry( UnitEntry e )
    {
        // accumulate and mergeAverage store copies made with this constructor, so the caller's
        // entry is never mutated.
        this( e.getSource(), e.getName(), e.getValue(), e.getUnit(), e.getCount() );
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

    /**
     * @return the count
     */
    public int getCount()
    {
        return this.count;
    }

    /**
     * @param value the value to set
     */
    public void setValue( double value )
    {
        this.value = value;
    }

    /**
     * @param count the count to set
     */
    public void setCount( int count )
    {
        this.count = count;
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
        // Converts only between compatible units; the unit library does the conversion.
        return getUnit().getConverterTo( (javax.measure.unit.Unit) target ).convert( getValue() );
    }

    /**
     * @return this unit converted to a base unit
     */
    public javax.measure.unit.Unit< ? > getBaseUnit()
    {
        return getUnit().toSI();
    }
}
