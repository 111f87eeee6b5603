package a.c.profiler;

import config.loader.AppEnvironment;
import config.loader.TypeConverters;

import com.amazon.coral.metrics.Metrics;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * This is the default implementation of the {@code ProfilerScope} class, used by the
 * {@code Log4jProfilerProvider}. When the root scope of a thread is stopped, a summary of it and of its
 * child scopes is written as a single info message using log4j.
 * <p>
 * The summary also contains values taken from the thread context (MDC). Which MDC fields are reported is
 * configured with the environment property "Profiler.mdcFields"; the MDC names of the request id and of the
 * remote address can be set with "Profiler.requestIdMDCField" and "Profiler.remoteAddrMDCField". The remote
 * address is the only required field and is always written, even when it is missing.
 * </p>
 */

public final class DefaultProfilerScope extends ProfilerScope
{
    static final String HOST_ERROR_TEXT = "** HOST ERROR DETECTED **";
    static final String UNKNOWN_APPLICATION_TEXT = "** UNKNOWN APPLICATION **";
    static final String REQUEST_ID_FIELD_PROPERTY = "Profiler.requestIdMDCField";
    static final String REMOTE_ADDR_FIELD_PROPERTY = "Profiler.remoteAddrMDCField";
    static final String MDC_FIELDS_PROPERTY = "Profiler.mdcFields";
    static final String QUERY_NAME_KEY = "queryName";
    static final String MDC_FIELD_NAME_KEY = "mdcFieldName";
    static final String REQUIRED_KEY = "required";

    /**
     * A context inherited by child threads; it is closed and removed when the root scope of the thread completes.
     */
    public final static ThreadLocal<Metrics> inheritedContext = new InheritableThreadLocal<>();

    private final static Object LOCK = new Object();

    private static boolean initialized = false;

    private final static Logger LOGGER = LogManager.getLogger( Profiler.class.getName());

    private final static Logger diagnosticLogger = LogManager.getLogger( ProfilerScope.class);

    private static String applicationName;

    /**
     * The value is taken from applicationName when the scope is created. A "Program" entry
     * replaces it for this scope only.
     */
    private String programName = applicationName;

    private static String hostName = null;

    /**
     * Holds the current thread's root scope. It is not inherited by child threads.
     */
    private final static ThreadLocal currentScope = new ThreadLocal();

    private static final List<MdcField> mdcFields = new ArrayList<MdcField>();

    private Map childScopes = null;

    private long startTime = 0;

    private long endTime = 0;

    private long elapsedTime = 0;

    private long count = 0;

    private String operationName;

    private List details = null;

    private Map entries = null;

    private Object attachment = null;

    private List counters = null;

    private DefaultProfilerScope rootScope = null;

    private DefaultProfilerScope sameNamedScope = null;

    private final static String SEPARATOR_LINE = repeat( '-', 72);

    private static final MessageFormat TIME_FORMAT = new MessageFormat( "{0,number,#.###}");

    private static final FieldPosition FIELD_POSITION = new FieldPosition( 0);

    private static final String LINE_SEPARATOR = System.getProperty( "line.separator", "\n");

    static
    {
        initialize();
    }

