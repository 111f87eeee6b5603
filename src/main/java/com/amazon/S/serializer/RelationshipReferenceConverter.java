/*
 * Converts a relationship reference, which is either an inline relationship struct or a text name
 * pointing at a relationship defined elsewhere. read dispatches on the Ion type. Strings and
 * symbols become named references bound to the current pending scope, and structs are parsed in
 * full by the shared RelationshipConverter. Writing prefers the inline relationship when one is
 * present and otherwise emits the reference name as a symbol. The list helpers apply the same
 * rules to each element.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.RelationshipReference;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Path2;
import com.amazon.schema.VersionedName;

import java.util.ArrayList;
import java.util.List;

import static com.amazon.schema.Values.requireNonNullValue;
import static com.amazon.schema.Values.requireType;

/**
 * Converts an Ion value to/from a {@link RelationshipReference}.
 */
public class RelationshipReferenceConverter {
    private final SchemaSerializer context;

    public RelationshipReference readInline(final IonStruct ion, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        // A true flag is pushed for the length of the inline read and popped in finally, so the
        // flag stack stays balanced even when parsing throws.
        context.flags.push(true);
        try {
            return new RelationshipReference(context.relationships.read(ion, inPath));
        } finally {
            context.flags.pop();
        }
    }

    public RelationshipReference readSymbolReference(final IonText ion, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        // The raw text is resolved through the scope stack before it is wrapped. The reference
        // records the scope on top of pendingScopes, and peek leaves that scope in place.
        final String name = context.scopeStack.resolve(ion.stringValue());
        final ReferenceDirectory scope = context.pendingScopes.peek();
        return new RelationshipReference(scope, new VersionedName(name));
    }

    public RelationshipReference read(final IonValue ion, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        if (ion instanceof IonText) {
            return readSymbolReference((IonText)ion, inPath);
        }
        if (ion instanceof IonStruct) {
            return readInline((IonStruct)ion, inPath);
        }
        // Numbers, lists and any other value that is neither text nor a struct are rejected with
        // the path of the offending value.
        throw new SchemaException("RelationshipReference is not symbol, string, or Relationship", inPath);
    }

    public IonValue write(RelationshipReference ref) {
        final IonValue ion;
        // If a reference holds both, the inline relationship wins over the name; a reference with
        // neither throws.
        if (ref.getRelationship() != null) {
            ion = context.relationships.write(ref.getRelationship());
        } else if (ref.getRef() != null) {
            ion = context.ionSystem.newSymbol(ref.getRef().toString());
        } else {
            throw new SchemaException("Bad relationship reference");
        }
        return ion;
    }

    public void writeField(final IonStruct ion, final String fieldName, final RelationshipReference ref) {
        if (ref == null) {
            return;
        }
        ion.b(fieldName, write(ref));
    }

    /**
     * The list itself and each element must be non-null. Element paths are indexed from 0, so the
     * third entry is reported as inPath child 2.
     */
    public List<RelationshipReference> readList(final IonValue ion, final Path2 inPath) {
        requireNonNullValue(ion, inPath);
        requireType(ion, IonType.LIST, inPath);
        final List<RelationshipReference> array = new ArrayList<>();
        int i = 0;
        for (final IonValue element : (IonList)ion) {
            final Path2 path = inPath.child(i++);
            requireNonNullValue(element, path);
            array.add(read(element, path));
        }
        return array;
    }

    public IonList writeList(final List<RelationshipReference> array) {
        final IonList ion = context.ionSystem.newEmptyList();
        for (final RelationshipReference e : array) {
            ion.add(write(e));
        }
        return ion;
    }

    void writeListField(final IonStruct ion, final String fieldName, final List<RelationshipReference> array) {
        // A null list adds no field, while an empty list is written as an empty Ion list.
        if (array == null) {
            return;
        }
        ion.b(fieldName, writeList(array));
    }

    RelationshipReferenceConverter(final SchemaSerializer context) {
        this.context = context;
    }
}
