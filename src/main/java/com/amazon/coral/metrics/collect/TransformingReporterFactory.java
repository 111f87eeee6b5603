package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.format.ChildReporter;
import com.amazon.coral.metrics.format.ReporterFactory;

/**
 * A factory of reporters that transform their buffered groups before writing them to a child reporter.
 */
public class TransformingReporterFactory
        implements ReporterFactory
{
    // transforms the groups of each created reporter
    private final GroupTransform transform;
    // write the collated data points to this log
    private final ReporterFactory childFactory;

    /**
     * Create a transforming reporter factory
     *
     * @param childFactory  collects merged values and performs log writes
     * @param transform     transforms the measures arriving from each source
     *
     * @throws IllegalArgumentException if either argument is <tt>null</tt>
     */
    public TransformingReporterFactory( ReporterFactory childFactory, GroupTransform transform )
    {
        if ( null == childFactory )
        {
            // Both arguments are checked so that every reporter created later has a usable child
            // factory and transform.
            throw new IllegalArgumentException();
        }
        if ( null == transform )
        {
            throw new IllegalArgumentException();
        }

        this.childFactory = childFactory;
        this.transform = transform;
    }

    /**
     * Create a transforming reporter
     */
    @Override
    public ChildReporter create()
    {
        // The same transform instance is shared by every reporter this factory creates, so it must
        // be safe to use from several reporters.
        return new TransformingReporter( this.childFactory.create(), this.transform );
    }
}
