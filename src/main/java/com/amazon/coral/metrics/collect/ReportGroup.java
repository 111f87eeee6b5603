package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.MetricSource;
import com.amazon.coral.metrics.wrapper.Dimension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;

/**
 * Thread-safe collection of metrics for a single source. The data are referenced by <b>name</b> (and in the case of
 * values, a dimension set) only.
 */
public class ReportGroup
{
    /**
     * Orders dimensions by name and then by value, so that the same set listed in a different
     * order sorts identically before comparison. A null name or value throws.
     */
    private static final Comparator< Dimension > DIMENSION_ORDER =
            (x, y) ->
            {
                int byName = x.name.compareTo( y.name );
                return 0 != byName ? byName : x.value.compareTo( y.value );
            };

    // labeled measures
    // single text entry per label
    private final HashMap< String, TextEntry > texts;
    // single sum per label using the API unit
    private final HashMap< String, UnitEntry > sums;
    // single count per label, summed in the unit of the first entry
    private final HashMap< String, UnitEntry > counts;
    // single sum per label, summed in the unit of the first entry
    private final HashMap< String, UnitEntry > weightedSums;
    // single count-weighted average per label, in the unit of the first entry
    private final HashMap< String, UnitEntry > averages;
    // value entries by name, one per distinct dimension set
    private final HashMap< String, List< ValueEntry > > valueEntries;
    // sample entries by name, one per distinct dimension set; matching samples are merged
    private final HashMap< String, List< SampleEntry > > sampleEntries;
    // guards the counts map
    private final ReentrantReadWriteLock countsLock;
    // guards the weighted sums map
    private final ReentrantReadWriteLock weightedLock;
    // every value entry in arrival order; its monitor also guards <code>valueEntries</code>
    private final List< ValueEntry > allValues;
    // the source of all entries in this group
    private final MetricSource source;

    //==============================CONSTRUCTOR ========================================/

    /**
     * Create a new report accumulator.
     */
    public ReportGroup( MetricSource source )
    {
        this.texts = new HashMap<>();
        this.sums = new HashMap<>();
        this.counts = new HashMap<>();
        this.weightedSums = new HashMap<>();
        this.averages = new HashMap<>();
        this.valueEntries = new HashMap<>();
        this.sampleEntries = new HashMap<>();
        this.countsLock = new ReentrantReadWriteLock();
        this.weightedLock = new ReentrantReadWriteLock();
        // A linked list keeps arrival order and allows cheap appends; it is only ever read through
        // an unmodifiable view.
        this.allValues = new LinkedList<>();
        this.source = source;
    }

    //===============================文字列を格納するメソッド達==================================/

    /**
     * Store an individual text entry with named within the metric's source.
     *
     * @param t entry components
     */
    public void addText( TextEntry t )
    {
        synchronized ( this.texts )
        {
            // For a given name the latest text replaces any earlier one.
            this.texts.put( t.getName(), t );
        }
    }

    //====================全ての単純な数値を格納するメソッド達=====================================/
    /**
     * Add <code>value</code> to the sum of its label.
     *
     * @param e the value and meta-data to add
     */
    public void putSum( UnitEntry e )
    {
        synchronized ( this.sums )
        {
            final UnitEntry rtn = this.sums.putIfAbsent( e.getName(), e );
            if ( null != rtn )
            {
                rtn.setValue( rtn.getValue() + e.getValue() );
            }
        }
    }

    /**
     * Add a value contribution, converted to the unit of the existing entry for this label.
     *
     * @param e value to contribute converted if necessary
     */
    public void addSum( UnitEntry e )
    {
        accumulate( e, this.weightedSums, this.weightedLock,
                    rtn ->
                    {
                        // Converts the new value to the unit already stored, so values recorded
                        // under different units still add up in a single unit.
                        final double valueInExistingUnit = e.valueIn( rtn.getUnit() );
                        rtn.setValue( rtn.getValue() + valueInExistingUnit );
                        rtn.setCount( rtn.getCount() + e.getCount() );
                    } );
    }

    /**
     * Store a copy of the entry under its name, or merge it into the existing entry for that name.
     *
     * @param e       the entry to store
     * @param map     entries by name
     * @param lock    guards the map
     * @param collate merges the entry into the existing one when the name is already present
     */
    private void accumulate( UnitEntry e,
                             HashMap< String, UnitEntry > map,
                             ReentrantReadWriteLock lock,
                             Consumer< UnitEntry > collate )
    {
        UnitEntry rtn;
        final ReentrantReadWriteLock.ReadLock rL = lock.readLock();
        try
        {
            // The read lock is taken first so that repeated names, the common case, do not
            // serialize on the write lock.
            rL.lock();
            rtn = map.get( e.getName() );
        }
        finally
        {
            rL.unlock();
        }

        if ( null == rtn )
        {
            final ReentrantReadWriteLock.WriteLock wL = lock.writeLock();
            try
            {
                wL.lock();
                // Looks the name up again under the write lock, because another thread may have
                // inserted it between the two locks.
                rtn = map.get( e.getName() );
                if ( null == rtn )
                {
                    // Stores a copy so that later merges never change the caller's entry. The
                    // first entry's value is stored as it is, with no merge.
                    map.put( e.getName(), new UnitEntry( e ) );
                    return;
                }
            }
            finally
            {
                wL.unlock();
            }
        }

        // Merging happens under the entry's own monitor and outside the map lock, so merges for
        // different names can run in parallel.
        synchronized ( rtn )
        {
            collate.accept( rtn );
        }
    }



