/*
 * Converts declarative transforms between Ion structs and DeclarativeTransform objects. Reading
 * requires a struct and names the path after the struct when none is given. Each field goes first
 * to the common-field reader, then to five local handlers for the transform join list, left and
 * right nested tables and left and right relationship references. Any other field is stored raw on
 * a NestedTableBuilder. Writing emits the common fields, a "type" of "declarative" and the same
 * five list fields, each through the sibling serializer that reads it.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonStruct;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.DeclarativeTransform;
import com.amazon.schema.Definition;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.S.builder.NestedTableBuilder;

import java.util.Map;

public final class DeclarativeSerializer
{
    /**
     * Owning SchemaSerializer, which supplies the Ion system, error reporter, scope stack and the
     * list serializers used for each field.
     */
    private final SchemaSerializer context;

    public DeclarativeTransform deserialize(IonValue value, Path2 context)
    {
        // The public path finishes the builder with createUnlinked; the mapping variant uses build
        // instead.
        return DeclarativeTransform.createUnlinked(readDeclarative(value, context));
    }

    DeclarativeTransform deserializeWithMapping(IonValue value, Map<VersionedName, Definition> mapping, Path2 context)
    {
        return DeclarativeTransform.build(readDeclarative(value, context));
    }

    private NestedTableBuilder readDeclarative(IonValue value, Path2 context)
    {
        // A missing or root path becomes one named after the struct, so errors inside an anonymous
        // top-level read still carry a useful location.
        if ((context == null || context == Path2.ROOT) && value instanceof IonStruct) {
            context = new Path2(this.context.nameOf((IonStruct) value));
        }

        Values.requireValue(value, context);
        Values.requireType(value, IonType.STRUCT, context);

        NestedTableBuilder builder = new NestedTableBuilder(this.context.errorReporter);
        builder.setContext(context);
        // The builder records the innermost scope at read time, so it must be called while the
        // enclosing scope is still on the stack.
        builder.setScope(this.context.scopeStack.peek());

        IonStruct struct = (IonStruct) value;
        for (IonValue child : struct) {
            // Fields are handled in struct order. If a name repeats, its add call runs once per
            // occurrence.
            if (readProperty(builder, child, context)) continue;
            builder.addProperty(child.getFieldName(), child);
        }

        return builder;
    }

    boolean readProperty(NestedTableBuilder builder, IonValue value, Path2 context)
    {
        // Common fields take priority, and only fields the common reader declines are matched
        // below.
        if (this.context.commonFields.readProperty(builder, value, context)) return true;

        String name = value.getFieldName();
        // Each handled field is read under a child path named after the field, for example
        // "left_nested_tables".
        context = context.child(name);
        if (name.equals("transforms")) {
            Values.requireValue(value, context);
            // The "transforms" value is parsed as a join list, not with the plain transform-list
            // reader that CompositeSerializer uses.
            builder.addRelationships(this.context.transformEntries.parseJoinList(value, context));
        } else if (name.equals("left_nested_tables")) {
            Values.requireValue(value, context);
            builder.addLeftNestedTables(this.context.nestedTables.read(value, context));
        } else if (name.equals("right_nested_tables")) {
            Values.requireValue(value, context);
            builder.addRightNestedTables(this.context.nestedTables.read(value, context));
        } else if (name.equals("left_relationships")) {
            Values.requireValue(value, context);
            builder.addLeftRelationships(this.context.relationshipRefs.readList(value, context));
        } else if (name.equals("right_relationships")) {
            Values.requireValue(value, context);
            builder.addRightRelationships(this.context.relationshipRefs.readList(value, context));
        } else {
            // False tells readDeclarative to keep the field as a raw property.
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------
    // Write

    public IonStruct serialize(DeclarativeTransform value)
    {
        IonStruct output = this.context.ionSystem.newEmptyStruct();
        writeProperties(output, value);
        return output;
    }

    void writeProperties(IonStruct output, DeclarativeTransform value)
    {
        // Common fields are written first, then the fixed "declarative" type marker and the five
        // lists.
        this.context.commonFields.writeProperties(output, value);
        this.context.strings.write(output, "type", "declarative");
        // The getters map one-to-one onto the field names that readProperty accepts, so a read
        // followed by a write keeps these fields under the same keys.
        this.context.transformEntries.writeJoinList(output, "transforms",       value.getEntries());
        this.context.nestedTables.write( output, "left_nested_tables",  value.getLeftSteps());
        this.context.nestedTables.write( output, "right_nested_tables", value.getRightSteps());
        this.context.relationshipRefs.writeListField(output, "left_relationships",  value.getLeftFilters());
        this.context.relationshipRefs.writeListField(output, "right_relationships", value.getRightFilters());
    }

    //---------------------------------------------------------------------

    DeclarativeSerializer(SchemaSerializer context)
    {
        this.context = context;
    }

    /**
     * read, readWithMap, write and toStruct only forward to the deserialize and serialize methods
     * above.
     */
    public DeclarativeTransform read(IonValue value, Path2 context)
    {
        return deserialize(value, context);
    }

    DeclarativeTransform read(IonValue value, Map<VersionedName, Definition> mapping, Path2 context)
    {
        return deserializeWithMapping(value, mapping, context);
    }

    DeclarativeTransform readWithMap(IonValue value, Map<VersionedName, Definition> mapping, Path2 context)
    {
        return deserializeWithMapping(value, mapping, context);
    }

    public IonStruct write(DeclarativeTransform value)
    {
        return serialize(value);
    }

    public IonStruct toStruct(DeclarativeTransform value)
    {
        return serialize(value);
    }
}
