/*
 * Reads and writes a table transform, whose Ion struct carries the shared transform fields plus a
 * table of mapping entries and left and right default values. readStruct fills a TableBuilder with
 * the location and current scope, offers each field to readField and keeps unrecognised ones with
 * addField. read and readWithMap turn the builder into a TableTransform through different factory
 * methods. writeFields emits a type of table, the tag TransformConverter dispatches on when
 * reading.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Definition;
import com.amazon.schema.Path2;
import com.amazon.schema.TableTransform;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.TableBuilder;

import java.util.Map;

import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

/**
 * Converts a {@link TableTransform}.
 */
public final class TableTransformConverter {
    private final SchemaSerializer context;

    public TableTransform read(final IonValue ion, final Path2 inPath) {
        return TableTransform.toTransformName(readStruct(ion, inPath));
    }

    TableTransform readWithMap(final IonValue ion, final Map<VersionedName, Definition> refMap, final Path2 inPath) {
        return TableTransform.loadTransform(readStruct(ion, inPath));
    }

    private TableBuilder readStruct(final IonValue ion, final Path2 inPath) {
        Path2 path = inPath;
        // Without a real path, the schema name read from the struct becomes its location.
        if ((path == null || path == Path2.ROOT) && ion instanceof IonStruct) {
            path = new Path2(context.readSchemaName((IonStruct)ion));
        }
        requireNonNullValue(ion, path);
        requireType(ion, IonType.STRUCT, path);
        TableBuilder b = new TableBuilder(context.errorReporter);
        b.setLocation(path);
        b.setScope(context.scopeStack.current());
        for (IonValue element : (IonStruct)ion) {
            if (!readField(b, element, path)) {
                b.addField(element.getFieldName(), element);
            }
        }
        return b;
    }

    boolean readField(final TableBuilder b, final IonValue element, final Path2 path) {
        // The transform converter consumes the shared transform fields first, including common
        // definition fields and left and right.
        if (context.transforms.readField(b, element, path)) {
            return true;
        }
        final String fieldName = element.getFieldName();
        final Path2 fieldPath = path.child(fieldName);
        if (fieldName.equals("table")) {
            requireNonNullValue(element, fieldPath);
            // Entries must be non-null and are decoded by the mapping-entry converter.
            b.setRows(context.mappingEntries.decodeEntries(element, fieldPath));
        } else if (fieldName.equals("left_default")) {
            // The default values are stored as raw Ion values with no null or type check, so an
            // Ion null is kept as it is.
            b.setHeader(element);
        } else if (fieldName.equals("right_default")) {
            b.setFooter(element);
        } else {
            return false;
        }
        return true;
    }

    public IonStruct write(final TableTransform table) {
        final IonStruct ion = context.ionSystem.newEmptyStruct();
        writeFields(ion, table);
        return ion;
    }

    void writeFields(final IonStruct ion, final TableTransform table) {
        // Shared fields come first. The type field is written as a string, which
        // TransformConverter accepts alongside symbols.
        context.transforms.writeFields(ion, table);
        context.strings.writeTextField(ion, "type", "table");
        context.mappingEntries.putEntries(ion, "table", table.getEntries());
        context.values.putValue(ion, "left_default", table.getLeftTable());
        context.values.putValue(ion, "right_default", table.getRightTable());
    }

    TableTransformConverter(final SchemaSerializer context) {
        this.context = context;
    }
}
