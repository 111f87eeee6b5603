package com.amazon.S.serializer;

import java.util.Map;
import com.amazon.schema.Definition;
import com.amazon.schema.NativeTransform;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.NameBuilder;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

/**
 * NativeTypeConverter is responsible for encoding and decoding Native type definitions.
 */
public final class NativeTypeConverter {

    /**
     * Parse a native type definition.
     *
     * @param source The value to parse.
     * @param path The current location in the document we are reading.
     *
     * @return the parsed NativeTransform.
     */
    public NativeTransform parseNativeType(IonValue source, Path2 path) {
        return NativeTransform.build(buildNativeType(source, path));
    }

    /**
     * Parse a native type definition that can refer to other
     * items in a schema.
     *
     * @param source The value to parse.
     * @param registry The map to retrieve type references from.
     * @param path The current location in the document we are reading.
     *
     * @return the parsed NativeTransform.
     */
    NativeTransform parseNativeTypeRegistered(IonValue source, Map<VersionedName, Definition> registry, Path2 path) {
        // The map is accepted but unused; the only difference from parseNativeType is create
        // versus build.
        return NativeTransform.create(buildNativeType(source, path));
    }

    /**
     * Parse a native type definition.
     *
     * @param source The value to parse.
     * @param path The current location in the document we are reading.
     *
     * @return the parsed NativeTransform.
     */
    private NameBuilder buildNativeType(IonValue source, Path2 path) {
        // Without a location, derive one from the schema name of the struct being read.

        if ((path == null || path == Path2.ROOT) && (source instanceof IonStruct)) {
            path = new Path2(registry.readSchemaName((IonStruct) source));
        }

        Values.requireNonNullValue(source, path);
        Values.requireType(source, IonType.STRUCT, path);

        NameBuilder builder = new NameBuilder(registry.errorReporter);
        builder.setLocation(path);
        // The format comes from the innermost open scope, or null when no scope is open.
        builder.setFormat(this.registry.scopeStack.currentNamespace());

        for (IonValue field: (IonStruct) source) {
            if (this.applyNativeProperty(builder, field, path)) {
                continue;
            }

            // Fields that are neither transform nor native properties are kept as annotations
            // rather than rejected.
            builder.addAnnotation(field.getFieldName(), field);
        }

        return builder;
    }

    /**
     * Try and fill in the native type specific fields.
     *
     * @param builder The Builder to write to.
     * @param value The field being read.
     * @param path The current location in the document we are reading.
     *
     * @return true if handled.
     */
    boolean applyNativeProperty(NameBuilder builder, IonValue value, Path2 path) {
        // First check transform fields.

        if (registry.transforms.readField(builder, value, path)) {
            return true;
        }

        String name = value.getFieldName();
        Path2 next = path.child(name);

        if (name.equals("java_class")) {
            builder.setName2(registry.symbols.read(value, next));
        } else if (name.equals("cpp_class")) {
            builder.setLabel(registry.symbols.read(value, next));
        } else {
            return false;
        }

        return true;
    }

    /**
     * Serialize a native type definition.
     *
     * @param source The NativeTransform to serialize.
     *
     * @return the serialized struct.
     */
    public IonStruct nativeTypeToStruct(NativeTransform source) {
        IonStruct result = this.registry.ionSystem.newEmptyStruct();
        this.writeNativeType(result, source);
        return result;
    }

    /**
     * Fill a struct with the fields of a native definition.
     *
     * @param source The struct to fill.
     * @param target The NativeTransform to serialize.
     */
    void writeNativeType(IonStruct source, NativeTransform target) {
        // The type field is written after the transform fields, so "native" overwrites any type
        // the transform wrote.
        this.registry.transforms.writeFields(source, target);
        this.registry.strings.write(source, "type", "native");
        this.registry.symbols.write(source, "java_class", target.getLibrary());
        this.registry.symbols.write(source, "cpp_class", target.getFunction());
    }

    /**
     * Constructor.
     */
    NativeTypeConverter(SchemaSerializer registry) {
        this.registry = registry;
    }

    private final SchemaSerializer registry;

    public NativeTransform read(IonValue source, Path2 path) {
        return parseNativeType(source, path);
    }

    NativeTransform readWithMap(IonValue source, Map<VersionedName, Definition> registry, Path2 path) {
        return parseNativeTypeRegistered(source, registry, path);
    }

    public IonStruct write(NativeTransform source) {
        return nativeTypeToStruct(source);
    }
}
