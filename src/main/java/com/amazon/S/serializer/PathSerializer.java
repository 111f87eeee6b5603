/*
 * Converts field paths between Ion values and Path3 objects. Reading checks each value with the
 * Values helpers against a Path2 location made by child(index), and rejects Ion nulls at every
 * level. Writing builds values from the ion system of the shared SchemaSerializer context. The
 * list methods carry several paths in one field, collapsing to a bare string only for a lone
 * single-name path.
 */
package com.amazon.S.serializer;

import static com.amazon.schema.Values.requireAnyType;
import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

import com.amazon.ion.IonInt;
import com.amazon.ion.IonSequence;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Path3;
import com.amazon.schema.Path2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Converts field paths between Ion and Path3: a single name is a bare string, otherwise a list
 * of names and integer indexes.
 */
public final class PathSerializer {
    /**
     * Shared serializer state; only its ionSystem is used, to create each written value.
     */
    private final SchemaSerializer context;

    /**
     * Text becomes a String segment and integers become Integer, in list order, so segments are
     * never null. For example, ["items", 0, "id"] gives the segments items, 0, id.
     */
    public Path3 readValue(final IonValue ionValue, final Path2 path) {

        requireNonNullValue(ionValue, path);

        if (ionValue instanceof IonText) {
            final String elementString = ((IonText) ionValue).stringValue();
            return new Path3(Collections.singletonList(elementString), path);
        }

        requireType(ionValue, IonType.LIST, path);

        final List<Object> elements = new ArrayList<>();
        int i = 0;
        for (final IonValue element : (IonSequence) ionValue) {
            final Path2 elementPath = path.child(i++);

            requireNonNullValue(element, elementPath);

            // Only strings, symbols and integers pass. Floats, structs and nested lists are
            // rejected at their own element path.
            requireAnyType(element,
                    IonType.STRING, IonType.SYMBOL, IonType.INT, elementPath);

            Object mappedValue = null;
            if (element instanceof IonText) {
                mappedValue = ((IonText) element).stringValue();
            }
            else if (element instanceof IonInt) {
                mappedValue = ((IonInt) element).intValue();
            }
            elements.add(mappedValue);
        }

        return new Path3(elements, path);
    }

    public IonValue writeValue(Path3 path) {

        final List<Object> segments = path.getSegments();

        // A single name segment is written as a plain string.
        if (segments.size() == 1 && segments.get(0) instanceof String) {
            return context.ionSystem.newString((String) segments.get(0));
        }

        // Any non-String segment is cast to Integer, so a segment of another type throws
        // ClassCastException. For example, the segments items, 0 write as ["items", 0].
        final IonSequence result = context.ionSystem.newEmptyList();

        for (final Object segment : path.getSegments()) {
            IonValue element = null;

            if (segment instanceof String) {
                element = context.ionSystem.newString((String) segment);
            }
            else {
                element = context.ionSystem.newInt((Integer) segment);
            }

            result.add(element);
        }

        return result;
    }

    /**
     * A null path adds no field. Otherwise put replaces any field of that name already in parent.
     */
    public void writeField(final IonStruct parent,
                           final String fieldName,
                           final Path3 path) {

        if (path == null) {
            return;
        }

        final IonValue ionPath = writeValue(path);
        parent.put(fieldName, ionPath);
    }

    /**
     * A bare name yields one path. Otherwise each non-null list item is read by readValue, so
     * ["a", ["b", 0]] gives the paths a and b/0.
     */
    public List<Path3> readValues(final IonValue ionValue, final Path2 path) {

        requireNonNullValue(ionValue, path);

        if (ionValue instanceof IonText) {
            return Collections.singletonList(readValue(ionValue, path));
        }

        requireType(ionValue, IonType.LIST, path);

        final List<Path3> pathList = new ArrayList<>();
        int i = 0;

        for (final IonValue element : (IonSequence) ionValue) {
            final Path2 elementPath = path.child(i++);

            requireNonNullValue(element, elementPath);

            pathList.add(readValue(element, elementPath));
        }

        return pathList;
    }

    /**
     * Only a lone single-name path collapses to a string. An empty list or several paths always
     * produce an Ion list, so "a" and ["a", "b"] round-trip through readValues.
     */
    public IonValue writeValues(final List<Path3> paths) {

        if (paths.size() == 1) {
            Path3 singlePath = paths.get(0);
            if (singlePath.getSegments().size() == 1
                    && singlePath.getSegments().get(0) instanceof String) {
                return writeValue(singlePath);
            }
        }

        final IonSequence pathList = context.ionSystem.newEmptyList();
        for (final Path3 path : paths) {
            final IonValue ionPath = writeValue(path);

            pathList.add(ionPath);
        }

        return pathList;
    }

    /**
     * A null list adds no field. The stored value may be a string rather than a list.
     */
    void writeValuesField(final IonStruct parent,
                          final String fieldName,
                          final List<Path3> paths) {

        if (paths == null) {
            return;
        }

        final IonValue ionList = writeValues(paths);
        parent.put(fieldName, ionList);
    }

    PathSerializer(final SchemaSerializer context) {
        this.context = context;
    }

    /**
     * read and write below behave exactly like readValue and writeField.
     */
    public Path3 read(final IonValue ionValue, final Path2 path) {
        return readValue(ionValue, path);
    }

    public void write(final IonStruct parent, final String fieldName, final Path3 path) {
        if (path != null) {
            parent.put(fieldName, writeValue(path));
        }
    }
}
