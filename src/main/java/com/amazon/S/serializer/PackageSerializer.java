/*
 * Reads and writes package and schema compilation units held as Ion structs. Reading goes through
 * parseBody, which does five things: it locates the unit, collects declared entry names, fills a
 * CompilationUnitBuilder in two passes over the struct's fields, and hands the builder to read or
 * readMapped. The entries are read while a scope for the unit is pushed on the shared context's
 * scope stack. Writing delegates the common header to the context's definition serializer and adds
 * string lists.
 */
package com.amazon.S.serializer;

import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

import com.amazon.ion.IonList;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.Definition;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Path2;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.CompilationUnitBuilder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handling for compilation units like Package and Schema
 */
public final class PackageSerializer {
    /**
     * Shared state: ion system, error reporter, scope stack and the definition serializer used for
     * common fields and nested definitions.
     */
    private final SchemaSerializer context;

    /**
     * Entries are read without a type map, and the builder is finished with
     * PackageDefinition.build.
     */
    public PackageDefinition read(final IonValue ionValue,
                                Path2 path) {

        final CompilationUnitBuilder builder =
                parseBody(ionValue, false, null, path);
        return PackageDefinition.build(builder);
    }

    /**
     * Same parse as read, except that nested entry definitions are read with typeMap and the
     * builder is finished with PackageDefinition.create.
     */
    PackageDefinition readMapped(
            final IonValue ionValue,
            final Map<VersionedName, Definition> typeMap,
            final Path2 path) {
        final CompilationUnitBuilder builder =
                parseBody(ionValue, true, typeMap, path);
        return PackageDefinition.create(builder);
    }

    private CompilationUnitBuilder parseBody(
            final IonValue ionValue,
            final boolean mapped,
            final Map<VersionedName, Definition> typeMap,
            Path2 path) {

        // Without an explicit location, the unit is located by its own name.
        if (path == null || path == Path2.ROOT) {
            // Only a struct can supply its own name. For any other value, path stays as passed to
            // the checks below.
            if (ionValue instanceof IonStruct) {
                final IonStruct ionStruct = (IonStruct) ionValue;
                path = new Path2(context.readSchemaName(ionStruct));
            }
        }

        final Path2 localPath = path;

        requireNonNullValue(ionValue, localPath);
        requireType(ionValue, IonType.STRUCT, localPath);

        final IonStruct ionStruct = (IonStruct) ionValue;
        // Names are gathered before any entry is read, so the whole set is available to the scope
        // pushed for entries, including entries that come later in the list.
        final Set<String> availableNames = collectNames(ionStruct);
        final CompilationUnitBuilder builder =
                new CompilationUnitBuilder(context.errorReporter);

        builder.setLocation(localPath);

        // Records the scope active when parsing starts, before parseEntry pushes this unit's own
        // scope.
        builder.setScope(context.scopeStack.current());

        // First pass: common definition fields such as the name.
        for (final IonValue fieldValue : ionStruct) {
            if (context.definitions.readInto(builder, fieldValue, localPath)) {
                continue;
            }
        }

        // The name must come from the first pass, because parseEntry pushes it as the scope for
        // entries.
        if (builder.getName() == null) {
            throw new SchemaException(
                    "anonymous package found while parsing", localPath);
        }

        // Only a "schema" annotation marks the unit as a schema. That flag is passed to every
        // nested definition read.
        final boolean isSchema = ionValue.hasTypeAnnotation("schema");

        // Second pass: entries and imports; anything else is kept as a field.
        for (final IonValue fieldValue : ionStruct) {
            // parseEntry retries the common-field reader first. Header fields consumed in the
            // first pass therefore return true again and are not copied into the extra fields.
            if (parseEntry(builder, fieldValue, availableNames, isSchema,
                    mapped, localPath, typeMap)) {
                continue;
            }
            builder.addField(fieldValue.getFieldName(), fieldValue);
        }

        return builder;
    }

