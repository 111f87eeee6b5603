package com.amazon.schema;

import java.util.Iterator;

/**
 * A mutable set of definitions keyed by versioned name; get returns null for an unknown name.
 */
public interface ReferenceDirectory extends Iterable<Definition>
{
    /**
     * Fetch a definition by name.
     *
     * @param name the name to search for.
     *
     * @return the named definition, or null if not found.
     */
    public Definition get(VersionedName name);

    /**
     * Check whether a definition is present in the registry.
     *
     * @param name
     * a versioned name to check for.
     *
     * @return
     * true if the name exists in the registry.
     */
    public boolean contains(VersionedName name);

    /**
     * Iterator of all definitions within the registry.
     *
     * @return
     * an iterator of all definitions within the registry.
     */
    public Iterator<Definition> iterator();

    public void add(Definition def);

    public void remove(VersionedName name);

    public void clear();

    /**
     * Returns a separate directory, so adds and removals on it do not change this one.
     */
    public ReferenceDirectory copy();
}
