/*
 * Reads and writes type references, which in Ion are a name given as a string or symbol, an inline
 * type struct, or null. readRef dispatches on the Ion kind. Names are qualified through the shared
 * scope stack and paired with the directory on top of pendingScopes, structs go to the context's
 * type serializer, and nulls map to the Values.NO_PATH sentinel. writeRef reverses these cases,
 * and the list methods repeat them per element, with Values.EMPTY_PATHS standing for an Ion null
 * list.
 */
package com.amazon.S.serializer;

import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

import com.amazon.ion.IonSequence;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Path2;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;

import java.util.ArrayList;
import java.util.List;

public class ReferenceSerializer {
    /**
     * Shared state giving the ion system, scope stack, pending reference directories, flag stack
     * and type serializer.
     */
    private final SchemaSerializer context;

    /**
     * A null struct gives NO_PATH. Otherwise the struct is read as a full type and wrapped as an
     * inline reference.
     */
    public TypeReference readStruct(
            final IonStruct ionStruct,
            final Path2 path) {

        if (ionStruct.isNullValue()) {
            return Values.NO_PATH;
        }

        // An inline struct is read as a type definition.
        context.flags.push(true);
        // The flag pushed just above is popped in finally, so it holds only while this type is
        // read, even if readType throws.
        try {
            return new TypeReference(context.ionTypes.readType(ionStruct, path));
        } finally {
            context.flags.pop();
        }
    }

    public TypeReference readSymbol(
            final IonText ionString,
            final Path2 path) {

        if (ionString.isNullValue()) {
            return Values.NO_PATH;
        }

        // Qualifying with the current scope turns a short name into a full one before it is paired
        // with the directory now on top of pendingScopes.
        final String name =
                context.scopeStack.qualify(ionString.stringValue());
        final ReferenceDirectory refs = context.pendingScopes.peek();

        return new TypeReference(refs, new VersionedName(name));
    }

    /**
     * For example, "Foo" gives a name reference, a struct gives an inline type, and null.symbol
     * gives NO_PATH. A number throws SchemaException at path.
     */
    public TypeReference readRef(final IonValue ionValue,
                                 final Path2 path) {

        if (ionValue.isNullValue()) {
            return Values.NO_PATH;
        }

        if (ionValue instanceof IonText) {
            return readSymbol((IonText) ionValue, path);
        }

        if (ionValue instanceof IonStruct) {
            return readStruct((IonStruct) ionValue, path);
        }

        throw new SchemaException(
                "Reference is not symbol, string, or Type", path);
    }

    /**
     * The checks are by identity: only the NO_PATH instance writes as Ion null. An inline
     * definition wins over a name when both are set.
     */
    public IonValue writeRef(final TypeReference ref) {

        if (ref == Values.NO_PATH) {
            return context.ionSystem.newNull();
        }

        if (ref.getRef() != null) {
            final IonValue ionValue = context.ionTypes.writeType(ref.getRef());
            // writeType may return a value already inside a container. An Ion value can belong to
            // only one container, so it is detached before the caller adds it elsewhere.
            ionValue.removeFromContainer();
            return ionValue;
        }

        if (ref.getName() != null) {
            return context.ionSystem.newString(ref.getName().toString());
        }
        else {
            throw new SchemaException("Bad reference");
        }
    }

    /**
     * A null reference omits the field, while NO_PATH writes the field with an Ion null value.
     */
    public void writeRefField(final IonStruct parent,
                              final String fieldName,
                              final TypeReference ref) {
        if (ref == null) {
            return;
        }

        IonValue e = writeRef(ref);
        parent.put(fieldName, e);
    }

    /**
     * An Ion null list gives EMPTY_PATHS. Null elements throw here even though readRef alone would
     * map them to NO_PATH.
     */
    public List<TypeReference> readRefs(final IonValue value, final Path2 path) {

        if (value.isNullValue()) {
            return Values.EMPTY_PATHS;
        }

        requireType(value, IonType.LIST, path);

        final List<TypeReference> refs = new ArrayList<>();
        int i = 0;

        for (final IonValue element : (IonSequence) value) {
            final Path2 elementPath = path.child(i++);

            requireNonNullValue(element, elementPath);

            refs.add(readRef(element, elementPath));
        }

        return refs;
    }

    /**
     * Only the EMPTY_PATHS instance writes as Ion null; any other empty list writes as [], which
     * keeps null and empty apart on round trip.
     */
    public IonValue writeRefs(final List<TypeReference> refs) {

        if (refs == Values.EMPTY_PATHS) {
            return context.ionSystem.newNull();
        }

        final IonSequence list = context.ionSystem.newEmptyList();
        for (final TypeReference ref : refs) {
            final IonValue element = writeRef(ref);
            list.add(element);
        }
        return list;
    }

    /**
     * A null list omits the field.
     */
    void writeRefsField(final IonStruct parent, final String fieldName,
                        final List<TypeReference> refs) {

        if (refs == null) {
            return;
        }

        final IonValue ionList = writeRefs(refs);
        parent.put(fieldName, ionList);
    }

    ReferenceSerializer(final SchemaSerializer context) {
        this.context = context;
    }

    /**
     * Each read overload forwards unchanged. Java picks one by the argument's static type, and
     * read(IonValue) still dispatches by runtime kind through readRef.
     */
    public TypeReference read(final IonStruct ionStruct, final Path2 path) {
        return readStruct(ionStruct, path);
    }

    public TypeReference read(final IonText ionString, final Path2 path) {
        return readSymbol(ionString, path);
    }

    public TypeReference read(final IonValue ionValue, final Path2 path) {
        return readRef(ionValue, path);
    }

    /**
     * readPath, readPaths and readList are aliases for readRef and readRefs.
     */
    public TypeReference readPath(final IonValue ionValue, final Path2 path) {
        return readRef(ionValue, path);
    }

    public List<TypeReference> readPaths(final IonValue value, final Path2 path) {
        return readRefs(value, path);
    }

    public List<TypeReference> readList(final IonValue value, final Path2 path) {
        return readRefs(value, path);
    }

    /**
     * write, writeField and putPath all forward to writeRefField; putPaths forwards to
     * writeRefsField.
     */
    public void write(final IonStruct parent, final String fieldName, final TypeReference ref) {
        writeRefField(parent, fieldName, ref);
    }

    public void writeField(final IonStruct parent, final String fieldName, final TypeReference ref) {
        writeRefField(parent, fieldName, ref);
    }

    public void putPath(final IonStruct parent, final String fieldName, final TypeReference ref) {
        writeRefField(parent, fieldName, ref);
    }


    public void putPaths(final IonStruct parent, final String fieldName, final List<TypeReference> refs) {
        writeRefsField(parent, fieldName, refs);
    }
}
