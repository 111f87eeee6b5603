/*
 * Converts between Java strings and Ion text, writing Ion strings and accepting either strings or
 * symbols on read. An Ion null maps to the RESET_STRING sentinel and back, and a null list maps to
 * EMPTY_NAMES and back. A value cleared explicitly in Ion therefore survives a round trip as
 * something different from an absent field, which is Java null and writes nothing.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Path2;

import java.util.ArrayList;
import java.util.List;

import static com.amazon.schema.Values.EMPTY_NAMES;
import static com.amazon.schema.Values.RESET_STRING;
import static com.amazon.schema.Values.requireEitherType;
import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

/**
 * Converts strings.
 */
public final class StringConverter {
    private final SchemaSerializer context;

    public String readText(final IonValue ion, final Path2 path) {
        // This check runs before the type test, so a typed null of any Ion type, not only a text
        // type, is accepted and becomes RESET_STRING.
        if (ion.isNullValue()) {
            return RESET_STRING;
        }
        requireEitherType(ion, IonType.STRING, IonType.SYMBOL, path);
        return ((IonText)ion).stringValue();
    }

    public IonValue writeText(final String value) {
        // This is an identity comparison: only the shared RESET_STRING instance is written as Ion
        // null, and an equal but separate string is written as an ordinary string.
        if (value == RESET_STRING) {
            return context.ionSystem.newNull();
        }
        return context.ionSystem.newString(value);
    }

    public void writeTextField(final IonStruct ion, final String fieldName, final String value) {
        if (value == null) {
            return;
        }
        ion.b(fieldName, writeText(value));
    }

    public List<String> readTextList(final IonValue ion, final Path2 path) {
        // A null list of any Ion type yields the shared EMPTY_NAMES instance, which writeTextList
        // recognises by identity.
        if (ion.isNullValue()) {
            return EMPTY_NAMES;
        }
        requireType(ion, IonType.LIST, path);
        final List<String> array = new ArrayList<>();
        int i = 0;
        for (final IonValue element : (IonList)ion) {
            final Path2 elementPath = path.child(i++);
            // Elements must be non-null; the mapping of null to RESET_STRING in readText applies
            // only to single values, not to list entries.
            requireNonNullValue(element, elementPath);
            array.add(readText(element, elementPath));
        }
        return array;
    }

    public IonValue writeTextList(final List<String> array) {
        if (array == EMPTY_NAMES) {
            return context.ionSystem.newNull();
        }
        final IonList ion = context.ionSystem.newEmptyList();
        for (final String e : array) {
            ion.add(writeText(e));
        }
        return ion;
    }

    void writeTextListField(final IonStruct ion, final String fieldName, final List<String> array) {
        if (array == null) {
            return;
        }
        ion.b(fieldName, writeTextList(array));
    }

    StringConverter(final SchemaSerializer context) {
        this.context = context;
    }

    /**
     * read and decode are aliases for readText; write is an alias for writeTextField.
     */
    public String read(final IonValue ion, final Path2 path) {
        return readText(ion, path);
    }

    public String decode(final IonValue ion, final Path2 path) {
        return readText(ion, path);
    }

    public void write(final IonStruct ion, final String fieldName, final String value) {
        writeTextField(ion, fieldName, value);
    }
}
