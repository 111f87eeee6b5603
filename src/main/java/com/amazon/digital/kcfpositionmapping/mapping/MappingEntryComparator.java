/*
 * Orders protobuf MappingEntry messages by one integer field chosen at construction, so the same
 * class can sort on the source offset or on the destination offset, depending on the
 * FieldDescriptor it is given.
 */
package com.amazon.digital.kcfpositionmapping.mapping;

import com.amazon.digital.kcfpositionmapping.proto.Types.MappingEntry;
import com.google.protobuf.Descriptors.FieldDescriptor;

import java.util.Comparator;

public class MappingEntryComparator implements Comparator {

    /*
     * comparators for MappingEntries (for use with sorted datastructures based on comparisons)
     */
    private FieldDescriptor field;

    public MappingEntryComparator(FieldDescriptor field) {
        this.field = field;
    }

    /**
     * Subtracts the two offsets to get a negative, zero or positive result; for example, offsets
     * 10 and 25 give -15, so the first entry sorts earlier.
     */
    public int compareOffsets(MappingEntry entry1, MappingEntry entry2) {
        return offsetOf(entry1) - offsetOf(entry2);
    }

    /**
     * Reads the field reflectively through getField and casts it to Integer, so the descriptor
     * must name an integer field of MappingEntry.
     */
    private int offsetOf(MappingEntry entry) {
        return (Integer) entry.getField(field);
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareOffsets((MappingEntry)object1, (MappingEntry)object2);
    }

}