    // Handles the entries and import fields of a compilation unit.
    boolean parseEntry(
            final CompilationUnitBuilder builder,
            final IonValue ionValue,
            final Set<String> availableNames,
            final boolean isSchema,
            final boolean mapped,
            final Path2 localPath,
            final Map<VersionedName, Definition> typeMap) {

        // Returning true means the field was consumed, here or as entries or import. False tells
        // parseBody to keep the raw field.
        if (context.definitions.readInto(builder, ionValue, localPath)) {
            return true;
        }

        final String fieldName = ionValue.getFieldName();
        final Path2 fieldPath = localPath.child(fieldName);

        if (fieldName.equals("entries")) {
            requireNonNullValue(ionValue, fieldPath);
            requireType(ionValue, IonType.LIST, fieldPath);

            final IonSequence ionList = (IonSequence) ionValue;

            // Pushes the unit's qualified name, simple name and collected names for nested
            // definitions to resolve against. The finally pop keeps the stack balanced even when
            // an entry throws.
            context.scopeStack.push(builder.getQualifiedName(),
                                    builder.getName(), availableNames);
            try {
                int i = 0;
                for (final IonValue element : ionList) {
                    final Path2 elementPath = fieldPath.child(i++);
                    requireNonNullValue(element, elementPath);

                    VersionedName name = null;

                    // A text entry is a name only. Any other value is read as a full definition,
                    // and its getContext() name is what gets listed.
                    if (element instanceof IonText) {
                        name = new VersionedName(
                                ((IonText) element).stringValue(), elementPath);
                    } else {
                        final Definition definition = mapped
                                ? context.definitions.readDefinition(
                                        element, isSchema, typeMap, elementPath)
                                : context.definitions.readDefinition(
                                        element, isSchema, elementPath);

                        name = definition.getContext();
                        // A definition without a name cannot be listed, so parsing stops at that
                        // element's path.
                        if (name == null) {
                            throw new SchemaException(
                                    "anonymous definition in package",
                                    elementPath);
                        }
                    }

                    builder.addEntry(name);
                }
            } finally {
                context.scopeStack.pop();
            }
            return true;
        }

        if (fieldName.equals("import")) {
            requireNonNullValue(ionValue, fieldPath);
            requireType(ionValue, IonType.LIST, fieldPath);

            final IonSequence list = (IonSequence) ionValue;
            int i = 0;

            for (final IonValue element : list) {
                final Path2 elementPath = fieldPath.child(i++);
                requireNonNullValue(element, elementPath);

                // Imports must all be text; a struct import throws instead of being read as a
                // definition.
                if (element instanceof IonText) {
                    builder.addImport(new VersionedName(
                            (((IonText) element).stringValue()), elementPath));
                } else {
                    throw new SchemaException(
                            "invalid definition in package import", elementPath);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Builds a fresh struct and fills it through writeBody.
     */
    public IonStruct write(PackageDefinition compilationUnit) {
        IonStruct result = context.ionSystem.newEmptyStruct();
        writeBody(result, compilationUnit);
        return result;
    }

    void writeBody(final IonStruct result,
                   final PackageDefinition compilationUnit) {
        // The common header is written before the "package" annotation and the lists are added.
        context.definitions.writeHeader(result, compilationUnit);

        result.addTypeAnnotation("package");
        final IonList entries = context.ionSystem.newEmptyList();
        for (VersionedName anImport : compilationUnit.getImports()) {
            entries.add(context.ionSystem.newString(anImport.toString()));
        }
        result.put("entries", entries);

        if (compilationUnit.getExports() != null) {
            final IonList imports = context.ionSystem.newEmptyList();
            for (VersionedName anImport : compilationUnit.getExports()) {
                imports.add(context.ionSystem.newString(anImport.toString()));
            }
            result.put("import", imports);
        }
    }

    // Collects the names of the entries, including nested package entries
    // as dotted names.
    private static Set<String> collectNames(IonStruct ionStruct) {
        Set<String> result = new HashSet<>();

        IonValue entriesValue = ionStruct.get("entries");
        // A missing or non-list entries field gives an empty set rather than an error; parseEntry
        // checks the type later.
        if (entriesValue == null) {
            return result;
        }
        if (!(entriesValue instanceof IonList)) {
            return result;
        }

        for (final IonValue entry : (IonList) entriesValue) {
            // Text entries only name other definitions and add nothing. Only struct entries with a
            // text name count.
            if (entry.getType() != IonType.STRUCT) {
                continue;
            }
            final IonValue nameValue = ((IonStruct) entry).get("name");
            if (nameValue == null || !(nameValue instanceof IonText)) {
                continue;
            }
            final String name = ((IonText) nameValue).stringValue();
            result.add(name);

            // For example, entries [{name:"a"}, package::{name:"b", entries:[{name:"c"}]}] yield
            // a, b and b.c. Recursion follows deeper package nesting.
            if (entry.hasTypeAnnotation("package")
                    && entry instanceof IonStruct) {
                for (final String subName : collectNames((IonStruct) entry)) {
                    result.add(name + "." + subName);
                }
            }
        }

        return result;
    }

    PackageSerializer(final SchemaSerializer context) {
        this.context = context;
    }

    /**
     * Same as write.
     */
    public IonStruct toStruct(final PackageDefinition compilationUnit) {
        return write(compilationUnit);
    }
}