    static void initialize()
    {
        if( AppEnvironment.isInitialized())
        {
            // If the property is not set, the MDC name "requestId" is used.
            String tmp = AppEnvironment.getString( REQUEST_ID_FIELD_PROPERTY);
            if( tmp == null)
            {
                tmp = "requestId";
            }
            final String requestIdMdcField = tmp;

            // If the property is not set, the MDC name "remoteAddress" is used.
            tmp = AppEnvironment.getString( REMOTE_ADDR_FIELD_PROPERTY);
            if( tmp == null)
            {
                tmp = "remoteAddress";
            }
            final String remoteAddrMdcField = tmp;

            // This builds the default spec for the mdcFields property. It lists seven fields, and
            // only REMOTE_ADDR is marked required. The MDC names for RequestId and REMOTE_ADDR
            // come from the two values read above.
            final String defaultMdcFieldSpecs = new StringBuilder().append( '*').append( '.').append( '*').append( '.').append( MDC_FIELDS_PROPERTY).append(
                    "=").append( '(').append( '{').append( QUERY_NAME_KEY).append( '=').append( "CustomerId").append( ';').append( ' ').append(
                    MDC_FIELD_NAME_KEY).append( '=').append( "customerId").append( ';').append( ' ').append( REQUIRED_KEY).append( '=').append(
                    "false").append( ';').append( '}').append( ',').append( ' ').append( '{').append( QUERY_NAME_KEY).append( '=').append( "RequestId")
                    .append( ';').append( ' ').append( MDC_FIELD_NAME_KEY).append( '=').append( requestIdMdcField).append( ';').append( ' ').append(
                            REQUIRED_KEY).append( '=').append( "false").append( ';').append( '}').append( ',').append( ' ').append( '{').append(
                            QUERY_NAME_KEY).append( '=').append( "REMOTE_ADDR").append( ';').append( ' ').append( MDC_FIELD_NAME_KEY).append( '=')
                    .append( remoteAddrMdcField).append( ';').append( ' ').append( REQUIRED_KEY).append( '=').append( "true").append( ';').append(
                            '}').append( ',').append( ' ').append( '{').append( QUERY_NAME_KEY).append( '=').append( "ClientProgram").append( ';').append(
                            ' ').append( MDC_FIELD_NAME_KEY).append( '=').append( "ClientProgram").append( ';').append( ' ').append( REQUIRED_KEY).append(
                            '=').append( "false").append( ';').append( '}').append( ',').append( ' ').append( '{').append( QUERY_NAME_KEY).append( '=')
                    .append( "ClientHost").append( ';').append( ' ').append( MDC_FIELD_NAME_KEY).append( '=').append( "ClientHost").append( ';').append(
                            ' ').append( REQUIRED_KEY).append( '=').append( "false").append( ';').append( '}').append( ',').append( ' ').append( '{')
                    .append( QUERY_NAME_KEY).append( '=').append( "ImmedCallerId").append( ';').append( ' ').append( MDC_FIELD_NAME_KEY).append( '=')
                    .append( "ImmedCallerId").append( ';').append( ' ').append( REQUIRED_KEY).append( '=').append( "false").append( ';').append( '}')
                    .append( ',').append( ' ').append( '{').append( QUERY_NAME_KEY).append( '=').append( "ImmedCallerName").append( ';').append( ' ')
                    .append( MDC_FIELD_NAME_KEY).append( '=').append( "ImmedCallerName").append( ';').append( ' ').append( REQUIRED_KEY).append( '=')
                    .append( "false").append( ';').append( '}').append( ',').append( ' ').append( ')').append( ';').toString();

            AppEnvironment.setStringValue( defaultMdcFieldSpecs, DefaultProfilerScope.class.getName());

            applicationName = AppEnvironment.getAppName();
            final List mdcFieldSpecs = AppEnvironment.getVector( MDC_FIELDS_PROPERTY);

            // Clearing the list first keeps a second call to initialize from duplicating the
            // fields.
            mdcFields.clear();
            for( final Iterator iter = mdcFieldSpecs.iterator(); iter.hasNext();)
            {
                final Map mdcFieldSpec = (Map) iter.next();
                final String mdcFieldName = (String) mdcFieldSpec.get( MDC_FIELD_NAME_KEY);
                final String queryName = (String) mdcFieldSpec.get( QUERY_NAME_KEY);

                // A spec that lacks either name is skipped with a warning and does not stop the
                // rest of the list.
                if( (mdcFieldName != null) && (queryName != null))
                {
                    // A field is required only when this value converts to true. A null or false
                    // value makes it optional.
                    final Boolean isRequired = TypeConverters.asBoolean( mdcFieldSpec.get( REQUIRED_KEY));
                    if( (isRequired != null) && isRequired.booleanValue())
                    {
                        mdcFields.add( new RequiredMdcField( mdcFieldName, queryName));
                    }
                    else
                    {
                        mdcFields.add( new OptionalMdcField( mdcFieldName, queryName));
                    }
                }
                else
                {
                    diagnosticLogger.warn( "Ignoring specification " + mdcFieldSpec + " wich is element"
                            + " of the list of " + MDC_FIELDS_PROPERTY + " as it is missing one"
                            + " of the required fields");
                }
            } // for each MDC field spec
        }
        else
        {
            // When there is no environment, this fallback uses the same field set, with
            // remoteAddress as the one required field.
            mdcFields.add( new OptionalMdcField( "requestId", "RequestId"));
            mdcFields.add( new OptionalMdcField( "customerId", "CustomerId"));
            mdcFields.add( new RequiredMdcField( "remoteAddress", "REMOTE_ADDR"));
            mdcFields.add( new OptionalMdcField( "ClientProgram", "ClientProgram"));
            mdcFields.add( new OptionalMdcField( "ClientHost", "ClientHost"));
            mdcFields.add( new OptionalMdcField( "ImmedCallerId", "ImmedCallerId"));
            mdcFields.add( new OptionalMdcField( "ImmedCallerName", "ImmedCallerName"));
        }

        // A null or empty application name is replaced, so the summary never shows a blank name.
        if( (applicationName == null) || (applicationName.length() == 0))
        {
            applicationName = UNKNOWN_APPLICATION_TEXT;
        }

        if( diagnosticLogger.isDebugEnabled())
        {
            diagnosticLogger.debug( "s_appName = " + applicationName);
            for( final Iterator iter = mdcFields.iterator(); iter.hasNext();)
            {
                diagnosticLogger.debug( iter.next());
            }
        }

        if( LOGGER == null)
        {
            throw new IllegalStateException( "Cannot work without logging category");
        }
    }

