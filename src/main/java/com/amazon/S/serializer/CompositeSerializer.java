/*
 * Converts composite transforms between Ion structs and CompositeTransform objects. Reading checks
 * that the value is a struct and offers each field first to the shared common-field reader, then
 * to the local "transforms" handler. Any field neither of them claims is kept as a raw property on
 * a TransformBuilder, and the builder is finished into a CompositeTransform. Writing emits the
 * common fields, a "type" of "composite" and the transform list. Every helper comes from the
 * SchemaSerializer handed to the constructor.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.CompositeTransform;
import com.amazon.schema.Definition;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.TransformBuilder;

import java.util.Map;

public final class CompositeSerializer
{
    /**
     * Owning SchemaSerializer, which supplies the Ion system, error reporter, scope stack and the
     * sibling serializers used for delegation.
     */
    private final SchemaSerializer context;

    public CompositeTransform deserialize(IonValue value, Path2 context)
    {
        // Both read entry points share readComposite and differ only in the factory that finishes
        // the builder: create here, build for the mapping variant.
        return CompositeTransform.create(readComposite(value, context));
    }

    CompositeTransform deserializeWithMapping(IonValue value, Map<VersionedName, Definition> mapping, Path2 context)
    {
        return CompositeTransform.build(readComposite(value, context));
    }

    private TransformBuilder readComposite(IonValue value, Path2 context)
    {
        // A missing or root path is replaced by one named after the struct, so errors point at the
        // named definition. A non-struct value keeps the given path and fails the type check below
        // with it.
        if ((context == null || context == Path2.ROOT) && value instanceof IonStruct) {
            context = new Path2(this.context.nameOf((IonStruct) value));
        }

        Values.requireValue(value, context);
        Values.requireType(value, IonType.STRUCT, context);
        TransformBuilder builder = new TransformBuilder(this.context.errorReporter);
        builder.setContext(context);
        // The builder captures whatever scope is innermost at read time, so callers must push any
        // enclosing scope before reading.
        builder.setScope(this.context.scopeStack.peek());

        IonStruct struct = (IonStruct) value;
        for (IonValue child : struct) {
            // Unknown keys are not rejected here; they are stored verbatim so they survive a later
            // write.
            if (readProperty(builder, child, context)) continue;
            builder.addProperty(child.getFieldName(), child);
        }

        return builder;
    }

    boolean readProperty(TransformBuilder builder, IonValue value, Path2 context)
    {
        // Common fields get first refusal, and only fields they decline reach the name checks
        // below.
        if (this.context.commonFields.readProperty(builder, value, context)) return true;

        String name = value.getFieldName();
        // The path is extended before reading, so errors inside the list report under the
        // "transforms" child.
        context = context.child(name);
        if (name.equals("transforms")) {
            Values.requireValue(value, context);
            builder.setTransforms(this.context.transformList.readList(value, context));
        } else {
            // False makes readComposite keep the field as a raw property.
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------
    // Write

    public IonStruct serialize(CompositeTransform value)
    {
        IonStruct output = this.context.ionSystem.newEmptyStruct();
        writeProperties(output, value);
        return output;
    }

    void writeProperties(IonStruct output, CompositeTransform value)
    {
        this.context.commonFields.writeProperties(output, value);
        // Every output carries the fixed "composite" type marker, whatever the common fields
        // wrote.
        this.context.strings.write(output, "type", "composite");
        this.context.transformList.write(output, "transforms", value.getTransforms());
    }

    //---------------------------------------------------------------------

    CompositeSerializer(SchemaSerializer context)
    {
        this.context = context;
    }

    /**
     * read, readWithMap, write and toStruct only forward to deserialize, deserializeWithMapping
     * and serialize, so behaviour changes belong in those targets.
     */
    public CompositeTransform read(IonValue value, Path2 context)
    {
        return deserialize(value, context);
    }

    CompositeTransform read(IonValue value, Map<VersionedName, Definition> mapping, Path2 context)
    {
        return deserializeWithMapping(value, mapping, context);
    }

    CompositeTransform readWithMap(IonValue value, Map<VersionedName, Definition> mapping, Path2 context)
    {
        return deserializeWithMapping(value, mapping, context);
    }

    public IonStruct write(CompositeTransform value)
    {
        return serialize(value);
    }

    public IonStruct toStruct(CompositeTransform value)
    {
        return serialize(value);
    }
}
