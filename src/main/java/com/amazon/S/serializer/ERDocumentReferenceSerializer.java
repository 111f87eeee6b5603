/*
 * Reads and writes references to ER documents, which take one of two forms: a text name, or an
 * inline document struct. A name is resolved through the scope stack and bound to the innermost
 * pending directory, which ERDocumentSerializer pushes while reading a document's fields. A struct
 * is handed to the shared references serializer and wrapped in a Reference. List helpers apply the
 * single-value logic to each element, using element indexes as error paths.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Reference;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;

import java.util.ArrayList;
import java.util.List;

public class ERDocumentReferenceSerializer
{
    private final SchemaSerializer context;

    public Reference deserializeDocument(IonStruct value, Path2 context)
    {
        Values.requireValue(value, context);
        // Delegates to the shared references serializer and wraps the result, so inline documents
        // follow the same rules as top-level ones.
        return new Reference(this.context.references.deserialize(value, context));
    }

    public Reference deserializeName(IonText value, Path2 context)
    {
        Values.requireValue(value, context);

        // The raw text is resolved against the current scope stack before it becomes a
        // VersionedName, so the same text can map to different names under different scopes.
        String name = this.context.scopeStack.resolve(value.stringValue());
        // The innermost pending directory is captured at read time. Outside any document read it
        // is whatever the caller left on the stack.
        ReferenceDirectory pending = this.context.pendingScopes.peek();
        return new Reference(pending, new VersionedName(name));
    }

    public Reference deserialize(IonValue value, Path2 context)
    {
        Values.requireValue(value, context);
        // Symbols and strings are both IonText, so either spelling names a document.
        if (value instanceof IonText) {
            return deserializeName((IonText) value, context);
        } else if (value instanceof IonStruct) {
            return deserializeDocument((IonStruct) value, context);
        } else {
            // Any other type, such as an int or list, is rejected with the current path.
            throw new SchemaException("ERDocumentReference is not symbol, string, or ERDocument", context);
        }
    }

    public IonValue serialize(Reference value)
    {
        IonValue result;
        // A reference that carries a document is written inline even if it also has a name, so the
        // name is written only when no document is present.
        if (value.getDocument() != null) {
            result = this.context.references.serialize(value.getDocument());
        } else if (value.getName() != null) {
            result = this.context.ionSystem.f(value.getName().toString());
        } else {
            // A reference with neither a document nor a name cannot be written and aborts
            // serialization.
            throw new SchemaException("Bad document reference");
        }
        return result;
    }

    //---------------------------------------------------------------------
    // Lists of ERDocumentReference

    public void writeReference(IonStruct output, String field, Reference value)
    {
        // A null reference leaves the field out of the output struct entirely.
        if (value == null) return;
        output.put(field, serialize(value));
    }

    public List<Reference> readReferenceList(IonValue value, Path2 context)
    {
        Values.requireValue(value, context);
        Values.requireType(value, IonType.LIST, context);
        IonList list = (IonList) value;
        List<Reference> result = new ArrayList<>();
        int index = 0;
        for (IonValue reference : list) {
            // Each element gets an index path, so a bad third element is reported under child 2.
            Path2 referenceContext = context.child(Integer.valueOf(index++));
            Values.requireValue(reference, referenceContext);
            Reference deserializeReference = deserialize(reference, referenceContext);
            result.add(deserializeReference);
        }
        return result;
    }

    public IonValue serializeReferenceList(List<Reference> value)
    {
        IonList result = this.context.ionSystem.newEmptyList();
        for (Reference reference : value) {
            result.add(serialize(reference));
        }
        return result;
    }

    void writeReferenceList(IonStruct output, String field, List<Reference> value)
    {
        // A null list omits the field, while an empty list writes an empty Ion list.
        if (value == null) return;
        output.put(field, serializeReferenceList(value));
    }

    //---------------------------------------------------------------------

    ERDocumentReferenceSerializer(SchemaSerializer context)
    {
        this.context = context;
    }

    /**
     * read and write forward to the list forms, not to the single-reference methods.
     */
    public List<Reference> read(IonValue value, Path2 context)
    {
        return readReferenceList(value, context);
    }

    public void write(IonStruct output, String field, List<Reference> value)
    {
        writeReferenceList(output, field, value);
    }
}
