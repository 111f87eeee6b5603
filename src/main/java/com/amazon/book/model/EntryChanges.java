/*
 * Records text spans that were added and removed, kept in two separate lists that Jackson writes
 * and reads under the names addedEntries and removedEntries. addEntry and addEntries route entries
 * by ChangeType into one list or the other, and the getters return those same lists.
 */
package com.amazon.book.model;

import com.amazon.document.model.enums.ChangeType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class EntryChanges {

    @JsonProperty("addedEntries")
    private final List<TextSpan> addedEntries;
    @JsonProperty("removedEntries")
    private final List<TextSpan> removedEntries;

    @JsonCreator
    private EntryChanges(@JsonProperty("addedEntries") final List<TextSpan> aAddedEntries, @JsonProperty("removedEntries") final List<TextSpan> aRemovedEntries) {
        addedEntries = aAddedEntries;
        removedEntries = aRemovedEntries;
    }

    public EntryChanges() {
        addedEntries = new ArrayList<TextSpan>();
        removedEntries = new ArrayList<TextSpan>();
    }

    /**
     * A type other than ADDED or REMOVED, including null, adds nothing. Because equals is called
     * on the constant, a null type does not throw.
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
     * Returns the internal list itself, so a caller's changes alter this object.
     */
    public List<TextSpan> getAddedEntries() {
        return addedEntries;
    }

    public List<TextSpan> getRemovedEntries() {
        return removedEntries;
    }


    public void addEntries(final List<TextSpan> anEntries, final ChangeType aType) {
        if (ChangeType.ADDED.equals(aType)) {
            addedEntries.addAll(anEntries);
        }

        if (ChangeType.REMOVED.equals(aType)) {
            removedEntries.addAll(anEntries);
        }
    }

}