    /** Returns true if a scope is currently active on this thread */
    static boolean isScopeActive()
    {
        return null != currentScope.get();
    }

    /** Adds a detail to the current scope */
    public static void addDetailToCurrentScope( final String detail)
    {
        final DefaultProfilerScope scope = (DefaultProfilerScope) currentScope.get();
        if( null != scope)
        {
            scope.getDetails().add( detail);
        }
        else
        {
            LOGGER.warn( "Details added when no root scope defined: '" + detail + "'");
        }
    }

    /** Allows you to set the current operation name */
    public static void setCurrentOperationName( final String name)
    {
        final DefaultProfilerScope scope = (DefaultProfilerScope) currentScope.get();
        if( null != scope)
        {
            scope.operationName = name;
        }
    }

    static void addTimeToCurrentScope( final long time)
    {
        final DefaultProfilerScope scope = (DefaultProfilerScope) currentScope.get();
        if( null != scope)
        {
            scope.elapsedTime += time;
        }
    }

    /**
     * Adds an info entry to the current scope
     * @param key The key which you'd like to know about.
     * @param value The value of the key
     */
    public static void addEntryToCurrentScope( final String key, final String value)
    {
        final DefaultProfilerScope scope = (DefaultProfilerScope) currentScope.get();
        if( null != scope)
        {
            // The "Program" key sets programName and is not stored among the entries.
            if( "Program".contentEquals( key))
            {
                scope.programName = value;
            }
            else
            {
                scope.getEntries().put( key, value); // just another entry
            }
        }
        else
        {
            LOGGER.warn( "Additional entries added when no root scope defined: '" + key + "=" + value + "'");
        }
    }

    /**
     * Adds a group of entries to the current scope
     * @param entries A map containing the information to be added with
     * the keys being of type String and the values being of type String...
     */
    public static void addEntriesToCurrentScope( final Map entries)
    {
        final DefaultProfilerScope scope = (DefaultProfilerScope) currentScope.get();
        if( null != scope)
        {
            scope.getEntries().putAll( entries);
        }
        else
        {
            LOGGER.warn( "Additional entries hash added when no root scope defined:'");
        }
    }

