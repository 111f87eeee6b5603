/*
 * Reads and writes schema definitions as Ion. When reading, it picks a converter from the value's
 * type annotation; when writing, it picks one from the Definition subclass. It also handles the
 * header fields that all definition kinds share. Every converter is reached through the shared
 * SchemaSerializer, which also holds the qualification flags and the scope stack used to resolve
 * names. Other converters, such as OperationConverter, call back into applyPackageProperty and
 * fillStruct for the shared fields. The registered variant records each result in a
 * caller-supplied map, and the trailing read, write, decode and encode methods only forward to the
 * main methods.
 */
package com.amazon.S.serializer;

import java.util.Map;
import com.amazon.schema.Definition;
import com.amazon.schema.ERDocument;
import com.amazon.schema.Operation;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.Path2;
import com.amazon.schema.Relationship;
import com.amazon.schema.Rule;
import com.amazon.schema.SchemaException;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Transform;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.ElementBuilder;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonValue;

/**
 * DefinitionConverter is responsible for converting definitions to and
 * from Ion.
 */
public class DefinitionConverter {

    /**
     * Try and parse a Definition.
     *
     * @param source The IonValue to parse.
     * @param typeOnly need to parse a type only (not an operation, package, or rule).
     * @param path The current location in the document we are reading.
     *
     * @return the Definition parsed.
     */
    public Definition parseDefinition(IonValue source, boolean typeOnly, Path2 path) {
        // Stays null when no branch assigns it, so the single check after the chain covers both an
        // unrecognised value and a converter that returns null.
        Definition result = null;

        // Annotations are tested in a fixed order, so a value with several annotations is read by
        // the first match; "type" is tested before all the others.
        if (source.hasTypeAnnotation("type")) {
            result = registry.ionTypes.read(source, path);
        } else if (source.hasTypeAnnotation("operation")) {
            if (typeOnly) {
                throw new SchemaException("type expected, operation found", path);
            }

            result = registry.operations.parseOperation(source, path);
        } else if (source.hasTypeAnnotation("rule")) {
            if (typeOnly) {
                throw new SchemaException("type expected, rule found", path);
            }

            result = registry.rules.read(source, path);
        } else if (source.hasTypeAnnotation("package") || source.hasTypeAnnotation("schema")) {
            result = registry.packages.read(source, path);
        } else if (source.hasTypeAnnotation("transform")) {
            if (typeOnly) {
                throw new SchemaException("type expected, transform found", path);
            }

            result = registry.transforms.read(source, path);
        } else if (source.hasTypeAnnotation("relationship")) {
            if (typeOnly) {
                throw new SchemaException("type expected, relationship found", path);
            }

            result = registry.relationships.read(source, path);
        } else if (source.hasTypeAnnotation("erdocument")) {
            if (typeOnly) {
                throw new SchemaException("type expected, e/r document found", path);
            }

            result = registry.erDocuments.read(source, path);
        } else if (typeOnly) {
            result = registry.ionTypes.read(source, path);
        }

        // Reached when typeOnly is false and the value carries none of the known annotations, or
        // when the chosen converter returned null.
        if (result == null) {
            throw new SchemaException("value is not type, operation, rule, package, transform, relationship, or e/r document", path);
        }

        return result;
    }

