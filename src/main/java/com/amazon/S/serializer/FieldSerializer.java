/*
 * Converts field components between Ion values and Component objects, singly or as lists. A field
 * may be given as a text type name, as a struct annotated "type" that is read whole as an inline
 * type, or as a struct of field properties. Recognised properties set name, type, bounds, the
 * nullable and immutable flags and "doc"; other properties are read as values and added as
 * children. Reading a null list returns the shared Values.emptyList instance, and writing detects
 * that exact instance to write a distinct value instead of an Ion list.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Component;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.S.builder.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

public final class FieldSerializer
{
    /**
     * Owning SchemaSerializer, which supplies the Ion system and the name, symbol, integer,
     * boolean and value serializers.
     */
    private final SchemaSerializer context;

    public Component deserialize(IonValue value, Path2 context)
    {
        TypeBuilder builder = new TypeBuilder();
        builder.setContext(context);

        Values.requireValue(value, context);
        if (value instanceof IonText) {
            // Text shorthand: only the type is set, and the name, bounds and both flags are
            // explicitly null.
            builder.setName((String) null);
            builder.setType(this.context.names.read((IonText) value, context));
            builder.setMinOccurs((Integer) null);
            builder.setMaxOccurs((Integer) null);
            builder.setNullable((Boolean) null);
            builder.setImmutable((Boolean) null);
            return Component.build(builder);
        }

        Values.requireType(value, IonType.STRUCT, context);
        // a struct annotated with "type" is read as the field's type itself
        if (value.hasTypeAnnotation("type")) {
            builder.setName((String) null);
            builder.setType(this.context.names.read((IonStruct) value, context));
            builder.setMinOccurs((Integer) null);
            builder.setMaxOccurs((Integer) null);
            builder.setNullable((Boolean) null);
            builder.setImmutable((Boolean) null);
            return Component.build(builder);
        }
        
        IonStruct struct = (IonStruct) value;
        for (IonValue child : struct) {
            if (readProperty(builder, child, context)) continue;
            // Unrecognised properties are parsed by the value serializer and then added as
            // children. They are read under the parent path, not a child path.
            builder.addChild(child.getFieldName(), this.context.values.read(child, context));
        }

        return Component.build(builder);
    }

    boolean readProperty(TypeBuilder builder, IonValue value, Path2 context)
    {
        String name = value.getFieldName();
        context = context.child(name);
        // Unlike "type", most branches here skip requireValue and leave null handling to the
        // individual reader.
        if (name.equals("name")) {
            builder.setName(this.context.symbols.read(value, context));
        } else if (name.equals("type")) {
            Values.requireValue(value, context);
            builder.setType(this.context.names.read(value, context));
        } else if (name.equals("occurs")) {
            // occurs sets both bounds: occurs 1 gives minimum 1 and maximum 1.
            Integer value2 = this.context.integers.read(value, context);
            builder.setMinOccurs(value2);
            builder.setMaxOccurs(value2);
        } else if (name.equals("min_occurs")) {
            builder.setMinOccurs(this.context.integers.read(value, context));
        } else if (name.equals("max_occurs")) {
            if (value.isNullValue()) {
                // An Ion null max_occurs is recorded as Values.NO_INTEGER, which is distinct from
                // a missing field.
                builder.setMaxOccurs(Values.NO_INTEGER);
            } else if (value instanceof IonText) {
                // Text must be exactly "unbounded", which becomes Integer.MAX_VALUE; any other
                // text throws with an abbreviated copy of the value.
                if (!this.context.symbols.read(value, context).equals("unbounded")) throw new SchemaException("\"" + Values.abbreviateValue(value) + "\" string value is not \"unbounded\"", context);
                builder.setMaxOccurs(Integer.valueOf(Integer.MAX_VALUE));
            } else if (value instanceof IonInt) {
                Integer maxOccurs = this.context.integers.read(value, context);
                // A negative int maximum is rejected.
                Values.requireNonNegative(maxOccurs, context);
                builder.setMaxOccurs(maxOccurs);
            } else {
                throw new SchemaException("\"" + Values.abbreviateValue(value) + "\" is not of type int or \"unbounded\"", context);
            }
        } else if (name.equals("nullable")) {
            builder.setNullable(this.context.booleans.read(value, context));
        } else if (name.equals("immutable")) {
            builder.setImmutable(this.context.booleans.read(value, context));
        } else if (name.equals("doc")) {
            // The "doc" text is stored through setPattern and written back from getAnnotations.
            builder.setPattern(this.context.symbols.read(value, context));
        } else {
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------
    // Write

    public IonStruct serialize(Component value)
    {
        IonStruct output = this.context.ionSystem.newEmptyStruct();
        writeFieldBody(output, value);
        return output;
    }

    void writeFieldBody(IonStruct output, Component value)
    {
        this.context.strings.write(output, "name", value.getName());
        this.context.names.write(output, "type", value.getType());
        this.context.integers.write(output, "min_occurs", value.getMinOccurs());
        // Integer.MAX_VALUE round-trips as "unbounded", so an int maximum of 2147483647 is written
        // as text.
        if (Values.isEqual(value.getMaxOccurs(), Integer.MAX_VALUE)) {
            this.context.strings.write(output, "max_occurs", "unbounded");
        } else {
            this.context.integers.write(output, "max_occurs", value.getMaxOccurs());
        }
        this.context.booleans.write(output, "nullable", value.getNullable());
        this.context.booleans.write(output, "immutable", value.getImmutable());
        this.context.symbols.write(output, "doc", value.getAnnotations());
        // Child attributes are written last, under their original keys.
        for (String attribute : value.getAttributes().keySet()) {
            IonValue property = value.getAttribute(attribute);
            this.context.values.write(output, attribute, property);
        }
    }

    //---------------------------------------------------------------------
    // Lists of fields

    public void writeField(IonStruct output, String field, Component value)
    {
        if (value == null) return;
        output.put(field, serialize(value));
    }

    public List<Component> readFieldList(IonValue value, Path2 context)
    {
        // A null value, typed or untyped, yields the shared Values.emptyList, so callers must not
        // modify the returned list in that case.
        if (value.isNullValue()) return Values.emptyList;

        Values.requireType(value, IonType.LIST, context);
        IonList list = (IonList) value;
        List<Component> result = new ArrayList<>();
        int index = 0;
        for (IonValue field : list) {

            // fields with a text name are located by that name, others by their index
            Object location = index++;
            if (field instanceof IonStruct) {
                IonValue name = ((IonStruct)field).get("name");
                // Only a text "name" is used as the location, while a struct without one, or with
                // a non-text name, falls back to its index.
                if (name != null && name instanceof IonText) {
                    location = SchemaSerializer.sanitizeIdentifier(((IonText)name).stringValue());
                }
            }

            Path2 fieldContext = context.child(location);
            Values.requireValue(field, fieldContext);

            Component deserialize = deserialize(field, fieldContext);
            result.add(deserialize);
        }

        return result;
    }

    public IonValue serializeFieldList(List<Component> value)
    {
        // Identity, not equality, is tested, so only the sentinel returned for a null input is
        // written this way and an ordinary empty list still becomes an empty Ion list.
        if (value == Values.emptyList) return this.context.ionSystem.p();

        IonList result = this.context.ionSystem.newEmptyList();
        for (Component fieldDefinition : value) {
            result.add(serialize(fieldDefinition));
        }
        return result;
    }

    void writeFieldList(IonStruct output, String field, List<Component> value)
    {
        // A null list omits the field entirely.
        if (value == null) return;
        output.put(field, serializeFieldList(value));
    }

    //---------------------------------------------------------------------

    FieldSerializer(SchemaSerializer context)
    {
        this.context = context;
    }

    /**
     * decodeList and putList forward to the list read and write methods.
     */
    public List<Component> decodeList(IonValue value, Path2 context)
    {
        return readFieldList(value, context);
    }

    public void putList(IonStruct output, String field, List<Component> value)
    {
        writeFieldList(output, field, value);
    }
}