    /**
     * Adds a counter to the current scope
     * @param key The key which you'd like to know about.
     * @param value The value of the key
     * @param unit The scale units context in which the value is derived
     */
    public static void addCounterToCurrentScope( final String key, final long value, final String unit)
    {
        final DefaultProfilerScope scope = (DefaultProfilerScope) currentScope.get();
        // The counter is built as "key=value unit"; for example, ("bytes", 42, "B") gives
        // "bytes=42 B".
        final StringBuffer counter = new StringBuffer();
        counter.append( key).append( "=");
        counter.append( value).append( ' ');
        counter.append( unit);
        if( null != scope)
        {
            scope.getCounters().add( counter.toString());
        }
        else
        {
            LOGGER.warn( "Counters added when no root scope defined: '" + counter.toString() + "'");
        }
    }

    /**
     * Returns the counter set for this scope, creating one as
     * is required if one has not already been initialized.
     */
    private List getCounters()
    {
        if( counters == null)
        {
            counters = new LinkedList();
        }
        return counters;
    }

    /**
     * Create a profiling scope.
     * 
     * @see Profiler
     */
    protected DefaultProfilerScope( final String operation)
    {
        this.operationName = operation;
    }

    protected void start()
    {
        // a started scope that becomes the root keeps a table of its child scopes
        linkToParent( true);

        this.startTime = System.currentTimeMillis();
    }

    /**
     * Registers this scope with the thread's root scope, or makes it the
     * root scope if none is active.
     */
    private void linkToParent( final boolean topLevelRequest)
    {
        // The first scope started on a thread becomes the root. Every later scope on that thread
        // registers with it.
        this.rootScope = (DefaultProfilerScope) currentScope.get();
        if( this.rootScope == null) // there is no active scope
        {
            currentScope.set( this); // mark this is the current scope
            this.rootScope = this; // mark this as the root scope
            if( topLevelRequest)
            {
                // Only a root created by start() gets a child table. A root created by
                // completeWithTimes has none, so its Timing line is empty.
                this.childScopes = new LinkedHashMap( 10); // must have the child collection
            }
        }
        else
        {
            // sameNamedScope is the first child of the root scope with
            // this operation name; later scopes of that name add their
            // totals to it.
            sameNamedScope = (DefaultProfilerScope) rootScope.childScopes.get( operationName);
            if( sameNamedScope == null) // this is the first of its kind
            {
                rootScope.childScopes.put( operationName, this); // just a new one
                sameNamedScope = this; // make the same-named scope reference this
            }
        }
    }

    /**
     * Tells the profiler that this scope is finished; a root scope logs its summary.
     */
    protected void stop()
    {
        this.endTime = System.currentTimeMillis();
        // The elapsed time is added, not assigned, so repeated start/stop cycles on one scope
        // accumulate.
        this.elapsedTime += (this.endTime - this.startTime); // add more elapsed time.
        this.count++;

        completeScope();
    }

    /**
     * Common cleanup routine for stop and completeWithTimes.
     */
    private void completeScope()
    {
        // Only the root logs a summary and clears the thread's current scope. After that, the next
        // scope started on this thread becomes a new root.
        if( this.rootScope == this) // this is the root scope for this thread
        {
            final Metrics printer = inheritedContext.get();
            if( printer != null)
            {
                printer.close();
                inheritedContext.remove();
            }

            // Reverse engineer start time in order to properly associate
            // subordinate events...
            this.startTime = this.endTime - this.elapsedTime;

            // Log the summary only if an end time was recorded
            if( this.endTime > 0)
            {
                logSummary();
            }
            else
            {
                diagnosticLogger.warn( "The end time is set to 0, it appears this could mean that there's no real root scope");
            }

            // No scope is active on this thread any more
            currentScope.set( null);
        }
        else
        {
            // Add this scope's attachment to the root scope's details
            if( this.attachment != null)
            {
                this.rootScope.getDetails().add( this.attachment);
            }

            // Add the totals of this scope to the first scope of the same name
            if( this.sameNamedScope != this)
            {
                this.sameNamedScope.elapsedTime += this.elapsedTime;
                this.sameNamedScope.count += this.count;
            }
        }
    }

