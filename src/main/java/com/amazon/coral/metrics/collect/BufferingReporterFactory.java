package com.amazon.coral.metrics.collect;

import com.amazon.coral.metrics.format.ChildReporter;
import com.amazon.coral.metrics.format.ReporterFactory;

/**
 * A {@link ReporterFactory} that creates BUFFERING reporters, each writing to a reporter from the child factory.
 */
public class BufferingReporterFactory
        implements ReporterFactory
{
    // reporters that will actually see the collected data
    private final ReporterFactory childFactory;

    /**
     * Create a buffering reporter factory
     *
     * @param childFactory creates the reporters that receive the collected data
     */
    public BufferingReporterFactory( ReporterFactory childFactory )
    {
        // Rejects null at construction, before any reporter is created.
        if ( null == childFactory )
        {
            throw new IllegalArgumentException( "childReporterFactory must not be null" );
        }

        this.childFactory = childFactory;
    }

    /**
     * Create a reporter that accumulates data and passes it to a child reporter when it is {@link
     * BufferingReporter#release() released}.
     *
     * @return a non-<tt>null</tt> reporter
     */
    public BufferingReporter createReporter()
    {
        // Each buffering reporter gets its own child, created fresh from the child factory.
        return new BufferingReporter( this.childFactory.create() );
    }

    /**
     * Create a buffering reporter.
     *
     * @see ReporterFactory#createChild()
     */
    @Override
    public ChildReporter create()
    {
        // Returning a buffering reporter as the child lets these factories be nested in chains.
        return createReporter();
    }
}