    /**
     * Merge an entry into the count-weighted average for its name.
     *
     * @param e entry to merge
     */
    public void mergeAverage( UnitEntry e )
    {
        synchronized ( this.averages )
        {
            UnitEntry rtn = this.averages.get( e.getName() );
            if ( null == rtn )
            {
                rtn = new UnitEntry( e );
                this.averages.put( rtn.getName(), rtn );
            }
            else
            {
                // The result is a weighted mean: 10 with a count of 2 merged with 4 with a count
                // of 1 gives (20+4)/3 = 8. If the counts sum to zero, the division is by zero.
                rtn.setValue( (e.valueIn( rtn.getUnit() ) * e.getCount()
                        + rtn.getValue() * rtn.getCount())
                        / (e.getCount() + rtn.getCount()) );
                rtn.setCount( e.getCount() + rtn.getCount() );
            }
        }
    }

    /**
     * Add a counter to the set by summing values and counts.
     *
     * @param e entry to be contributed
     */
    public void addCount( UnitEntry e )
    {
        accumulate( e, this.counts, this.countsLock,
                    rtn ->
                    {
                        final double valueInExistingUnit = e.valueIn( rtn.getUnit() );
                        rtn.setValue( rtn.getValue() + valueInExistingUnit );
                        rtn.setCount( rtn.getCount() + e.getCount() );
                    } );
    }

    //===================ディメンジョンをつけたやつを格納するメソッド達===========================/

    /**
     * Add a single value to the set. A value matching an earlier entry by name and dimensions is converted to the
     * unit of that entry.
     *
     * @param e entry to add
     */
    public void addValue( ValueEntry e )
    {
        synchronized ( this.allValues )
        {
            List< ValueEntry > entries = this.valueEntries.get( e.getName() );
            if ( null == entries )
            {
                // Unlike addSample, the caller's entry is stored directly, not a copy.
                entries = new java.util.ArrayList<>( 5 );
                entries.add( e );
                this.valueEntries.put( e.getName(), entries );
            }
            else
            {
                // dimension並びが同じものがあったかチェック
                final ValueEntry oldEntry = findMatch( e, entries );
                if ( null == oldEntry )
                {
                    // An entry with a new dimension set is remembered here so that later entries
                    // with the same set can be matched against it.
                    entries.add( e );
                }
                else if ( !e.getUnit().equals( oldEntry.getUnit() ) )
                {
                    // convert to the old value's units
                    final javax.measure.unit.Unit< ? > oldUnits = oldEntry.getUnit();
                    double newValue = e.valueIn( oldUnits );
                    // Only the copy placed in allValues is converted; the list entry stays the
                    // first one, and no two values are merged.
                    e = new ValueEntry( e.getSource(), e.getName(), newValue, oldUnits, e.getDimensions() );
                }
            }

            // Every value is kept, including matching ones, so getValues returns one entry per
            // call.
            this.allValues.add( e );
        }
    } // addValue( .. )

    /**
     * Add a single sample to the set. A sample matching an earlier entry by name and dimensions is merged into that
     * entry as a count-weighted average.
     *
     * @param e entry to add
     */
    public void addSample( SampleEntry e )
    {
        synchronized ( this.sampleEntries )
        {
            final SampleEntry entry = new SampleEntry( e );
            List< SampleEntry > entries = this.sampleEntries.get( e.getName() );
            if ( null == entries )
            {
                entries = new java.util.ArrayList<>( 5 );
                entries.add( entry );
                this.sampleEntries.put( e.getName(), entries );
            }
            else
            {
                final SampleEntry oldEntry = findMatch( e, entries );
                if ( null == oldEntry )
                {
                    entries.add( entry );
                }
                else
                {
                    // The combined count is an int sum and can overflow.
                    final int newSize = e.getCount() + oldEntry.getCount();
                    final double weightedAverage =
                            (e.getCount() * e.getValue() + oldEntry.getCount() * oldEntry.getValue()) / newSize;
                    oldEntry.setCount( newSize );
                    oldEntry.setValue( weightedAverage );
                }
            }
        }
    }

