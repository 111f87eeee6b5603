package com.amazon.book.model;

import com.amazon.document.model.enums.ChangeType;
import com.c.a.a.A;
import com.c.a.a.k;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects text spans that were added and removed, in two separate lists.
 */
public class EntryChanges {

    @A(a = "addedEntries")
    private final List<TextSpan> addedEntries;
    @A(a = "removedEntries")
    private final List<TextSpan> removedEntries;

    /**
     * This constructor keeps the lists it is given, with no copy, and is marked for the
     * serialization library.
     */
    @k
    private EntryChanges(@A(a = "addedEntries") final List<TextSpan> aAddedEntries, @A(a = "removedEntries") final List<TextSpan> aRemovedEntries) {
        addedEntries = aAddedEntries;
        removedEntries = aRemovedEntries;
    }

    public EntryChanges() {
        addedEntries = new ArrayList<TextSpan>();
        removedEntries = new ArrayList<TextSpan>();
    }

    /**
     * Any type other than ADDED or REMOVED, including null, is silently ignored.
     */
    public void addEntry(final TextSpan anEntry, final ChangeType aType) {
        if (ChangeType.ADDED.equals(aType)) {
            addedEntries.add(anEntry);
        }

        if (ChangeType.REMOVED.equals(aType)) {
            removedEntries.add(anEntry);
        }
    }

    /**
     * Returns the live list, so callers can change this object's state through it.
     */
    public List<TextSpan> getAddedEntries() {
        return addedEntries;
    }

    public List<TextSpan> getRemovedEntries() {
        return removedEntries;
    }


    /**
     * Same filter as addEntry; a null list throws only when the type matches.
     */
    public void addEntries(final List<TextSpan> anEntries, final ChangeType aType) {
        if (ChangeType.ADDED.equals(aType)) {
            addedEntries.addAll(anEntries);
        }

        if (ChangeType.REMOVED.equals(aType)) {
            removedEntries.addAll(anEntries);
        }
    }

}
