package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.MetricSource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe collection of metrics, holding one {@link ReportGroup} per metric source.
 */
public class GroupRegistry
{
    /**
     * The groups of metrics that have been encountered so far, by source.
     */
    private final Map< MetricSource, ReportGroup > groups =
            new ConcurrentHashMap<>( 16, 0.75f, 1 );

    /**
     * Locate the collection group for <tt>source</tt>, creating it when required.
     *
     * @param source the source of a metric
     *
     * @return a group for this source; non-<tt>null</tt>
     */
    private ReportGroup groupFor( MetricSource source )
    {
        // The lock-free lookup is the fast path; most calls find an existing group.
        ReportGroup group = this.groups.get( source );
        if ( null == group )
        {
            synchronized ( this )
            {
                // Looks the source up again under the lock so that two threads cannot create
                // separate groups for the same source and lose entries.
                group = this.groups.get( source );
                if ( null == group )
                {
                    group = new ReportGroup( source );
                    this.groups.put( source, group );
                }
            }
        }
        return group;
    }

    /**
     * Store an individual text entry with named within the metric's source.
     *
     * @param m entry components
     */
    public void addText( TextEntry m )
    {
        final ReportGroup group = groupFor( m.getSource() );
        group.addText( m );
    }

    /**
     * Add <code>value</code> to the sum of its label.
     *
     * @param m the value and meta-data to add
     */
    public void putSum( UnitEntry m )
    {
        final ReportGroup group = groupFor( m.getSource() );
        group.putSum( m );
    }

    /**
     * Add a value contribution.
     *
     * @param m value to contribute, converted if necessary
     */
    public void addSum( UnitEntry m )
    {
        final ReportGroup group = groupFor( m.getSource() );
        group.addSum( m );
    }

    /**
     * Merge an average measurement with the earlier ones of the same name.
     *
     * @param m value to contribute
     */
    public void addAverage( UnitEntry m )
    {
        final ReportGroup group = groupFor( m.getSource() );
        group.mergeAverage( m );
    }

    /**
     * Add a counter to the set.
     *
     * @param m entry to be contributed
     */
    public void addCount( UnitEntry m )
    {
        final ReportGroup group = groupFor( m.getSource() );
        group.addCount( m );
    }

    /**
     * Add a single value to the set.
     *
     * @param m entry to add
     */
    public void addValue( ValueEntry m )
    {
        final ReportGroup group = groupFor( m.getSource() );
        group.addValue( m );
    }

    /**
     * Add a single sample to the set.
     *
     * @param m entry to add
     */
    public void addSample( SampleEntry m )
    {
        final ReportGroup group = groupFor( m.getSource() );
        group.addSample( m );
    }

    /**
     * @return the registered groups
     */
    public Iterable< ReportGroup > getGroups()
    {
        // Returns a live view; groups added while it is being iterated may or may not appear.
        return this.groups.values();
    }
}