    /**
     * Try and parse a Definition that has a registry to register results.
     *
     * @param source The IonValue to parse.
     * @param typeOnly need to parse a type only (not an operation, package, or rule).
     * @param registry The map to retrieve type references from and to register the result in.
     * @param path The current location in the document we are reading.
     *
     * @return the Definition parsed.
     */
    Definition parseDefinitionRegistered(
            IonValue source,
            boolean typeOnly,
            Map<VersionedName, Definition> registry,
            Path2 path) {
        // Mirrors parseDefinition, but each converter also receives the map so that it can resolve
        // references against earlier definitions. Inside this method, the parameter named registry
        // shadows the field, so the converters are reached through this.registry.
        Definition result = null;

        if (source.hasTypeAnnotation("type")) {
            result = this.registry.ionTypes.read(source, registry, path);
        } else if (source.hasTypeAnnotation("operation")) {
            if (typeOnly) {
                throw new SchemaException("type expected, operation found", path);
            }

            result = this.registry.operations.parseOperationRegistered(source, registry, path);
        } else if (source.hasTypeAnnotation("rule")) {
            if (typeOnly) {
                throw new SchemaException("type expected, rule found", path);
            }

            result = this.registry.rules.readWithMap(source, registry, path);
        } else if (source.hasTypeAnnotation("package") || source.hasTypeAnnotation("schema")) {
            result = this.registry.packages.readMapped(source, registry, path);
        } else if (source.hasTypeAnnotation("transform")) {
            if (typeOnly) {
                throw new SchemaException("type expected, transform found", path);
            }

            result = this.registry.transforms.readWithMap(source, registry, path);
        } else if (source.hasTypeAnnotation("relationship")) {
            if (typeOnly) {
                throw new SchemaException("type expected, relationship found", path);
            }

            result = this.registry.relationships.readWithMap(source, registry, path);
        } else if (source.hasTypeAnnotation("erdocument")) {
            if (typeOnly) {
                throw new SchemaException("type expected, e/r document found", path);
            }

            result = this.registry.erDocuments.read(source, registry, path);
        } else if (typeOnly) {
            result = this.registry.ionTypes.read(source, registry, path);
        }

        if (result == null) {
            throw new SchemaException("value is not type, operation, rule, package, transform, relationship, or e/r document", path);
        }

        // A null map skips registration, so parsing still works without one.
        if (registry != null) {
            VersionedName name = result.getContext();

            // Definitions without a versioned context are returned but not recorded. A second
            // definition with the same name replaces the earlier map entry.
            if (name != null) {
                registry.put(name, result);
            }
        }

        return result;
    }

    /**
     * Try and fill in the package name related fields.
     *
     * @param builder The Builder to write to.
     * @param value The field being read.
     * @param path The current location in the document we are reading.
     *
     * @return true if handled.
     */
    boolean applyPackageProperty(ElementBuilder builder, IonValue value, Path2 path) {
        // The field name selects the builder property, and next extends the error path so that
        // failures point at this field.
        String name = value.getFieldName();
        Path2 next = path.child(name);
        // The current value of the serializer's flags decides whether bare names are taken as
        // already fully qualified or are prefixed with the enclosing scope's name.
        boolean qualified = this.registry.flags.peek();

        if (name.equals("format")) {
            Values.requireNonNullValue(value, next);
            builder.setFormat(registry.formats.read(value, next));
        } else if (name.equals("name")) {
            Values.requireNonNullValue(value, next);
            String temp = registry.symbols.read(value, next);

            // A name containing neither ':' nor '@' is a plain name with no catalog or version
            // part.
            if (temp.indexOf(":") == -1 && temp.indexOf("@") == -1) {
                // Example: inside a scope named com.aws with qualification off, the name Blob must
                // be a single identifier and becomes com.aws.Blob. Outside any scope, or with
                // qualification on, the whole string must be a valid full name.
                if (!qualified && !registry.scopeStack.isEmpty()) {
                    Values.requireIdentifier(temp, null, next);
                    temp = registry.scopeStack.top().getName() + "." + temp;
                } else {
                    Values.requireFullName(temp, null, next);
                }

                builder.setName(temp);
            } else {
                // The scope prefix is added before parsing, so the VersionedName sees the fully
                // qualified form.
                if (!qualified && !registry.scopeStack.isEmpty()) {
                    temp = registry.scopeStack.top().getName() + "." + temp;
                }

                // The parsed VersionedName supplies the format, name, major and minor parts at
                // once. These overwrite any values already set from separate format or version
                // fields that appeared earlier in the struct.
                VersionedName versioned = new VersionedName(temp);
                builder.setFormat(versioned.getCatalog());
                builder.setName(versioned.getName());
                builder.setMajor(versioned.getMajor());
                builder.setMinor(versioned.getMinor());
            }
        } else if (name.equals("major_version")) {
            Values.requireNonNullValue(value, next);
            builder.setMajor(registry.integers.read(value, next));
        } else if (name.equals("minor_version")) {
            Values.requireNonNullValue(value, next);
            builder.setMinor(registry.integers.read(value, next));
        } else if (name.equals("version_label")) {
            Values.requireNonNullValue(value, next);
            builder.setTitle(registry.symbols.read(value, next));
        } else if (name.equals("doc")) {
            Values.requireNonNullValue(value, next);
            builder.setSummary(registry.symbols.read(value, next));
        } else {
            // Returning false lets the calling converter try its own fields or keep the field as
            // an annotation.
            return false;
        }

        return true;
    }

