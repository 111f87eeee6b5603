/*
 * Keeps visited filter objects in a HashSet. Membership therefore follows the objects' equals and
 * hashCode, and registering the same object twice has no further effect.
 */
package com.amazon.document.model.visitor;

import annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class VisitedRegistryImpl implements VisitedRegistry
{
    private final Set<VisitorFilter> visited;

    public VisitedRegistryImpl()
    {
        // The set only grows and has no way to remove an entry, so starting over requires a new
        // registry.
        visited = new HashSet<>();
    }

    @Override
    public boolean isRegistered(final @NonNull VisitorFilter aVisitableObject)
    {
        if (aVisitableObject == null) throw new NullPointerException("visitableObject is marked non-null but is null");
        return visited.contains(aVisitableObject);
    }

    @Override
    public void register(final @NonNull VisitorFilter aVisitableObject)
    {
        if (aVisitableObject == null) throw new NullPointerException("visitableObject is marked non-null but is null");
        visited.add(aVisitableObject);
    }
}
