package a.c.profiler;

import config.loader.AppEnvironment;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The default implementation of the ProfilerProvider, which creates {@link DefaultProfilerScope} instances that
 * write their summaries using log4j.
 * <p>
 * When the environment is initialized, the following environment properties control what is collected and logged:
 * 
 * <pre>
 * Profiler.enableTracking=(true|false)
 * Profiler.enableLogging=(true|false)
 * </pre>
 * 
 * Tracking additionally requires info level logging to be enabled on the profiler logger.
 * </p>
 */
public final class Log4jProfilerProvider extends ProfilerProvider
{
    /** Default logging */
    static final Logger logger = LogManager.getLogger( Profiler.class.getName());

    /** true if the implementation supports tracking scopes and recording individual values */
    public static final boolean TRACKING_SUPPORTED = true;

    /** true if the implementation supports logging the scope values */
    public static final boolean LOGGING_SUPPORTED = true;

    /** Defines what the name of the property is that controls if scope values are tracked */
    public static final String TRACKING_PROPERTY = "Profiler.enableTracking";

    /** Defines what the name of the property is that controls if scope values are logged */
    public static final String LOGGING_PROPERTY = "Profiler.enableLogging";

    /** Defines what the value of the properties that controls if scope values are tracked */
    private static boolean trackingEnabled = TRACKING_SUPPORTED && LOGGING_SUPPORTED;

    /** Defines what the value of the properties that controls if scope values are logged */
    private static boolean loggingEnabled = LOGGING_SUPPORTED;

    /** True if the initialize method was called */
    private static boolean initialized = false;

    /**
     * Settings are read once, when the class loads. If the environment is initialized after that,
     * this class does not see the change.
     */
    static
    {
        initialize();
    }

    /** Initializes the static variables */
    private static void initialize()
    {
        // The guard makes repeated calls do nothing, so the values stay fixed after the first
        // call.
        if( !initialized) 
        {
            // The defaults are set first, so each environment property is only an override and
            // missing properties keep these values.
            trackingEnabled = TRACKING_SUPPORTED && LOGGING_SUPPORTED;
            loggingEnabled = LOGGING_SUPPORTED;
            if(AppEnvironment.isInitialized())
            {
                trackingEnabled = AppEnvironment.getBooleanOr( TRACKING_PROPERTY,trackingEnabled);
                loggingEnabled = AppEnvironment.getBooleanOr( LOGGING_PROPERTY, loggingEnabled);
            }

            if( logger != null) 
            {
                // Summaries are written at info level, so tracking is turned off whenever that
                // level is disabled on the profiler logger.
                trackingEnabled &= logger.isInfoEnabled();
            }

            initialized = true;
        }
    }

    /**
     * @inheritDoc
     */
    public ProfilerScope startNamedScope( final String operation, final String name) throws Exception
    {
        // When tracking is disabled, startScope returns null, and that null is what gets stored
        // under the name.
        final ProfilerScope da = startScope( operation);
        synchronized( scopes)
        {
            if( scopes.containsKey( name)) {
                throw new Exception( "identifier "+name+" already corresponds to a stored ProfilerScope");
            }
            scopes.put( name, da);
        }
        return da;
    }

    /**
     * Returns null if tracking is disabled.
     * @inheritDoc
     */
    public ProfilerScope startScope( final String operation)
    {
        // Callers receive null here. endScope accepts null, so the usual try/finally pattern still
        // works.
        if( !trackingEnabled) {
            return null;
        }
        
        final DefaultProfilerScope da = new DefaultProfilerScope( operation);
        da.start();

        return da;
    }

    /**
     * Ends a named scope, by name. Calling this with a name that does not correspond
     * to an active scope will simply ignore it.
     * @inheritDoc
     */
    public void endScopeById( final String name)
    {
        synchronized( scopes)
        {
            // The entry is removed under the lock, so a given name can end its scope at most once.
            final ProfilerScope da = (ProfilerScope) scopes.remove( name);
            if( da != null) {
                endScope( da);
            }
        }
    }

    /**
     * @inheritDoc
     */
    public void endScope( final ProfilerScope da)
    {
        if( !trackingEnabled) 
        {
            return;
        }

        if( da != null)
        {
            ((DefaultProfilerScope) da).stop();
        }
    }

    /**
     * Records a single timing. Enter a name, and values for the
     * count and elapsed time for the statistic being collected.
     * 
     * @param name The name of the statistic to record for this sample.
     * @param count The number of units being measured.
     * @param elapsedTime The total elapsed time for this sample.
     */
    public void recordTiming(String name, long count, long elapsedTime)
    {
        if( !trackingEnabled)
        {
            return;
        }
        
        // With no active scope on this thread, this scope becomes its own root and its summary is
        // logged at once. Otherwise its totals are added to the current root.
        new DefaultProfilerScope(name).completeWithTimes(elapsedTime, count);
    }    
    
    /**
     * {@inheritDoc}
     */
    public boolean isTrackingEnabled()
    {
        return trackingEnabled;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean isLoggingEnabled()
    {
        return loggingEnabled;
    }
    
    /**
     * {@inheritDoc}
     */
    public void addDetail(String detail)
    {
        if( !trackingEnabled)
        {
            return;
        }

        DefaultProfilerScope.addDetailToCurrentScope(detail);
    }

    /**
     * {@inheritDoc}
     */
    public void setOperationName(final String operation)
    {
        // Unlike the other methods, these two do not check trackingEnabled. With no active scope
        // they do nothing.
        DefaultProfilerScope.setCurrentOperationName(operation);
    }

    /**
     * {@inheritDoc}
     */
    public void addTime(long time)
    {
        DefaultProfilerScope.addTimeToCurrentScope(time);
    }

    /**
     * {@inheritDoc}
     */
    public void addEntry(String name, String value)
    {
        if( !trackingEnabled)
        {
            return;
        }
        DefaultProfilerScope.addEntryToCurrentScope(name,value);
    }

    /**
     * {@inheritDoc}
     */
    public void addCounter(String name, long count, String countType)
    {
        if( !trackingEnabled)
        {
            return;
        }

        DefaultProfilerScope.addCounterToCurrentScope(name,count,countType);
    }

    public boolean hasActiveScope()
    {
        return DefaultProfilerScope.isScopeActive();
    }
    
    /**
     * This map is shared by all threads and is only accessed inside synchronized(scopes).
     */
    private final static HashMap scopes = new HashMap();

}
