package a.c.profiler;

import java.util.Iterator;
import java.util.Map;

/**
 * A profiler scope collects information for a scope of execution. The actual
 * nature of the data collected is determined by the implementation.
 *
 */
public abstract class ProfilerScope
{
    /**
     * Allows you to add a performance detail, in the form of a string to the current profiling context.
     * @param detail
     */
    static public void addDetail(String detail)
    {
        // These static methods forward to the provider and act on the current thread's scope, not
        // on a particular instance.
        ProfilerProvider.getProvider().addDetail(detail);
    }

    /**
     * Allows you to set the current operation name, for the statement to be logged in or sent.
     * @param name
     */
    public static void setOperationName(final String name)
    {
        ProfilerProvider.getProvider().setOperationName(name);
    }

    /**
     * Adds an info entry to the current scope
     * @param key The key which you'd like to know about.
     * @param value The value of the key
     */
    static public void addEntry(String key, String value)
    {
        ProfilerProvider.getProvider().addEntry(key, value);
    }

    /**
     * Adds a group of entries to the current scope
     * @param entries A map containing the information to be added with
     * the keys being of type String and the values being of type String...
     */
    static public void addEntries(Map entries)
    {
        // Each entry is passed through addEntry, so the tracking check and the "Program" handling
        // apply to every entry. Keys and values must be Strings, or the casts throw
        // ClassCastException.
        for( Iterator ii = entries.entrySet().iterator(); ii.hasNext();)
        {
            Map.Entry entry = (Map.Entry)ii.next();
            ProfilerScope.addEntry( (String)entry.getKey(), (String)entry.getValue());
        }
    }

    /**
     * Adds a counter to the current scope
     * @param key The key which you'd like to know about.
     * @param value The value of the key
     * @param unit The scale units context in which the value is derived
     */
    static public void addCounter(String key, long value, String unit)
    {
        ProfilerProvider.getProvider().addCounter(key, value, unit);
    }

    /**
     * Returns whatever object was attached to this scope as an attachment.
     */
    abstract public Object getAttachment();

    /**
     * Associates the given object as an attachment to this scope.
     */
    abstract public void setAttachment(Object attachment);

    /**
     * Returns the start time in milliseconds for this scope, or -1
     * if the implementation does not support this.
     */
    abstract public long getStartTime();

    /**
     * Returns the end time in milliseconds for this scope, or -1
     * if the implementation does not support this.
     */
    abstract public long getEndTime();

    /**
     * Returns the total elapsed in milliseconds for this scope, or -1
     * if the implementation does not support this.
     */
    abstract public long getElapsedTime();

    /**
     * Returns the name for this scope, or null if the implementation
     * does not support this.
     */
    abstract public String getOperationName();

    /**
     * Returns the child scopes for this scope, or null if the implementation
     * does not support this or the scope has none.
     */
    abstract public Map getChildScopes();

    /**
     * Returns the number of scopes that were aggregrated 
     * for this scope, or -1 if the implementation does not 
     * support this.
     */
    abstract public long getCount();
}