    /**
     * Completes this scope with an elapsed time and a count measured elsewhere.
     */
    protected void completeWithTimes( final long elapsedTime, final long count)
    {
        linkToParent( false);
        // Here the elapsed time and count are assigned, not accumulated, and start() is never
        // called.
        this.elapsedTime = elapsedTime;
        this.count = count;
        this.endTime = System.currentTimeMillis();

        completeScope();
    }

    /**
     * A lazy loaded collection for storing any additional
     * details about this scope.
     */
    private List getDetails()
    {
        if( details == null)
        {
            details = new LinkedList();
        }
        return details;
    }

    /**
     * A lazy loaded collection for storing any additional
     * entries about this scope.
     */
    private Map getEntries()
    {
        if( entries == null)
        {
            entries = new HashMap();
        }
        return entries;
    }

    private void appendEntries( final StringBuffer buffer)
    {
        for( final Iterator ii = entries.entrySet().iterator(); ii.hasNext();)
        {
            final Map.Entry entry = (Map.Entry) ii.next();
            buffer.append( entry.getKey()).append( '=').append( entry.getValue()).append( LINE_SEPARATOR);
        }
    }

    /**
     * Returns whatever object was attached to this scope as an attachment.
     */
    public Object getAttachment()
    {
        return attachment;
    }

    /**
     * Associates the given object as an attachment to this scope.
     */
    public void setAttachment( final Object value)
    {
        attachment = value;
    }

    /**
     * Returns the local host name, looked up once.
     */
    public static String getHostName2()
    {
        // The host name is looked up once and cached. A failed lookup is cached as HOST_ERROR_TEXT
        // and is not retried.
        if( hostName == null)
        {
            try
            {
                hostName = InetAddress.getLocalHost().getHostName();
            }
            catch( final UnknownHostException ex)
            {
                hostName = HOST_ERROR_TEXT;
            }
        }
        return hostName;
    }

    /**
     * A simple utility characters for padding
     * out log statements
     */
    static String repeat( final char theChar, final int theTimes)
    {
        final StringBuffer sb = new StringBuffer( theTimes);
        for( int ii = 0; ii < theTimes; ++ii)
        {
            sb.append( theChar);
        }
        return sb.toString();
    }

    /**
     * Writes the summary of this scope as a single log message, if info logging
     * and profiler logging are enabled.
     */
    private void logSummary()
    {
        // Both conditions are checked, so nothing is formatted when either the log level or the
        // profiler setting would drop the message.
        if( LOGGER.isInfoEnabled() && Profiler.isLoggingEnabled())
        {
            final StringBuffer buffer = new StringBuffer( 1000);

            appendTo( buffer);

            LOGGER.info( buffer.toString());
        }
    }

    void appendTo( final StringBuffer buffer)
    {
        buffer.append( SEPARATOR_LINE).append( LINE_SEPARATOR);
        buffer.append( "EndTime=").append( new Date( endTime)).append( LINE_SEPARATOR);
        buffer.append( "StartTime=");
        // The start time is printed in seconds with up to three decimals; for example, 1234567 ms
        // prints as 1234.567.
        synchronized( TIME_FORMAT)
        {
            TIME_FORMAT.format( new Object[] { new Double( ((double) startTime) / 1000d) }, buffer, FIELD_POSITION);
        }
        buffer.append( LINE_SEPARATOR);
        buffer.append( "Time=").append( elapsedTime).append( " msecs").append( LINE_SEPARATOR);
        buffer.append( "Hostname=").append( getHostName2()).append( LINE_SEPARATOR);
        buffer.append( "Timing=");
        appendTimings( buffer).append( LINE_SEPARATOR);
        if( (counters != null) && (counters.size() > 0))
        {
            buffer.append( "Counters=");
            appendCounters( buffer).append( LINE_SEPARATOR);
        }
        buffer.append( "Info=").append( operationName).append( LINE_SEPARATOR);
        for( final Iterator iter = mdcFields.iterator(); iter.hasNext();)
        { // append all of the MDC's fields
            final MdcField mdcField = (MdcField) iter.next();
            mdcField.appendTo( buffer);
        }
        if( (details != null) && (details.size() > 0))
        {
            buffer.append( "Details=").append( details).append( LINE_SEPARATOR);
        }
        if( (entries != null) && (entries.size() > 0))
        {
            appendEntries( buffer);
        }
        buffer.append( "Program=").append( programName).append( LINE_SEPARATOR);
        buffer.append( "Operation=").append( operationName).append( LINE_SEPARATOR); // same as Info
        buffer.append( "EOE"); // End Of Event
    }

