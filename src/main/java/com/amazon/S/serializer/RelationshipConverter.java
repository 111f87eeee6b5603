/*
 * Reads and writes a relationship definition as an Ion struct holding common definition fields
 * plus label, left and right. readStruct validates the input and feeds each struct field through
 * readField into a LabeledPairBuilder. Any field it does not recognise is kept on the builder
 * through addField. read and readWithMap then build a linked or unlinked Relationship from that
 * builder. Writing goes the other way through writeFields, and the shared AttributeConverter
 * handles the two ends.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Definition;
import com.amazon.schema.Relationship;
import com.amazon.schema.Path2;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.LabeledPairBuilder;

import java.util.Map;

import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

/**
 * Converts a {@link Relationship}.
 */
public final class RelationshipConverter {
    private final SchemaSerializer context;

    public Relationship read(final IonValue ion, final Path2 inPath) {
        return Relationship.create(readStruct(ion, inPath));
    }

    Relationship readWithMap(final IonValue ion, final Map<VersionedName, Definition> refMap, final Path2 inPath) {
        return Relationship.createUnlinked(readStruct(ion, inPath));
    }

    private LabeledPairBuilder readStruct(final IonValue ion, final Path2 inPath) {
        Path2 path = inPath;
        // A top-level struct read with no real path gets a path built from the schema name stored
        // in the struct itself. Later errors then point at a named location instead of the bare
        // root.
        if ((path == null || path == Path2.ROOT) && ion instanceof IonStruct) {
            path = new Path2(context.readSchemaName((IonStruct)ion));
        }
        requireNonNullValue(ion, path);
        requireType(ion, IonType.STRUCT, path);
        LabeledPairBuilder b = new LabeledPairBuilder(context.errorReporter);
        b.setLocation(path);
        // Fields are visited in struct order. Each one is offered to readField first, and a false
        // result means it is not a known relationship field.
        for (IonValue element : (IonStruct)ion) {
            if (!readField(b, element, path)) {
                b.addField(element.getFieldName(), element);
            }
        }
        return b;
    }

    /**
     * Returns true when the field was consumed, either as a common definition field or as label,
     * left or right. Common fields are checked first, so they take precedence. Label, left and
     * right must not be Ion null, and left and right are decoded as relationship ends.
     */
    boolean readField(final LabeledPairBuilder b, final IonValue element, final Path2 path) {
        if (context.definitions.readCommon(b, element, path)) {
            return true;
        }
        final String fieldName = element.getFieldName();
        final Path2 fieldPath = path.child(fieldName);
        if (fieldName.equals("label")) {
            requireNonNullValue(element, fieldPath);
            b.setLabel(context.strings.readText(element, fieldPath));
        } else if (fieldName.equals("left")) {
            requireNonNullValue(element, fieldPath);
            b.setLeft(context.attributes.read(element, fieldPath));
        } else if (fieldName.equals("right")) {
            requireNonNullValue(element, fieldPath);
            b.setRight(context.attributes.read(element, fieldPath));
        } else {
            return false;
        }
        return true;
    }

    public IonStruct write(final Relationship relationship) {
        final IonStruct ion = context.ionSystem.newEmptyStruct();
        writeFields(ion, relationship);
        return ion;
    }

    void writeFields(final IonStruct ion, final Relationship relationship) {
        // Common definition fields are written before the relationship-specific ones, matching the
        // order in which readField checks them on read.
        context.definitions.writeCommon(ion, relationship);
        // tags the struct with the "relationship" annotation
        ion.a("relationship");
        context.strings.writeTextField(ion, "label", relationship.getRelationshipName());
        context.attributes.writeField(ion, "left", relationship.getLeft());
        context.attributes.writeField(ion, "right", relationship.getRight());
    }

    RelationshipConverter(final SchemaSerializer context) {
        this.context = context;
    }

    /**
     * Gives the same result as write.
     */
    public IonStruct toStruct(final Relationship relationship) {
        return write(relationship);
    }
}
