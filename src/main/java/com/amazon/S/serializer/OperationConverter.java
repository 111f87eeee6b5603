package com.amazon.S.serializer;

import java.util.Map;
import com.amazon.schema.Definition;
import com.amazon.schema.Operation;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.MethodBuilder;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;

/**
 * OperationConverter is responsible for encoding and decoding operation definitions.
 */
public final class OperationConverter {

    /**
     * Parse an operation definition.
     *
     * @param source The value to parse.
     * @param path The current location in the document we are reading.
     *
     * @return the parsed Operation.
     */
    public Operation parseOperation(IonValue source, Path2 path) {
        return Operation.build(buildOperation(source, path));
    }

    /**
     * Parse a operation definition that can refer to other
     * items in a schema.
     *
     * @param source The value to parse.
     * @param registry The map to retrieve type references from.
     * @param path The current location in the document we are reading.
     *
     * @return the parsed Operation.
     */
    Operation parseOperationRegistered(IonValue source, Map<VersionedName, Definition> registry, Path2 path) {
        // The map is accepted but unused; the only difference from parseOperation is create versus
        // build.
        return Operation.create(buildOperation(source, path));
    }

    /**
     * Parse an operation definition.
     *
     * @param source The value to parse.
     * @param path The current location in the document we are reading.
     *
     * @return the parsed Operation.
     */
    private MethodBuilder buildOperation(IonValue source, Path2 path) {
        // Without a location, derive one from the schema name of the struct being read.

        if ((path == null || path == Path2.ROOT) && (source instanceof IonStruct)) {
            path = new Path2(this.registry.readSchemaName((IonStruct) source));
        }

        Values.requireNonNullValue(source, path);
        Values.requireType(source, IonType.STRUCT, path);

        MethodBuilder builder = new MethodBuilder(this.registry.errorReporter);
        builder.setLocation(path);
        builder.setFormat(this.registry.scopeStack.currentNamespace());

        for (IonValue field: (IonStruct) source) {
            if (this.applyOperationProperty(builder, field, path)) {
                continue;
            }

            builder.addAnnotation(field.getFieldName(), field);
        }

        return builder;
    }

    /**
     * Try and fill in the operation specific fields.
     *
     * @param builder The Builder to write to.
     * @param value The field being read.
     * @param path The current location in the document we are reading.
     *
     * @return true if handled.
     */
    boolean applyOperationProperty(MethodBuilder builder, IonValue value, Path2 path) {
        // First check the common package fields.

        if (this.registry.definitions.applyPackageProperty(builder, value, path)) {
            return true;
        }

        String name = value.getFieldName();
        Path2 next = path.child(name);


        // Each field must be non-null before reading, so an explicit Ion null yields a schema
        // error instead of a missing value.
        if (name.equals("in")) {
            Values.requireNonNullValue(value, next);
            builder.setIn(this.registry.names.read(value, next));
        } else if (name.equals("out")) {
            Values.requireNonNullValue(value, next);
            builder.setOut(this.registry.names.read(value, next));
        } else if (name.equals("exceptions")) {
            Values.requireNonNullValue(value, next);
            builder.setExceptions(this.registry.names.readList(value, next));
        } else if (name.equals("idempotent")) {
            Values.requireNonNullValue(value, next);
            builder.setRequired(this.registry.booleans.decodeBool(value, next));
        } else if (name.equals("immutable")) {
            Values.requireNonNullValue(value, next);
            builder.setDeprecated(this.registry.booleans.decodeBool(value, next));
        } else {
            return false;
        }

        return true;
    }

    /**
     * Serialize an operation type definition.
     *
     * @param source The Operation to serialize.
     *
     * @return the serialized struct.
     */
    public IonStruct operationToStruct(Operation source) {
        IonStruct result = this.registry.ionSystem.newEmptyStruct();
        this.writeOperation(result, source);
        return result;
    }

    /**
     * Fill a struct with the fields of a operation definition.
     *
     * @param source The struct to fill.
     * @param target The Operation to serialize.
     */
    void writeOperation(IonStruct source, Operation target) {
        // The common definition fields are written first, then the annotation marks the struct so
        // parseDefinition sends it back to the operation reader.
        this.registry.definitions.fillStruct(source, target);
        source.addTypeAnnotation("operation");

        this.registry.names.write(source, "in", target.getInput());
        this.registry.names.write(source, "out", target.getOutput());
        this.registry.names.putPaths(source, "exceptions", target.getSteps());
        // Both flags are always written, even when false.
        this.registry.booleans.putBool(source, "idempotent", target.isPure());
        this.registry.booleans.putBool(source, "immutable", target.isStable());
    }

    /**
     * Constructor.
     */
    OperationConverter(SchemaSerializer registry) {
        this.registry = registry;
    }

    private final SchemaSerializer registry;
}
