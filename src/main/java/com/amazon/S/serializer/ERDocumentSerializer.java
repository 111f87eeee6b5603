/*
 * Converts ER documents between Ion structs and ERDocument objects. Reading requires a struct and
 * creates a new Directory whose parent is the current pending directory. It keeps that directory
 * on the pending-scope stack while the fields are read, so name references inside the document
 * bind to it. Each field goes first to the shared definition reader, then to local handlers for
 * bases, entities, relationship references and two boolean flags, and is otherwise stored raw.
 * Writing emits the definition fields, an "erdocument" annotation and the same five fields.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Definition;
import com.amazon.schema.ERDocument;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.ERDocumentBuilder;
import com.amazon.S.transform.Directory;

import java.util.Map;

public final class ERDocumentSerializer
{
    /**
     * Owning SchemaSerializer, which supplies the pending-scope stack, scope stack, error reporter
     * and the sibling serializers used for each field.
     */
    private final SchemaSerializer context;

    public ERDocument deserialize(IonValue value, Path2 context)
    {
        // The public path finishes the builder with createUnlinked; the mapping variant uses
        // build.
        return ERDocument.createUnlinked(readERDocument(value, context));
    }

    ERDocument deserializeWithMapping(IonValue value, Map<VersionedName, Definition> mapping, Path2 context)
    {
        return ERDocument.build(readERDocument(value, context));
    }

    private ERDocumentBuilder readERDocument(IonValue value, Path2 context)
    {
        // A missing or root path becomes one named after the struct, so errors carry the
        // document's name.
        if ((context == null || context == Path2.ROOT) && value instanceof IonStruct) {
            context = new Path2(this.context.nameOf((IonStruct) value));
        }

        Values.requireValue(value, context);
        Values.requireType(value, IonType.STRUCT, context);

        ERDocumentBuilder builder = new ERDocumentBuilder(this.context.errorReporter);
        builder.setContext(context);

        ReferenceDirectory parentScope = this.context.pendingScopes.peek();
        // Chaining to the enclosing directory gives nested documents a parent directory, so a
        // document read inside another document gets a child of the outer one.
        Directory scope = new Directory(parentScope);

        // the document's directory is the current scope while its contents are read
        this.context.pendingScopes.push(scope);
        try {

            // The builder also receives the new directory, so the document is built with the same
            // directory that name references read inside it were attached to.
            builder.setContext(scope);
            builder.setScope(this.context.scopeStack.peek());

            IonStruct struct = (IonStruct) value;
            for (IonValue child : struct) {
                if (readProperty(builder, child, context)) continue;
                builder.addProperty(child.getFieldName(), child);
            }

        } finally {
            // Popping in finally keeps the pending-scope stack balanced even when a field throws,
            // so a failed document does not leave its directory as the scope for later reads.
            this.context.pendingScopes.pop();
        }

        return builder;
    }

    boolean readProperty(ERDocumentBuilder builder, IonValue value, Path2 context)
    {
        // Definition fields are tried first, and only fields they decline reach the local names
        // below.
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
            builder.addRelationships(this.context.relationshipRefs.readList(value, context));
        } else if (name.equals("open_entities")) {
            Values.requireValue(value, context);
            // "open_entities" feeds setExtensible, while "open_relationships" below feeds
            // setSealed. Both are parsed by the boolean reader under their own child paths.
            builder.setExtensible(this.context.booleans.read(value, context));
        } else if (name.equals("open_relationships")) {
            Values.requireValue(value, context);
            builder.setSealed(this.context.booleans.read(value, context));
        } else {
            // False makes readERDocument keep the field as a raw property.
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
        // The document is marked with an annotation rather than a "type" field, unlike the
        // transform serializers.
        output.addTypeAnnotation("erdocument");
        // Each getter feeds the field that readProperty reads back into the matching builder
        // setter, for example getPrimaryFlag to "open_entities".
        this.context.bases.write(output, "base",               value.getRules());
        this.context.entities.write(output, "entities",         value.getEntityRefs());
        this.context.relationshipRefs.writeListField(output, "relationships",    value.getAttributeRefs());
        this.context.booleans.write(output, "open_entities",      value.getPrimaryFlag());
        this.context.booleans.write(output, "open_relationships", value.getSecondaryFlag());
    }

    //---------------------------------------------------------------------

    ERDocumentSerializer(SchemaSerializer context)
    {
        this.context = context;
    }

    /**
     * read, readWithMap, write and toStruct only forward to the deserialize and serialize methods
     * above.
     */
    public ERDocument read(IonValue value, Path2 context)
    {
        return deserialize(value, context);
    }

    ERDocument read(IonValue value, Map<VersionedName, Definition> mapping, Path2 context)
    {
        return deserializeWithMapping(value, mapping, context);
    }

    ERDocument readWithMap(IonValue value, Map<VersionedName, Definition> mapping, Path2 context)
    {
        return deserializeWithMapping(value, mapping, context);
    }

    public IonStruct write(ERDocument value)
    {
        return serialize(value);
    }

    public IonStruct toStruct(ERDocument value)
    {
        return serialize(value);
    }
}
