/*
 * Converts a transform reference, which is either an inline transform struct or a text name of a
 * transform defined elsewhere. read dispatches on the Ion type. Text becomes a named reference,
 * resolved through the scope stack and bound to the scope on top of pendingScopes. A struct is
 * parsed in full by TransformConverter, which picks the transform kind from its type field. write
 * emits the inline transform when one is present and otherwise the name as a symbol. The list
 * methods apply the same rules to each element.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Path2;
import com.amazon.schema.TransformReference;
import com.amazon.schema.VersionedName;

import java.util.ArrayList;
import java.util.List;

import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

/**
 * Converts an Ion value to/from a {@link TransformReference}.
 */
public class TransformReferenceConverter {
    private final SchemaSerializer context;

    public TransformReference readInline(final IonStruct ion, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        // The struct must also carry a valid type field, because TransformConverter.read
        // dispatches on it. No flag is pushed around this read, unlike inline relationship
        // references.
        return new TransformReference(context.transforms.read(ion, inPath));
    }

    public TransformReference readSymbolReference(final IonText ion, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        // The name is resolved before it is wrapped; peek leaves the pending scope in place for
        // later references.
        final String name = context.scopeStack.resolve(ion.stringValue());
        final ReferenceDirectory scope = context.pendingScopes.peek();
        return new TransformReference(scope, new VersionedName(name));
    }

    public TransformReference read(final IonValue ion, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        if (ion instanceof IonText) {
            return readSymbolReference((IonText)ion, inPath);
        }
        if (ion instanceof IonStruct) {
            return readInline((IonStruct)ion, inPath);
        }
        // Any value that is neither text nor a struct is rejected with its path.
        throw new SchemaException("TransformReference is not symbol, string, or Transform", inPath);
    }

    public IonValue write(TransformReference ref) {
        final IonValue ion;
        // An inline transform takes precedence over a name, and a reference carrying neither
        // throws.
        if (ref.getTransform() != null) {
            ion = context.transforms.write(ref.getTransform());
        } else if (ref.getRef() != null) {
            ion = context.ionSystem.newSymbol(ref.getRef().toString());
        } else {
            throw new SchemaException("Bad transform reference");
        }
        return ion;
    }

    public void writeField(final IonStruct ion, final String fieldName, final TransformReference ref) {
        if (ref == null) {
            return;
        }
        ion.b(fieldName, write(ref));
    }

    /**
     * Both the list and each element must be non-null, and element paths are indexed from 0.
     */
    public List<TransformReference> readList(final IonValue ion, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        requireType(ion, IonType.LIST, inPath);
        final List<TransformReference> array = new ArrayList<>();
        int i = 0;
        for (final IonValue element : (IonList)ion) {
            final Path2 path = inPath.child(i++);
            requireNonNullValue(element, path);
            array.add(read(element, path));
        }
        return array;
    }

    public IonList writeList(final List<TransformReference> array) {
        final IonList ion = context.ionSystem.newEmptyList();
        for (final TransformReference e : array) {
            ion.add(write(e));
        }
        return ion;
    }

    void writeListField(final IonStruct ion, final String fieldName, final List<TransformReference> array) {
        // A null list writes no field, while an empty list writes an empty Ion list.
        if (array == null) {
            return;
        }
        ion.b(fieldName, writeList(array));
    }

    TransformReferenceConverter(final SchemaSerializer context) {
        this.context = context;
    }

    /**
     * Overload of write that puts a whole list under fieldName by delegating to writeListField.
     */
    public void write(final IonStruct ion, final String fieldName, final List<TransformReference> array) {
        writeListField(ion, fieldName, array);
    }
}
