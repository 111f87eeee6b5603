/*
 * Implements the profiler provider so that its scope methods hand back one shared do-nothing scope
 * and its recording methods discard their arguments. Selecting it through the system property
 * keeps callers of the Profiler facade working unchanged while nothing is collected or logged.
 */
package a.c.profiler;

import java.util.Map;

/**
 * An implementation of ProfilerProvider that performs no additional logging.
 * 
 */
public class NoOpProfilerProvider extends ProfilerProvider
{
    /**
     * One stateless instance serves every caller on every thread, since it keeps no data; the -1
     * and null answers follow the ProfilerScope contract for unsupported values.
     */
    private static final ProfilerScope NO_OP_SCOPE = new ProfilerScope()
    {
        /** {@inheritDoc} */
        public Object getAttachment()
        {
            return null;
        }

        /** {@inheritDoc} */
        public void setAttachment(Object obj)
        {
        }

        /** {@inheritDoc} */
        public long getStartTime()
        {
            return -1;
        }

        /** {@inheritDoc} */
        public long getEndTime()
        {
            return -1;
        }

        /** {@inheritDoc} */
        public long getElapsedTime()
        {
            return -1;
        }

        public long getCount()
        {
            return -1;
        }

        /** {@inheritDoc} */
        public Map getChildScopes()
        {
            return null;
        }

        /** {@inheritDoc} */
        public String getOperationName()
        {
            return null;
        }
    };

    /** {@inheritDoc} */
    public ProfilerScope startNamedScope(String name, String operation) throws Exception
    {
        // The name is not stored, so endScopeById later finds nothing, and repeated names never
        // raise a duplicate error.
        return NO_OP_SCOPE;
    }

    /** {@inheritDoc} */
    public ProfilerScope startScope(String operation)
    {
        return NO_OP_SCOPE;
    }

    /** {@inheritDoc} */
    public void endScopeById(String name)
    {
    }

    /** {@inheritDoc} */
    public void endScope(ProfilerScope da)
    {
    }

    /** {@inheritDoc} */
    public void recordTiming(String name, long count, long elapsedTime)
    {
    }

    /** {@inheritDoc} */
    public boolean isTrackingEnabled()
    {
        // Reports true although nothing is kept, so a caller that checks this flag goes ahead and
        // its calls land in these empty methods; logging is reported off.
        return true;
    }

    /** {@inheritDoc} */
    public boolean isLoggingEnabled()
    {
        return false;
    }

    /** {@inheritDoc} */
    public void setOperationName(final String name)
    {
    }

    /** {@inheritDoc} */
    public void addTime(long elapsed)
    {
    }

    /** {@inheritDoc} */
    public boolean hasActiveScope()
    {
        // No scope is ever registered on any thread, so this is always false.
        return false;
    }

    /** {@inheritDoc} */
    public void addDetail(String detail)
    {
    }

    /** {@inheritDoc} */
    public void addEntry(String key, String value)
    {
    }

    /** {@inheritDoc} */
    public void addCounter(String key, long value, String countType)
    {
    }
}
