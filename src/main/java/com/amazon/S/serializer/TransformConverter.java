/*
 * Dispatches transforms by kind. Reading looks at the struct's type field and hands the whole
 * struct to the composite, declarative, ion_path, native or table converter; writing picks the
 * converter from the transform's runtime class. It also handles the fields shared by every
 * transform kind: common definition fields plus left and right names. The kind-specific converters
 * reuse these through readField and writeFields. read builds the transform directly, while
 * readWithMap passes the reference map on to the chosen converter's readWithMap.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.CompositeTransform;
import com.amazon.schema.DeclarativeTransform;
import com.amazon.schema.Definition;
import com.amazon.schema.IonPathTransform;
import com.amazon.schema.NativeTransform;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Path2;
import com.amazon.schema.TableTransform;
import com.amazon.schema.Transform;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.BinaryBuilder;

import java.util.Map;

import static com.amazon.schema.Values.requireEitherType;
import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

/**
 * Converts a {@link Transform}.
 */
public final class TransformConverter {
    /**
     * Shared serializer that holds the five kind-specific converters, the shared definition
     * converter and the Ion system.
     */
    private final SchemaSerializer context;

    /**
     * The input must be a non-null struct whose type field is present, non-null and a string or
     * symbol; anything else fails before any kind-specific parsing. For example {type: table, ...}
     * goes to the table converter with the original inPath, not the type field's path.
     */
    public Transform read(final IonValue ion, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        requireType(ion, IonType.STRUCT, inPath);
        final IonStruct struct = (IonStruct)ion;
        IonValue typeIon = struct.get("type");
        // When inPath is null, errors about the type field are reported at the root instead of at
        // a child path.
        Path2 path = Path2.ROOT;
        if (inPath != null) {
            path = inPath.child("type");
        }
        requireNonNullValue(typeIon, path);
        requireEitherType(typeIon, IonType.SYMBOL, IonType.STRING, path);
        String type_value = ((IonText)typeIon).stringValue();
        Transform transform = null;
        // Matching is exact and case-sensitive, so "Table" matches none of the branches and ends
        // in the exception below.
        if (type_value.equals("composite")) {
            transform = context.compositeTransforms.read(ion, inPath);
        } else if (type_value.equals("declarative")) {
            transform = context.declarativeTransforms.read(ion, inPath);
        } else if (type_value.equals("ion_path")) {
            transform = context.ionPathTransforms.read(ion, inPath);
        } else if (type_value.equals("native")) {
            transform = context.nativeTransforms.read(ion, inPath);
        } else if (type_value.equals("table")) {
            transform = context.tableTransforms.read(ion, inPath);
        }
        // An unknown type leaves transform null, and the exception is thrown without a path.
        if (transform == null) {
            throw new SchemaException("transform type is not composite, declarative, ion_path, native, or table");
        }
        return transform;
    }

    /**
     * Uses the same validation and dispatch as read, with two differences. inPath is used directly
     * to build the type field's path, so it must be non-null. Each kind converter also receives
     * refMap.
     */
    Transform readWithMap(final IonValue ion, final Map<VersionedName, Definition> refMap, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        requireType(ion, IonType.STRUCT, inPath);
        final IonStruct struct = (IonStruct)ion;
        IonValue typeIon = struct.get("type");
        requireNonNullValue(typeIon, inPath.child("type"));
        requireEitherType(typeIon, IonType.SYMBOL, IonType.STRING, inPath.child("type"));
        String type_value = ((IonText)typeIon).stringValue();
        Transform transform = null;
        if (type_value.equals("composite")) {
            transform = context.compositeTransforms.readWithMap(ion, refMap, inPath);
        } else if (type_value.equals("declarative")) {
            transform = context.declarativeTransforms.readWithMap(ion, refMap, inPath);
        } else if (type_value.equals("ion_path")) {
            transform = context.ionPathTransforms.readWithMap(ion, refMap, inPath);
        } else if (type_value.equals("native")) {
            transform = context.nativeTransforms.readWithMap(ion, refMap, inPath);
        } else if (type_value.equals("table")) {
            transform = context.tableTransforms.readWithMap(ion, refMap, inPath);
        }
        if (transform == null) {
            throw new SchemaException("transform type is not composite, declarative, ion_path, native, or table");
        }
        return transform;
    }

    /**
     * Returns true when the field was consumed. Common definition fields are checked first; left
     * and right must be non-null and are read as names. Other fields return false, so the caller
     * can try its own fields or keep them as unrecognised.
     */
    boolean readField(final BinaryBuilder b, final IonValue element, final Path2 path) {
        if (context.definitions.readCommon(b, element, path)) {
            return true;
        }
        final String fieldName = element.getFieldName();
        final Path2 fieldPath = path.child(fieldName);
        if (fieldName.equals("left")) {
            requireNonNullValue(element, fieldPath);
            b.setLeft(context.names.read(element, fieldPath));
        } else if (fieldName.equals("right")) {
            requireNonNullValue(element, fieldPath);
            b.setRight(context.names.read(element, fieldPath));
        } else {
            return false;
        }
        return true;
    }

    public IonStruct write(final Transform transform) {
        final IonStruct ion;
        // The subclass checks run in this fixed order, so an object matching several of these
        // types is written by the first converter that matches. Any other Transform subtype
        // throws.
        if (transform instanceof CompositeTransform) {
            ion = context.compositeTransforms.write((CompositeTransform)transform);
        } else if (transform instanceof DeclarativeTransform) {
            ion = context.declarativeTransforms.write((DeclarativeTransform)transform);
        } else if (transform instanceof IonPathTransform) {
            ion = context.ionPathTransforms.write((IonPathTransform)transform);
        } else if (transform instanceof NativeTransform) {
            ion = context.nativeTransforms.write((NativeTransform)transform);
        } else if (transform instanceof TableTransform) {
            ion = context.tableTransforms.write((TableTransform)transform);
        } else {
            throw new SchemaException("transform type is not composite, declarative, ion_path, native, or table");
        }
        return ion;
    }

    void writeFields(final IonStruct ion, final Transform transform) {
        // Writes the part shared by every transform: common definition fields, the annotation,
        // then the left and right names, in the same order readField checks them.
        context.definitions.writeCommon(ion, transform);
        // tags the struct with the "transform" annotation
        ion.a("transform");
        context.names.writeField(ion, "left", transform.getLeftSide());
        context.names.writeField(ion, "right", transform.getRightSide());
    }

    TransformConverter(final SchemaSerializer context) {
        this.context = context;
    }

    /**
     * Alias for write.
     */
    public IonStruct toStruct(final Transform transform) {
        return write(transform);
    }

    /**
     * Alias for readField, with the same true-when-consumed result; writeProperties likewise
     * aliases writeFields.
     */
    boolean readProperty(final BinaryBuilder b, final IonValue element, final Path2 path) {
        return readField(b, element, path);
    }

    void writeProperties(final IonStruct ion, final Transform transform) {
        writeFields(ion, transform);
    }
}
