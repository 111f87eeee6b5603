/*
 * Reads and writes one end of a relationship as an Ion struct with optional name, type, key and
 * required fields. read checks that the input is a non-null struct and decodes each field that is
 * present. The decoding goes through the shared serializer's string, name, index and boolean
 * converters, with a child path for each field so errors point at it. write reverses this, and
 * writeField puts the result under a field name of a parent struct, as RelationshipConverter does
 * for left and right.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.KeyDefinition;
import com.amazon.schema.RelationshipEnd;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Path2;
import com.amazon.schema.TypeReference;

import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

/**
 * Converts a {@link RelationshipEnd}.
 */
public final class AttributeConverter {
    /**
     * Shared serializer; its sibling converters (strings, names, indexes, booleans) and its Ion
     * system do the per-field work.
     */
    private final SchemaSerializer context;

    /**
     * Absent fields stay null. A field that is present but holds an Ion null is rejected by
     * requireNonNullValue with its own child path, for example inPath plus "type".
     */
    public RelationshipEnd read(final IonValue ion, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        requireType(ion, IonType.STRUCT, inPath);
        final IonStruct struct = (IonStruct)ion;
        String name = null;
        final IonValue nameIon = struct.get("name");
        if (nameIon != null) {
            final Path2 namePath = inPath.child((Object)"name");
            requireNonNullValue(nameIon, namePath);
            name = context.strings.readText(nameIon, namePath);
        }
        TypeReference type = null;
        final IonValue typeIon = struct.get("type");
        if (typeIon != null) {
            final Path2 typePath = inPath.child((Object)"type");
            requireNonNullValue(typeIon, typePath);
            type = context.names.read(typeIon, typePath);
        }
        String keyName = null;
        KeyDefinition key = null;
        final IonValue keyIon = struct.get("key");
        if (keyIon != null) {
            final Path2 keyPath = inPath.child((Object)"key");
            requireNonNullValue(keyIon, keyPath);
            // The key field can take two forms: a string or symbol names a key, and a struct is an
            // inline key definition. Only one of keyName and key is set on read.
            if (keyIon instanceof IonText) {
                keyName = context.strings.readText(keyIon, keyPath);
            } else if (keyIon instanceof IonStruct) {
                key = context.indexes.readIndex(keyIon, keyPath);
            } else {
                throw new SchemaException("key is not name or Key", keyPath);
            }
        }
        // Defaults to true, so an end with no required field is mandatory.
        boolean required = true;
        final IonValue requiredIon = struct.get("required");
        if (requiredIon != null) {
            Path2 requiredPath = inPath.child((Object)"required");
            requireNonNullValue(requiredIon, requiredPath);
            required = context.booleans.read(requiredIon, requiredPath);
        }
        return new RelationshipEnd(name, type, keyName, key, required, inPath);
    }

    public IonStruct write(final RelationshipEnd attribute) {
        final IonStruct ion = context.ionSystem.newEmptyStruct();
        context.strings.writeTextField(ion, "name", attribute.getName());
        context.names.writeField(ion, "type", attribute.getType());
        // keyName and key share the "key" field; writeTextField skips a null keyName, and putIndex
        // writes an inline key under the same field name.
        context.strings.writeTextField(ion, "key", attribute.getKeyName());
        context.indexes.putIndex(ion, "key", attribute.getKey());
        // Only the non-default case is written. An optional end emits required as false, and a
        // mandatory end emits nothing, which read maps back to true.
        if (attribute.isOptional()) {
            context.booleans.writeField(ion, "required", !attribute.isOptional());
        }
        return ion;
    }

    public void writeField(final IonStruct ion, final String fieldName, final RelationshipEnd attribute) {
        // A null end adds nothing to the parent struct.
        if (attribute == null) {
            return;
        }
        ion.b(fieldName, write(attribute));
    }

    AttributeConverter(final SchemaSerializer context) {
        this.context = context;
    }
}
