/*
 * Converts between two-element Ion lists and ValuePair objects, one at a time or as a list of
 * entries. Decoding checks the value and each side with requireValue, decodes both sides through
 * the registry's value codec and records the entry's location on the pair. Encoding copies the
 * pair's two stored values into a fresh list. The put methods pass an encoded value and field name
 * to struct.b only when their input is non-null. The shared SchemaSerializer registry supplies the
 * Ion system and the nested value codec.
 */
package com.amazon.S.serializer;

import com.amazon.schema.Path2;
import com.amazon.schema.SchemaException;
import com.amazon.schema.ValuePair;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

import java.util.ArrayList;
import java.util.List;

import static com.amazon.schema.Values.requireType;
import static com.amazon.schema.Values.requireValue;

/**
 * Serializes a {@link ValuePair}.
 *
 * <p>{@link ValuePair}s are represented in:
 * <pre>
 *     mapping_entry = [from, to]
 * </pre>
 */
public final class MappingEntryCodec {

    public ValuePair decodeEntry(final IonValue ion, Path2 location) {
        requireValue(ion, location);
        requireType(ion, IonType.LIST, location);

        final IonList list = (IonList) ion;

        // An entry with one or three items fails here, so the get(0) and get(1) calls below stay
        // in range and no extra item is silently dropped.
        if (list.size() != 2) {
            throw new SchemaException("mapping table entry is not a pair", location);
        }

        requireValue(list.get(0), location.child(0));
        final IonValue left = registry.values.decode(list.get(0), location.child(0));

        requireValue(list.get(1), location.child(1));
        final IonValue right = registry.values.decode(list.get(1), location.child(1));

        return new ValuePair(left, right, location);
    }

    public IonList encodeEntry(final ValuePair entry) {
        final IonList result = registry.ionSystem.newEmptyList();
        // Each side is cloned because an Ion value that already sits in a container cannot be
        // added to another one. Cloning also keeps the output list independent of the pair.
        result.add(registry.ionSystem.clone(entry.getLeft()));
        result.add(registry.ionSystem.clone(entry.getRight()));
        return result;
    }

    /**
     * A null entry produces no field at all, while an empty list passed to putEntries still writes
     * an empty list.
     */
    public void putEntry(final IonStruct struct, final String name, final ValuePair entry) {
        if (entry == null) {
            return;
        }

        struct.b(name, encodeEntry(entry));
    }


    public List<ValuePair> decodeEntries(final IonValue list, Path2 location) {
        requireValue(list, location);
        requireType(list, IonType.LIST, location);

        final List<ValuePair> entries = new ArrayList<>();
        int index = 0;

        for (IonValue entry : (IonList) list) {
            final Path2 entryLocation = location.child(index++);
            requireValue(entry, entryLocation);
            entries.add(decodeEntry(entry, entryLocation));
        }

        return entries;
    }

    public IonList encodeEntries(final List<ValuePair> entries) {
        final IonList list = registry.ionSystem.newEmptyList();

        for (ValuePair entry : entries) {
            final IonList entryList = encodeEntry(entry);
            list.add(entryList);
        }

        return list;
    }

    void putEntries(final IonStruct struct, final String name, final List<ValuePair> entries) {
        if (entries == null) {
            return;
        }

        struct.b(name, encodeEntries(entries));
    }

    private final SchemaSerializer registry;

    MappingEntryCodec(final SchemaSerializer registry) {
        this.registry = registry;
    }
}