    /**
     * Find a matching entry in the list. An entry without dimensions matches the first entry without dimensions;
     * otherwise the sets of dimensions must be equal.
     *
     * @param target  the entry to match
     * @param entries the entries with the same name
     * @return the matching entry, or <tt>null</tt> if none matches
     */
    private < T extends DimensionalEntry > T findMatch( T target, List< T > entries )
    {
        // An entry with no dimensions matches only another entry with no dimensions, never an
        // entry that has some.
        if ( 0 == target.getDimensions().length )
        {
            return findUnlabeled( entries );
        }
            return findSameDimensions( target, entries );
    }

    // find the first entry without dimensions
    private static < T extends DimensionalEntry > T findUnlabeled( List< T > entries )
    {
        for ( T e : entries )
        {
            if ( 0 == e.getDimensions().length )
            {
                return e;
            }
        }
        return null;
    }

    /**
     * find the potential match. the match occurs when both entries hold the same set of dimensions, ignoring order
     * and repeated dimensions.
     *
     * @param target  entry to look for
     * @param entries possible matches
     * @return <tt>null</tt> if no match is found
     */
    static < T extends DimensionalEntry > T findSameDimensions( T target, List< T > entries )
    {
        //とりあえず配列コピーしてから dimension を sort
        final Dimension[] dimensions = target.getDimensions().clone();
        Arrays.sort( dimensions, DIMENSION_ORDER );
        for ( T candidate : entries )
        {
            final Dimension[] compareTo = candidate.getDimensions().clone();
            Arrays.sort( compareTo, DIMENSION_ORDER );

            if ( sameDimensions( dimensions, compareTo ) )
            {
                return candidate;
            }
        }
        return null;
    }
    // compares two sorted dimension arrays, skipping repeated dimensions
    private static boolean sameDimensions( Dimension[] dimensions, Dimension[] compareTo )
    {
        int i = 0;
        int j = 0;
        while ( i < dimensions.length && j < compareTo.length )
        {
            if ( !dimensions[i].equals( compareTo[j] ) )
            {
                return false;
            }
            final Dimension current = dimensions[i];
            // Skips repeats, so {a, a, b} matches {a, b}.
            for ( ; i < dimensions.length && dimensions[i].equals( current ); ++i )
            {
                // skip
            }
            for ( ; j < compareTo.length && compareTo[j].equals( current ); ++j )
            {
                // skip
            }
        }
        // A match needs both arrays to be used up; if one has a dimension the other lacks, the
        // comparison fails.
        return i == dimensions.length && j == compareTo.length;
    }

    //==========================以下 getter メソッド達========================================/

    /**
     * @return a collection of text entries
     */
    public Iterable< TextEntry > getTexts()
    {
        // Returns the live map view without any lock, so it must not be read while writes may
        // still be running.
        return this.texts.values();
    }

    /**
     * @return the collection of sum entries
     */
    public Iterable< UnitEntry > getSums()
    {
        return this.sums.values();
    }

    /**
     * @return the collection of count entries
     */
    public Iterable< UnitEntry > getCounts()
    {
        return this.counts.values();
    }

    /**
     * @return the collection of accumulated sum entries
     */
    public Iterable< UnitEntry > getWeightedSums()
    {
        return this.weightedSums.values();
    }

    /**
     * @return the collection of average entries
     */
    public Iterable< UnitEntry > getAverages()
    {
        return this.averages.values();
    }

    /**
     * @return every value entry, in arrival order
     */
    public Iterable< ValueEntry > getValues()
    {
        return Collections.unmodifiableList( this.allValues );
    }

    /**
     * @return all sample entries
     */
    public Iterable< SampleEntry > getSamples()
    {
        // This check runs without the sampleEntries lock.
        if ( this.sampleEntries.isEmpty() )
        {
            return Collections.< com.amazon.coral.metrics.collect.SampleEntry > emptyList();
        }

        final List< SampleEntry > combinedValues =
                flatten( this.sampleEntries.values() );

        return Collections.unmodifiableList( combinedValues );
    }

    //HashMap< String, List< SampleEntry > > 用の平坦化。
    private List< SampleEntry > flatten( Collection< List< SampleEntry > > input )
    {
        final List< SampleEntry > returnList = new ArrayList<>();

        for ( List< SampleEntry > entryList : input )
        {
            returnList.addAll( entryList );
        }
        return returnList;
    }

    /**
     * @return <tt>true</tt> when there are <b>any</b> value or sample entries.
     */
    public boolean hasEntries()
    {
        // Text, sum, count and average entries are not counted here; only values and samples are.
        return this.allValues.size() > 0 || this.sampleEntries.size() > 0;
    }

    /**
     * @return the source for this group
     */
    public MetricSource getSource()
    {
        return this.source;
    }
}
