/*
 * Holds one navigation type and an ordered, growable list of nav units under a name handed to the
 * base class. Entries are appended in call order, removed by equality and read back through a
 * read-only view. The constructor, setNavType, addEntry and removeEntry each reject null with a
 * NullPointerException.
 */
package com.amazon.content.nav;

import annotation.NonNull;

import com.amazon.book.model.NamedItemBase;
import com.amazon.document.model.enums.NavigationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Concrete representation of a container.
 * 
 */
public final class NavContainerImpl extends NamedItemBase implements NavContainer {

    private NavigationType navType;
    /**
     * Keeps insertion order and allows duplicates, since addEntry does not look for an existing
     * equal entry.
     */
    private final List<NavUnit> entries;

    /**
     * aName is passed to the base class without a check here, while a null aNavType throws before
     * any field is set.
     */
    public NavContainerImpl(String aName, final @NonNull NavigationType aNavType) {
        super(aName);
        if (aNavType == null) {
            throw new NullPointerException("aNavType is marked non-null but is null");
        }
        navType = aNavType;
        entries = new ArrayList<NavUnit>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NavigationType getNavType() {
        return navType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setNavType(final @NonNull NavigationType aNavType) {
        if (aNavType == null) {
            throw new NullPointerException("aNavType is marked non-null but is null");
        }
        navType = aNavType;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addEntry(final @NonNull NavUnit aEntry) {
        if (aEntry == null) {
            throw new NullPointerException("aEntry is marked non-null but is null");
        }
        entries.add(aEntry);
    }

    @Override
    public List<NavUnit> getEntries() {
        // The view shows later additions and removals but throws UnsupportedOperationException on
        // modification, so changes must go through addEntry and removeEntry.
        return Collections.unmodifiableList(entries);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeEntry(final @NonNull NavUnit aEntry) {
        if (aEntry == null) {
            throw new NullPointerException("aEntry is marked non-null but is null");
        }
        // Only the first entry equal to aEntry is removed; if none matches, the list is left
        // unchanged and nothing is reported, since the boolean result is dropped.
        entries.remove(aEntry);
    }
}
