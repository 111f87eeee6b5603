package com.amazon.S.serializer;

import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

import java.util.ArrayList;
import java.util.List;

import static com.amazon.schema.Values.requireType;
import static com.amazon.schema.Values.requireValue;

/**
 * Serializes booleans.
 *
 * <p>Booleans are encoded as:
 * <pre>
 * |      scalar     = true | false | null:bool
 * |      list       = [scalar, ...]
 * </pre>
 */
public final class BooleanCodec {

    /**
     * Ion null of any type, not only null.bool, decodes to the NO_BOOLEAN sentinel. Any other
     * value must be a bool or requireType throws.
     */
    public Boolean decodeBool(final IonValue ion, Path2 location) {
        if (ion.isNullValue()) {
            return Values.NO_BOOLEAN;
        }

        requireType(ion, IonType.BOOL, location);
        return ((IonBool) ion).booleanValue();
    }

    /**
     * Converts a {@link Boolean} to Ion.
     *
     * @param v to serialize
     *
     * @return the serialized Ion data
     */
    public IonValue encodeBool(final Boolean v) {
        // The identity comparison relies on NO_BOOLEAN being a distinct instance; a Boolean that
        // is merely equal to it would be encoded as a plain bool.
        if (v == Values.NO_BOOLEAN) {
            return registry.ionSystem.newNullBool();
        } else {
            return registry.ionSystem.newBool(v);
        }
    }

    public void putBool(final IonStruct struct, final String name, final Boolean v) {
        // Null means "leave the field out". NO_BOOLEAN is distinct from null and is written as
        // null.bool.
        if (v == null) {
            return;
        }

        struct.b(name, encodeBool(v));
    }


    /**
     * Converts an Ion list to {@code List<}{@link Boolean}{@code >}.
     *
     * @param value to deserialize
     *
     * @return the deserialized data
     *
     * @throws com.amazon.schema.SchemaException if decoding does not succeed
     */
    public List<Boolean> decodeBools(final IonValue value, Path2 location) {
        // The list itself is not checked for Ion null before the type check. Elements go through
        // requireValue, so a null element throws even though decodeBool alone would map it to
        // NO_BOOLEAN.
        requireType(value, IonType.LIST, location);

        final IonList list = (IonList) value;
        final List<Boolean> bools = new ArrayList<>();
        int index = 0;

        for (IonValue element : list) {
            final Path2 elementLocation = location.child(index++);
            requireValue(element, elementLocation);
            bools.add(decodeBool(element, elementLocation));
        }

        return bools;
    }

    /**
     * Converts a {@code List<}{@link Boolean}{@code >} to Ion.
     *
     * @param bools to serialize
     *
     * @return the serialized Ion data
     */
    public IonValue encodeBools(final List<Boolean> bools) {
        final IonList list = registry.ionSystem.newEmptyList();

        for (Boolean v : bools) {
            list.add(encodeBool(v));
        }

        return list;
    }

    void putBools(final IonStruct struct, final String name, final List<Boolean> values) {
        if (values == null) {
            return;
        }

        struct.b(name, encodeBools(values));
    }

    private final SchemaSerializer registry;

    BooleanCodec(final SchemaSerializer registry) {
        this.registry = registry;
    }

    public Boolean read(final IonValue ion, Path2 location) {
        return decodeBool(ion, location);
    }


    public void write(final IonStruct struct, final String name, final Boolean v) {
        putBool(struct, name, v);
    }

    public void writeField(final IonStruct struct, final String name, final Boolean v) {
        putBool(struct, name, v);
    }
}
