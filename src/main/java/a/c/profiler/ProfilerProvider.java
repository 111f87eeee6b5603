package a.c.profiler;

/**
 * Defines the mechanism for managing profile information and events.
 * <p>
 * The implementation is chosen by the system property named after this class; the
 * {@link Log4jProfilerProvider} is used when it is not set.
 * </p>
 */
public abstract class ProfilerProvider
{
    private static class ProviderHolder
    {
        /**
         * The holder class delays creating the provider until the first getProvider call. Class
         * initialization makes that creation happen only once, even across threads.
         */
        public static ProfilerProvider PROVIDER = createProvider();

        public static ProfilerProvider createProvider()
        {
            // The system property key is this class's fully qualified name. If the property is not
            // set, the Log4j provider is used.
            String providerClassName = System.getProperty( ProfilerProvider.class.getName(), Log4jProfilerProvider.class.getName());
            try
            {
                // The named class must be a ProfilerProvider and must have a no-argument
                // constructor.
                return (ProfilerProvider) Class.forName( providerClassName).newInstance();
            }
            catch( final Throwable e)
            {
                // Any failure, including a missing class or a failed cast, becomes a
                // RuntimeException. Because this runs during class initialization, the first
                // getProvider call throws ExceptionInInitializerError and later calls throw
                // NoClassDefFoundError.
                throw new RuntimeException( "Can not instantiate ProfilerProvider " + providerClassName);
            }
        }
    }

    /**
     * Returns the ProfilerProvider related to the system property
     * ProfilerProvider.class.getName();
     * <p>If not specified, it is the Log4jProfilerProvider.
     */
    public static ProfilerProvider getProvider()
    {
        return ProviderHolder.PROVIDER;
    }

    /**
     * Begins a scope and stores it under a name for later closure.
     * @param operation The name of the operation being profiled
     * @param name The name under which the scope is stored; it has no bearing on what gets logged by the profiler.
     */
    public abstract ProfilerScope startNamedScope( String operation, String name) throws Exception;

    /**
     * Begins a scope with the given operation name.
     */
    public abstract ProfilerScope startScope( String operation);

    /**
     * Ends a scope that was started with the startScope or startNamedScope.
     * 
     * @param scope
     *            A scope that was returned from calling of the two foregoing methods on the profiler.
     */
    public abstract void endScope( ProfilerScope scope);

    /**
     * Ends a scope that was stored under the given name.
     * 
     * @param name
     *            The name provided to {@link #startNamedScope(String, String)}.
     */
    public abstract void endScopeById( String name);

    /**
     * Records a count and a duration for an operation without opening a scope.
     */
    abstract public void recordTiming( String operation, long count, long duration);

    /**
     * Returns true if the implementation is collecting the scope values.
     */
    public abstract boolean isTrackingEnabled();

    /**
     * Returns true if the implementation generates logging output.
     */
    public abstract boolean isLoggingEnabled();

    /**
     * Allows you to set the current operation name
     */
    public abstract void setOperationName( final String name);

    /**
     * Allows you to add more time to the current scope
     */
    public abstract void addTime( final long elapsed);

    /**
     * Returns true if there is a current operation defined
     */
    public abstract boolean hasActiveScope();

    /**
     * Adds a detail to the current scope.
     * 
     * @param detail
     *            A detail about the method call
     */
    abstract public void addDetail( String detail);

    /**
     * Adds an info entry to the current scope
     * 
     * @param key
     *            The key which you'd like to know about.
     * @param value
     *            The value of the key
     */
    abstract public void addEntry( String key, String value);

    /**
     * Adds a counter to the current scope
     * 
     * @param key
     *            The key which you'd like to know about.
     * @param value
     *            The value of the key
     * @param countType
     *            The context in which the value was counted.
     */
    abstract public void addCounter( String key, long value, String countType);
}
