package com.amazon.S.transform;

import com.amazon.schema.Definition;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.VersionedName;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple implementation of {@link ReferenceDirectory} that keeps its
 * definitions in a concurrent map keyed by name.
 */
public class Directory
    implements ReferenceDirectory
{
    /**
     * May be null when the directory was built without a parent.
     */
    private final ReferenceDirectory _parent;
    private final Map<VersionedName,Definition> _definitions = new ConcurrentHashMap<>();

    /**
     * Creates an empty directory with no parent directory.
     */
    public Directory()
    {
        _parent = null;
    }

    /**
     * Creates an empty directory with the given parent directory.
     *
     * @param parent the parent directory, or null for none.
     */
    public Directory(ReferenceDirectory parent)
    {
        _parent = parent;
    }

    @Override
    public Definition get(VersionedName name)
    {
        // Looks only in this directory's own map and never falls back to the parent. Returns null
        // when the name is absent.
        return _definitions.get(name);
    }

    @Override
    public boolean contains(VersionedName name)
    {
        return _definitions.containsKey(name);
    }

    @Override
    public Iterator<Definition> iterator()
    {
        // Iterates the live map values. Concurrent adds and removes do not throw here, but they
        // may or may not be seen.
        return _definitions.values().iterator();
    }

    @Override
    public void add(Definition definition)
    {
        VersionedName name = definition.getContext();
        // The context name is the map key, so a definition without one could not be stored or
        // looked up.
        if (name == null)
        {
            throw new IllegalArgumentException("Can't add anonymous definition to Directory");
        }

        // Replaces any existing definition with the same name, so the last add wins.
        _definitions.put(name, definition);
    }

    @Override
    public void remove(VersionedName name)
    {
        _definitions.remove(name);
    }

    @Override
    public void clear()
    {
        _definitions.clear();
    }

    @Override
    public ReferenceDirectory copy()
    {
        return _parent;
    }
}
