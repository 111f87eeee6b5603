package com.amazon.coral.metrics.collect;

/**
 * Transforms report groups before they are flushed.
 */
public interface GroupTransform
{
    /**
     * Transform the input list
     *
     * @param source the list of relevant groups
     *
     * @return some new set of merged groups
     */
    Iterable< ReportGroup > transform( Iterable< ReportGroup > source );
}
