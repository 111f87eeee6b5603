package a.c.profiler;

/**
 * Used to track and profile information about the execution of labeled code bracketed within
 * calls to begin and end a scope.
 * <p/>
 * This class is a <i>Facade</i> to the current {@link ProfilerProvider}.
 */
public final class Profiler
{
    /**
     * Begins a scope with the given operation name.
     * <p>Usage:</p>
     * <pre><blockquote>
     * ts = Profiler.startScope( "Bar");
     * try 
     * {
     *     // Do something expensive or interesting
     * }
     * finally
     * {
     *     Profiler.endScope( ts);
     * }
     * </blockquote></pre>
     * <p>
     * Scopes with the same operation name are combined under a single entry, so the
     * operation name should not be built from ever-changing values.
     * </p>
     */
    public static ProfilerScope startScope( final String operation)
    {
        // The provider is looked up on every call, but the holder fixes it once, so every call
        // goes to the same instance.
        return ProfilerProvider.getProvider().startScope( operation);
    }

    /**
     * Begins a scope and stores it under a name, so that it can later be ended with
     * {@link #endScopeById(String)}.
     */
    public static ProfilerScope startNamedScope( final String name, final String operation) throws Exception
    {
        return ProfilerProvider.getProvider().startNamedScope( name, operation);
    }

    /**
     * Ends a scope that was started with the startScope or startNamedScope.
     * 
     * @param scope
     *            A scope that was returned from calling of the two foregoing methods on the profiler.
     */
    public static void endScope( final ProfilerScope scope)
    {
        ProfilerProvider.getProvider().endScope( scope);
    }

    /**
     * Ends a scope that was stored under the given name by startNamedScope.
     */
    public static void endScopeById( final String name)
    {
        ProfilerProvider.getProvider().endScopeById( name);
    }

    /**
     * Records a count and a duration for an operation without opening a scope.
     */
    static public void recordTiming( final String operation, final long count, final long duration)
    {
        ProfilerProvider.getProvider().recordTiming( operation, count, duration);
    }

    /**
     * Allows you to just increment a counter.
     * @param name The value being tracked.
     */
    static public void incrementCounter( final String name)
    {
        // A counter is recorded as a timing with count 1 and elapsed time 0.
        ProfilerProvider.getProvider().recordTiming( name, 1, 0);
    }

    /**
     * Records a count for an event, with no elapsed time.
     * @param name The type of event which was captured, this may
     * simply be the name of a metric like CustomerLookups.
     * @param count The count recorded for the event.
     */
    static public void recordTime( final String name, final long count)
    {
        // The count is recorded with an elapsed time of 0.
        ProfilerProvider.getProvider().recordTiming( name, count, 0);
    }

    /**
     * Returns true if scope values are collected.
     */
    public static boolean isTrackingEnabled()
    {
        return ProfilerProvider.getProvider().isTrackingEnabled();
    }
    
    /**
     * Returns true if log messages are generated.
     */
    public static boolean isLoggingEnabled()
    {
        return ProfilerProvider.getProvider().isLoggingEnabled();
    }

    private Profiler()
    {
    }
}
