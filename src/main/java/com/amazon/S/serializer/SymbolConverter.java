/*
 * Does the same conversions as the string converter, except that text is written as Ion symbols
 * rather than strings. Reading accepts both strings and symbols, maps Ion null to the RESET_STRING
 * sentinel and maps a null list to EMPTY_NAMES. Writing maps those sentinels back to Ion null.
 * readTextList also accepts a single text value in place of a one-element list. The remaining
 * public methods are aliases.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Path2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.amazon.schema.Values.EMPTY_NAMES;
import static com.amazon.schema.Values.RESET_STRING;
import static com.amazon.schema.Values.requireEitherType;
import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

/**
 * Converts symbols.
 */
public final class SymbolConverter {
    private final SchemaSerializer context;

    public String readText(final IonValue ion, final Path2 path) {
        // Any Ion null, whatever its type, returns the sentinel before the string-or-symbol check
        // runs.
        if (ion.isNullValue()) {
            return RESET_STRING;
        }
        requireEitherType(ion, IonType.STRING, IonType.SYMBOL, path);
        return ((IonText)ion).stringValue();
    }

    public IonValue writeText(final String value) {
        // Tested by identity, so only the sentinel instance itself is written as Ion null.
        if (value == RESET_STRING) {
            return context.ionSystem.newNull();
        }
        return context.ionSystem.newSymbol(value);
    }

    public void writeTextField(final IonStruct ion, final String fieldName, final String value) {
        if (value == null) {
            return;
        }
        ion.b(fieldName, writeText(value));
    }

    public List<String> readTextList(final IonValue ion, final Path2 path) {
        if (ion.isNullValue()) {
            return EMPTY_NAMES;
        }
        // A bare string or symbol is read as a one-element list, so "a" and [a] give the same
        // names, and the result is an immutable singleton list. A text Ion null never reaches this
        // point because the null check runs first.
        if (ion instanceof IonText) {
            return Collections.singletonList(readText(ion, path));
        }
        requireType(ion, IonType.LIST, path);
        final List<String> array = new ArrayList<>();
        int i = 0;
        for (final IonValue element : (IonList)ion) {
            final Path2 elementPath = path.child(i++);
            // Elements must not be Ion null, and element paths are indexed from 0.
            requireNonNullValue(element, elementPath);
            array.add(readText(element, elementPath));
        }
        return array;
    }

    public IonValue writeTextList(final List<String> array) {
        // EMPTY_NAMES is written as Ion null so that it reads back as the same sentinel. Any other
        // list, even an empty one, becomes an Ion list of symbols.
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

    SymbolConverter(final SchemaSerializer context) {
        this.context = context;
    }

    public String read(final IonValue ion, final Path2 path) {
        return readText(ion, path);
    }

    public String decode(final IonValue ion, final Path2 path) {
        return readText(ion, path);
    }

    public List<String> decodeList(final IonValue ion, final Path2 path) {
        return readTextList(ion, path);
    }

    public void write(final IonStruct ion, final String fieldName, final String value) {
        writeTextField(ion, fieldName, value);
    }

    public void putString(final IonStruct ion, final String fieldName, final String value) {
        writeTextField(ion, fieldName, value);
    }

    /**
     * Writes the list under fieldName; a null list adds nothing.
     */
    public void putStrings(final IonStruct ion, final String fieldName, final List<String> array) {
        writeTextListField(ion, fieldName, array);
    }
}
