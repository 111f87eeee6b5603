/*
 * Converts value paths between Ion values and ValuePath objects, allowing null segments inside a
 * path. Reading accepts a bare string or symbol as a one-name path, or a list of strings, symbols,
 * integers and Ion nulls. Each item is checked with the Values helpers against a Path2 location
 * made by child(index), so errors point at the exact item. Writing produces the same shapes from
 * the ion system of the shared SchemaSerializer context, which creates this class through its
 * package-private constructor.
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
import com.amazon.schema.Path2;
import com.amazon.schema.ValuePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NullablePathSerializer {
    /**
     * Shared serializer state; only its ionSystem is used here, as the factory for every Ion value
     * written.
     */
    private final SchemaSerializer context;

    /**
     * Segments keep list order: text becomes String, integers become Integer and Ion nulls become
     * null. For example, ["a", null, 2] reads as the segments a, null, 2.
     */
    public ValuePath readValue(final IonValue ionValue, final Path2 path) {

        requireNonNullValue(ionValue, path);

        if (ionValue instanceof IonText) {
            final String elementString = ((IonText) ionValue).stringValue();
            return new ValuePath(Collections.singletonList(elementString), path);
        }

        requireType(ionValue, IonType.LIST, path);

        final List<Object> elements = new ArrayList<>();
        int i = 0;
        for (final IonValue element : (IonSequence) ionValue) {
            final Path2 elementPath = path.child(i++);

            // Null elements are kept as null segments.
            if (element.isNullValue()) {
                elements.add(null);
                continue;
            }

            // Nulls of any Ion type, such as null.int, are taken by the check above before this
            // type check runs.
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

        return new ValuePath(elements, path);
    }

    /**
     * A null segment becomes an untyped Ion null and a String becomes a string. Any other segment
     * is cast to Integer, so a segment of another type throws ClassCastException. For example, the
     * segments a, null, 2 write as ["a", null, 2].
     */
    public IonValue writeValue(ValuePath path) {

        final List<Object> segments = path.getSegments();

        // A single name segment is written as a plain string.
        if (segments.size() == 1 && segments.get(0) instanceof String) {
            return context.ionSystem.newString((String) segments.get(0));
        }

        final IonSequence result = context.ionSystem.newEmptyList();

        for (final Object segment : path.getSegments()) {
            IonValue element = null;

            if (segment == null) {
                element = context.ionSystem.newNull();
            }
            else if (segment instanceof String) {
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
                           final ValuePath path) {
        if (path == null) {
            return;
        }

        final IonValue ionPath = writeValue(path);
        parent.put(fieldName, ionPath);
    }

    /**
     * Each list item goes through readValue, so an item may be a bare name or a nested list.
     * Top-level Ion null items are rejected here, unlike null segments inside an item. For
     * example, ["a", ["b", 0]] gives the paths a and b/0.
     */
    public List<ValuePath> readValues(final IonValue ionValue, final Path2 path) {

        requireNonNullValue(ionValue, path);

        if (ionValue instanceof IonText) {
            return Collections.singletonList(readValue(ionValue, path));
        }

        requireType(ionValue, IonType.LIST, path);

        final List<ValuePath> pathList = new ArrayList<>();
        int i = 0;

        for (final IonValue element : (IonSequence) ionValue) {
            final Path2 elementPath = path.child(i++);

            requireNonNullValue(element, elementPath);

            pathList.add(readValue(element, elementPath));
        }

        return pathList;
    }

    /**
     * Only a list holding exactly one single-name path collapses to a bare string, which mirrors
     * readValues. Any other list, including an empty one, becomes an Ion list of written paths.
     */
    public IonValue writeValues(final List<ValuePath> paths) {

        if (paths.size() == 1) {
            ValuePath singlePath = paths.get(0);
            if (singlePath.getSegments().size() == 1
                    && singlePath.getSegments().get(0) instanceof String) {
                return writeValue(singlePath);
            }
        }

        final IonSequence pathList = context.ionSystem.newEmptyList();
        for (final ValuePath path : paths) {
            final IonValue ionPath = writeValue(path);

            pathList.add(ionPath);
        }

        return pathList;
    }

    void writeValuesField(final IonStruct parent,
                          final String fieldName,
                          final List<ValuePath> paths) {

        if (paths == null) {
            return;
        }

        final IonValue ionList = writeValues(paths);
        parent.put(fieldName, ionList);
    }

    NullablePathSerializer(final SchemaSerializer context) {
        this.context = context;
    }

    /**
     * Same as readValue; write below behaves like writeField.
     */
    public ValuePath read(final IonValue ionValue, final Path2 path) {
        return readValue(ionValue, path);
    }

    public void write(final IonStruct parent, final String fieldName, final ValuePath path) {
        if (path != null) {
            parent.put(fieldName, writeValue(path));
        }
    }
}
