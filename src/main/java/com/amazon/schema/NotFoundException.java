/*
 * Unchecked exception for a versioned name that could not be found, carrying the missing name and,
 * optionally, the path that referred to it. The message-only constructor leaves both of those
 * null.
 */
package com.amazon.schema;

public class NotFoundException extends RuntimeException
{
    /// Implementation

    private final VersionedName cause;
    private final Path2 context;

    /// Access

    public VersionedName getMissingName()
    {
        return this.cause;
    }

    public Path2 getContext()
    {
        return this.context;
    }


    /// Construction

    public NotFoundException(VersionedName name)
    {
       this(name, null);
    }

    public NotFoundException(VersionedName name, Path2 context)
    {
        super(describe(name, context));
        this.cause = name;
        this.context = context;
    }

    public NotFoundException(String message)
    {
        super(message);
        this.cause = null;
        this.context = null;
    }

    /**
     * Produces messages such as "X not found (referred to in P)", and omits the parenthesis when
     * there is no context; the name must be non-null because its toString is called.
     */
    private static String describe(VersionedName name, Path2 context)
    {
        String result;
        result = (name.toString() + " not found");
        if (context != null)
        {
            result = (result + " (referred to in " + context.toString() + ")");
        }
        return result;
    }
}
