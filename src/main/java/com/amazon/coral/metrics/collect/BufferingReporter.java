package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.format.ChildReporter;
import com.amazon.coral.metrics.format.MetricReporter;
import com.amazon.coral.metrics.wrapper.Dimension;
import com.amazon.coral.metrics.wrapper.ReporterLookup;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A {@link MetricReporter reporter} that buffers all values added to it, only calling the child with all contained
 * data when {@link #release() released} for the last time.
 * <p/>
 * Data are processed via a {@link GroupRegistry buffer}, per
 * {@link com.amazon.coral.metrics.MetricSource}. Text entries with the same name replace each other, measures are
 * collapsed into a single entry per name (and dimension set, where present). Counters are handled by summing their
 * values.
 * <p/>
 * At the end of the report, this reporter creates the hierarchy for the child report without knowing anything (almost)
 * about its structure. Therefore, thoroughly test this type of reporter when new types have been added!
 */
public class BufferingReporter
        implements MetricReporter
{
    // where all measures will be concentrated
    protected final GroupRegistry pending;
    // tracks the # of retain calls; the buffer is flushed when it drops to zero
    protected final AtomicLong refCount;
    // the reporter to which measures will be forwarded
    protected final ChildReporter child;

    /**
     * Create a buffering reporter
     *
     * @param child the reporter that will receive the collated data
     */
    public BufferingReporter( ChildReporter child )
    {
        // Rejects null immediately so that flush never has to check the child.
        if ( null == child )
        {
            throw new IllegalArgumentException( "Child reporter must not be null" );
        }
        this.pending = new GroupRegistry();
        // Starts at zero; each retain must be matched by a release, and only the release that
        // brings the count back to zero flushes.
        this.refCount = new AtomicLong();
        this.child = child;
    }

    /**
     * Increment the reference count.
     */
    @Override
    public void begin()
    {
        this.refCount.incrementAndGet();
    }

    /**
     * Stores a text datum in the buffer.
     *
     * @see MetricReporter#recordText(MetricSource, String, CharSequence)
     */
    @Override
    public void addProperty( MetricSource source, String key, CharSequence value )
    {
        // The text is stored as a String snapshot, so later changes to a mutable CharSequence do
        // not alter what is buffered. A null value is stored as null.
        this.pending.addText(
                new TextEntry( source, key, (null == value) ? null : value
                        .toString() ) );
    }

    /**
     * Record a counter value.
     *
     * @param source source of data
     * @param key    the value label, eg LocalWorker
     * @param by     increment, eg 2
     *
     * @see MetricReporter#recordSum(MetricSource, String, double)
     */
    @Override
    public void addCount( MetricSource source, String key, double by )
    {
        // putSum adds to the entry of that name, so the increments of a name are summed, with the
        // unit fixed to COUNT.
        this.pending.putSum( new UnitEntry( source, key, by, javax.measure.unit.Unit.ONE, 1 ) );
    }


    @Override
    public void addTiming( MetricSource source, String key, double value,
                             javax.measure.unit.Unit< ? > units, int decimalDigits )
    {
        if ( null == units )
        {
            // A null unit is replaced by a default here so that later conversions in addSum have a
            // unit to work with.
            units = javax.measure.unit.Unit.ONE;
        }
        // Values are merged by name into the weighted sums, converted to the unit of the first
        // entry recorded under that name.
        this.pending.addSum( new UnitEntry( source, key, value, units, decimalDigits ) );
    }

    /**
     * Adds entry to the buffer for this source.
     *
     * @see MetricReporter#recordAverage(MetricSource, String, double, javax.measure.unit.Unit, int)
     */
    @Override
    public void addStatistic( MetricSource source, String key, double value,
                               javax.measure.unit.Unit< ? > units, int decimalDigits )
    {
        // Goes to the count-weighted average merge.
        this.pending.addAverage( new UnitEntry( source, key, value, units, decimalDigits ) );
    }

    /**
     * Adds entry to the buffer for this source.
     *
     * @see MetricReporter#recordCount(MetricSource, String, double, javax.measure.unit.Unit, int)
     */
    @Override
    public void addSample( MetricSource source, String key, double value, javax.measure.unit.Unit< ? > units, int decimalDigits )
    {
        // Counts of a name are summed, together with their sample counts.
        this.pending.addCount( new UnitEntry( source, key, value, units, decimalDigits ) );
    }

    /**
     * Adds entry to the buffer for this source.
     *
     * @see MetricReporter#recordDimensioned(MetricSource, String, double, javax.measure.unit.Unit,
     *      com.amazon.coral.metrics.wrapper.Dimension...)
     */
    @Override
    public void addTimingWithDimensions( MetricSource source, String key, double value, javax.measure.unit.Unit< ? > units,
                                   Dimension... dimensions )
    {
        this.pending.addValue( new ValueEntry( source, key, value, units, dimensions ) );
    }

    /**
     * Adds entry to the buffer for this source.
     *
     * @see MetricReporter#recordSampled(MetricSource, String, double, int,
     *      com.amazon.coral.metrics.wrapper.Dimension...)
     */
    @Override
    public void addCountWithDimensions( MetricSource source, String key, double value, int sampleSize, Dimension... dimensions )
    {
        this.pending.addSample( new SampleEntry( source, key, value, sampleSize, dimensions ) );
    }

    /**
     * Decrement the reference count and flush the buffered data when it reaches zero.
     *
     * @see MetricReporter#release()
     */
    @Override
    public void end()
    {
        // when we drop to zero, we are done and the buffered information should be sent to the logger
        if ( 0 == this.refCount.decrementAndGet() )
        {
            flush();
        }
    }

    /**
     * Get all groups pending collation. Children may override.
     *
     * @return all groups which will be collated.
     */
    protected Iterable< ReportGroup > getGroups()
    {
        return this.pending.getGroups();
    }

    /**
     * When there are no more references, forward all buffered data to the child.
     */
    protected void flush()
    {
        final Iterable< ReportGroup > firstGetGroups = getGroups();
        // iterate over the groups, forwarding their entries to the child
        this.child.begin();
        for ( ReportGroup group : firstGetGroups )
        {
            // Holding the group's monitor does not exclude writers, because the add methods lock
            // their own maps instead.
            synchronized ( group )
            {
                for ( TextEntry m : group.getTexts() )
                {
                    this.child.addProperty( m.getSource(), m.getName(), m.getText() );
                }

                for ( UnitEntry m : group.getWeightedSums() )
                {
                    this.child.addTiming( m.getSource(), m.getName(), m.getValue(), m.getUnit(), m.getCount() );
                }

                for ( UnitEntry m : group.getAverages() )
                {
                    this.child.addStatistic( m.getSource(), m.getName(), m.getValue(), m.getUnit(), m.getCount() );
                }

                for ( UnitEntry m : group.getCounts() )
                {
                    this.child.addSample( m.getSource(), m.getName(), m.getValue(), m.getUnit(), m.getCount() );
                }

                for ( UnitEntry m : group.getSums() )
                {
                    this.child.addCount( m.getSource(), m.getName(), m.getValue() );
                }

                // an unqualified reporter. If it is null, but there is data, verify its type for the error reporter
                final MetricReporter latestReporter = ReporterLookup.asMetricReporter( this.child );
                // If the lookup returns null, the dimensioned and sampled entries of that group
                // are not forwarded; the child's type is checked instead.
                if ( latestReporter == null && group.hasEntries() )
                {
                    ReporterLookup.warnDimensionsUnsupported( getClass(), this.child.getClass(), false );
                }
                else
                {
                    // This branch is also reached when the lookup is null and the group has no
                    // entries; both loops then iterate over empty collections.
                    for ( ValueEntry m : group.getValues() )
                    {
                        latestReporter.addTimingWithDimensions( m.getSource(), m.getName(), m.getValue(), m.getUnit(),
                                                          m.getDimensions() );
                    }

                    for ( SampleEntry m : group.getSamples() )
                    {
                        latestReporter.addCountWithDimensions( m.getSource(), m.getName(), m.getValue(), m.getCount(),
                                                      m.getDimensions() );
                    }
                }
            }
        }
        // The child is always released after flush, including when the loop sent it no data.
        this.child.end();
    }
}
