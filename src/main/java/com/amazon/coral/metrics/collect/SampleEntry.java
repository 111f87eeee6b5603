package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;

/**
 * Encapsulation of a single named measure set.
 */
public class SampleEntry
        implements DimensionalEntry
{
    // the metric of origin
    private final MetricSource source;
    // the label assigned by the publisher
    private final String name;
    // the measured value
    private double value;
    // the number of samples included in the measurement (value)
    private int count;
    // the mark-up on this measure
    private final Dimension[] dimensions;
    /**
     * Create a measure set.
     *
     * @param source     the metric source owning this entry.
     * @param name       the entry label
     * @param value      the primary value
     * @param count      the number of samples
     * @param dimensions any dimensions that apply to this measure
     */
    public SampleEntry( MetricSource source,
                        String name,
                        double value,
                        int count,
                        Dimension... dimensions )
    {
        super();
        this.source = source;
        this.name = name;
        this.dimensions = dimensions;
        setValue( value );
        setCount( count );
    }

    /**
     * Create a copy of this sample entry
     *
     * @param s the sample entry to copy
     */
    public SampleEntry( SampleEntry s )
    {
        // Copies the value and count so that merging into the stored entry does not change the
        // caller's object, though the dimensions array is shared.
        this( s.getSource(), s.getName(), s.getValue(), s.getCount(), s.getDimensions() );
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
     * @return the count
     */
    public int getCount()
    {
        return this.count;
    }

    @Override
    public Dimension[] getDimensions()
    {
        // Returns the array as stored, without a copy.
        return this.dimensions;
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
        // No range check is made, so a zero or negative count is accepted.
        this.count = count;
    }
}
