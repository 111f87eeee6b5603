package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.format.ChildReporter;

/**
 * A buffering reporter that first transforms the buffered groups before they are flushed.
 *
 */
public class TransformingReporter
        extends BufferingReporter
{
    // transforms the incoming groups
    private final GroupTransform transform;

    /**
     * Create a transforming reporter. The transform must manage its own state
     *
     * @param child      the line writer
     * @param transform  the transformer to perform merges
     */
    public TransformingReporter( ChildReporter child, GroupTransform transform )
    {
        // transform is not checked for null here; a null transform fails only when getGroups runs
        // at flush.
        super( child );
        this.transform = transform;
    }

    /**
     * Transform the incoming entries
     *
     * @see BufferingReporter#getGroups()
     */
    @Override
    protected Iterable< ReportGroup > getGroups()
    {
        final Iterable< ReportGroup > iterable = super.getGroups();
        // The transform sees the live group views, and flush forwards whatever groups it returns.
        return this.transform.transform( iterable );
    }
}