    /**
     * Serialize a definition into Ion.
     *
     * @param source The Definition to serialize.
     */
    public IonStruct serializeDefinition(Definition source) {
        // Only the seven listed definition kinds can be serialized; the instanceof order decides
        // which converter is used.
        IonStruct result = null;

        if (source instanceof SchemaType) {
            result = this.registry.ionTypes.toStruct((SchemaType) source);
        } else if (source instanceof Operation) {
            result = this.registry.operations.operationToStruct((Operation) source);
        } else if (source instanceof Rule) {
            result = this.registry.rules.toStruct((Rule) source);
        } else if (source instanceof PackageDefinition) {
            result = registry.packages.toStruct((PackageDefinition) source);
        } else if (source instanceof Transform) {
            result = this.registry.transforms.toStruct((Transform) source);
        } else if (source instanceof Relationship) {
            result = this.registry.relationships.toStruct((Relationship) source);
        } else if (source instanceof ERDocument) {
            result = this.registry.erDocuments.toStruct((ERDocument) source);
        } else {
            // Any other Definition subclass, and also null (since instanceof is false for null),
            // ends up here.
            throw new SchemaException("definition is not type, operation, rule, package, transform, relationship, " +
                "or e/r document");
        }

        return result;
    }

    /**
     * Fill a struct with definition fields.
     *
     * @param struct The struct to fill.
     * @param source The Definition to serialize.
     */
    void fillStruct(IonStruct struct, Definition source) {
        // Writes the same six header fields that applyPackageProperty reads, so a definition read
        // from Ion can be written back under the same names. OperationConverter.writeOperation
        // calls this before adding its own fields.
        registry.formats.putFormat(struct, "format", source.getFormat());
        registry.strings.write(struct, "name", source.getName());
        registry.integers.write(struct, "major_version", source.getMajor());
        registry.integers.write(struct, "minor_version", source.getMinor());
        registry.symbols.write(struct, "version_label", source.getTitle());
        registry.symbols.write(struct, "doc", source.getSummary());

        // Fields that no converter recognised were kept as annotations; writing them back here
        // preserves them when the definition is serialized again.
        Map<String, IonValue> annotations = source.getAnnotations();

        for (String current : annotations.keySet()) {
            IonValue value = source.getAnnotation(current);
            registry.values.write(struct, current, value);
        }
    }

    /**
     * Constructor.
     *
     * @param registry The registry containing previously parsed types.
     */
    DefinitionConverter(SchemaSerializer registry) {
        this.registry = registry;
    }

    /**
     * Shared with every other converter; it gives access to the per-kind converters, the flags and
     * the scope stack that name resolution depends on.
     */
    private final SchemaSerializer registry;

    /**
     * Forwards to parseDefinition.
     */
    Definition readDefinition(IonValue source, boolean typeOnly, Path2 path) {
        return parseDefinition(source, typeOnly, path);
    }

    /**
     * Forwards to parseDefinitionRegistered, so the map is filled in the same way.
     */
    Definition readDefinition(IonValue source, boolean typeOnly, Map<VersionedName, Definition> registry, Path2 path) {
        return parseDefinitionRegistered(source, typeOnly, registry, path);
    }

    /**
     * readCommon, readInto, readProperty and decodeField all forward unchanged to
     * applyPackageProperty.
     */
    boolean readCommon(ElementBuilder builder, IonValue value, Path2 path) {
        return applyPackageProperty(builder, value, path);
    }

    boolean readInto(ElementBuilder builder, IonValue value, Path2 path) {
        return applyPackageProperty(builder, value, path);
    }

    boolean readProperty(ElementBuilder builder, IonValue value, Path2 path) {
        return applyPackageProperty(builder, value, path);
    }

    boolean decodeField(ElementBuilder builder, IonValue value, Path2 path) {
        return applyPackageProperty(builder, value, path);
    }

    /**
     * writeCommon, writeHeader, writeProperties and encodeFields all forward unchanged to
     * fillStruct.
     */
    void writeCommon(IonStruct struct, Definition source) {
        fillStruct(struct, source);
    }

    void writeHeader(IonStruct struct, Definition source) {
        fillStruct(struct, source);
    }

    void writeProperties(IonStruct struct, Definition source) {
        fillStruct(struct, source);
    }

    void encodeFields(IonStruct struct, Definition source) {
        fillStruct(struct, source);
    }
}
