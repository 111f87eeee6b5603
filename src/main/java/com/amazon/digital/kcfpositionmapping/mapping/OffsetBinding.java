/*
 * Ties one offset name ("sourceOffset" or "destinationOffset") to its OffsetType, the MappingEntry
 * field descriptor found under that same name, and a comparator on that field. The constructor
 * derives all three from the name, and PositionMapParser creates one binding for each side of a
 * map.
 */
package com.amazon.digital.kcfpositionmapping.mapping;

import com.amazon.digital.kcfpositionmapping.proto.Types.MappingEntry;
import com.google.protobuf.Descriptors.FieldDescriptor;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class OffsetBinding {

    private String name;
    private OffsetType offsetType;
    private Comparator<MappingEntry> comparator;
    private FieldDescriptor descriptor;

    /**
     * Maps each offset type back to its key string; both values equal what OffsetType.toString
     * returns for that type.
     */
    private static Map<OffsetType, String> OFFSET_NAMES = new HashMap<OffsetType, String>() {{
        put(OffsetType.SOURCE_BYTEOFFSET, "sourceOffset");
        put(OffsetType.DESTINATION_BYTEOFFSET, "destinationOffset");
    }};

    /**
     * The name is checked against OffsetType first, so anything but the two known names throws
     * before the descriptor lookup; the same string is then used as the protobuf field name, and
     * the comparator reads that field.
     */
    public OffsetBinding(String offset) {
        OffsetType type = OffsetType.fromString(offset);

        if ( null == type ) {
            throw new RuntimeException(String.format("Unknown offsetType : %s", offset));
        }

        this.name = offset;
        this.offsetType = type;
        this.descriptor = MappingEntry.getDescriptor().findFieldByName(offset);
        this.comparator = new MappingEntryComparator(descriptor);
    }

    public String getName() {
        return name;
    }

    public OffsetType getOffsetType() {
        return offsetType;
    }

    public String getOffsetKey() {
        return OFFSET_NAMES.get(offsetType);
    }

    public FieldDescriptor getDescriptor() {
        return descriptor;
    }

    public Comparator<MappingEntry> getComparator() {
        return comparator;
    }
}
