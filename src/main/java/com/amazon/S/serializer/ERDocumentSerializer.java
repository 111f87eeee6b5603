package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Definition;
import com.amazon.schema.ERDocument;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.SchemaPath;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.ERDocumentBuilder;
import com.amazon.S.transform.Directory;

import java.util.Map;

/**
 * Reads and writes ER documents, giving each document its own reference directory while its
 * contents are read.
 */
public final class ERDocumentSerializer
{
    private final SchemaSerializer context;

    public ERDocument deserialize(IonValue value, SchemaPath context)
    {
        return ERDocument.create(readERDocument(value, context));
    }

    ERDocument deserializeWithMapping(IonValue value, Map<VersionedName, Definition> mapping, SchemaPath context)
    {
        return ERDocument.build(readERDocument(value, context));
    }

    private ERDocumentBuilder readERDocument(IonValue value, SchemaPath context)
    {
        if ((context == null || context == SchemaPath.ROOT) && value instanceof IonStruct) {
            context = new SchemaPath(this.context.nameOf((IonStruct) value));
        }

        Values.requireValue(value, context);
        Values.requireType(value, IonType.STRUCT, context);

        ERDocumentBuilder builder = new ERDocumentBuilder(this.context.errorReporter);
        builder.setContext(context);

        // The new directory's parent is the enclosing pending scope, so directories nest like the
        // documents that contain them.
        ReferenceDirectory parentScope = this.context.pendingScopes.peek();
        Directory scope = new Directory(parentScope);

        // the document's directory is the current scope while its contents are read
        this.context.pendingScopes.push(scope);
        try {

            // The builder holds the same directory that was pushed, so references created while
            // reading resolve against this document.
            builder.setDirectory(scope);
            builder.setScope(this.context.scopeStack.peek());

            IonStruct struct = (IonStruct) value;
            for (IonValue child : struct) {
                if (readProperty(builder, child, context)) continue;
                builder.addProperty(child.getFieldName(), child);
            }

        } finally {
            // The pop is in a finally block so that a SchemaException cannot leave this document's
            // directory on the stack for later reads.
            this.context.pendingScopes.pop();
        }

        return builder;
    }

    boolean readProperty(ERDocumentBuilder builder, IonValue value, SchemaPath context)
    {
        // Definition properties are tried first and take priority over the keys below.
        if (this.context.definitions.readProperty(builder, value, context)) return true;

        String name = value.getFieldName();
        context = context.child(name);
        if (name.equals("base")) {
            Values.requireValue(value, context);
            builder.addBases(this.context.bases.read(value, context));
        } else if (name.equals("entities")) {
            Values.requireValue(value, context);
            builder.addEntities(this.context.entities.read(value, context));
        } else if (name.equals("relationships")) {
            Values.requireValue(value, context);
            builder.addRelationships(this.context.relationships.read(value, context));
        } else if (name.equals("open_entities")) {
            Values.requireValue(value, context);
            // open_entities is stored through setExtensible and open_relationships through
            // setSealed; the writer reverses both, so the keys round-trip.
            builder.setExtensible(this.context.booleans.read(value, context));
        } else if (name.equals("open_relationships")) {
            Values.requireValue(value, context);
            builder.setSealed(this.context.booleans.read(value, context));
        } else {
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------
    // Write

    public IonStruct serialize(ERDocument value)
    {
        IonStruct output = this.context.ionSystem.newEmptyStruct();
        writeProperties(output, value);
        return output;
    }

    void writeProperties(IonStruct output, ERDocument value)
    {
        this.context.definitions.writeProperties(output, value);
        // The "erdocument" annotation is added after the definition properties are written.
        output.addTypeAnnotation("erdocument");
        this.context.bases.write(output, "base",               value.getBases());
        this.context.entities.write(output, "entities",         value.getEntities());
        this.context.relationships.write(output, "relationships",    value.getRelationships());
        this.context.booleans.write(output, "open_entities",      value.getExtensible());
        this.context.booleans.write(output, "open_relationships", value.getSealed());
    }

    //---------------------------------------------------------------------

    ERDocumentSerializer(SchemaSerializer context)
    {
        this.context = context;
    }
}