    /**
     * Appends name:elapsedTime/count for each child scope, separated by commas.
     * 
     * @param buffer
     *            the buffer to append to; it is also returned.
     */
    private StringBuffer appendTimings( final StringBuffer buffer)
    {
        if( childScopes != null)
        {
            for( final Iterator iter = childScopes.values().iterator(); iter.hasNext();)
            {
                final DefaultProfilerScope scope = (DefaultProfilerScope) iter.next();

                buffer.append( scope.operationName).append( ':');

                buffer.append( scope.elapsedTime).append( '/');
                buffer.append( scope.count);
                if( iter.hasNext())
                {
                    buffer.append( ',');
                }
            }
        }
        return buffer;
    }

    private StringBuffer appendCounters( final StringBuffer buffer)
    {
        for( final Iterator ii = counters.iterator(); ii.hasNext();)
        {
            final String counter = (String) ii.next();
            buffer.append( counter);
            if( ii.hasNext())
            {
                buffer.append( ',');
            }
        }
        return buffer;
    }

    /**
     * {@inheritDoc}
     */
    public long getStartTime()
    {
        return this.startTime;
    }

    /**
     * {@inheritDoc}
     */
    public long getEndTime()
    {
        return this.endTime;
    }

    /**
     * {@inheritDoc}
     */
    public long getElapsedTime()
    {
        return this.elapsedTime;
    }

    /**
     * {@inheritDoc}
     */
    public String getOperationName()
    {
        return this.operationName;
    }

    /**
     * {@inheritDoc}
     */
    public Map getChildScopes()
    {
        return this.childScopes;
    }

    /**
     * {@inheritDoc}
     */
    public long getCount()
    {
        return this.count;
    }

    private static abstract class MdcField
    {
        protected final String mdcFieldName;
        protected final String queryNamePrefix;

        public MdcField( final String mdcFieldName, final String queryName)
        {
            if( null == mdcFieldName)
            {
                throw new IllegalArgumentException( "null mdcFieldName");
            }
            this.mdcFieldName = mdcFieldName;

            if( null == queryName)
            {
                throw new IllegalArgumentException( "null queryName");
            }
            // The prefix already ends with '=', so each value can be appended directly after it.
            this.queryNamePrefix = queryName + '=';
        }

        public abstract void appendTo( final StringBuffer buffer);
    }

    private static class OptionalMdcField extends MdcField
    {
        public OptionalMdcField( final String mdcFieldName, final String queryName)
        {
            super( mdcFieldName, queryName);
        }

        public void appendTo( final StringBuffer buffer)
        {
            // An optional field is left out of the summary entirely when the MDC has no value for
            // it.
            final String mdcFieldValue = ThreadContext.get( this.mdcFieldName);
            if( mdcFieldValue != null)
            {
                buffer.append( this.queryNamePrefix).append( mdcFieldValue).append( LINE_SEPARATOR);
            }
        }

        public String toString()
        {
            return this.queryNamePrefix + "=MDC[" + this.mdcFieldName + ']';
        }
    }

    private static class RequiredMdcField extends MdcField
    {
        public RequiredMdcField( final String mdcFieldName, final String queryName)
        {
            super( mdcFieldName, queryName);
        }

        public void appendTo( final StringBuffer buffer)
        {
            // A required field always writes its line, with an empty value when the MDC has none.
            buffer.append( this.queryNamePrefix);
            final String mdcFieldValue = ThreadContext.get( this.mdcFieldName);
            if( mdcFieldValue != null)
            {
                buffer.append( mdcFieldValue);
            }
            buffer.append( LINE_SEPARATOR);
        }

        public String toString()
        {
            return this.queryNamePrefix + "=MDC[" + this.mdcFieldName + "] (required)";
        }
    }
}
