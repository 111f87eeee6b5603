/*
 * Converts element particles between Ion values and Cardinality objects, singly or as lists. A
 * plain text value is shorthand for a type name with no occurrence bounds. A struct is read field
 * by field into a ParticleBuilder: type, occurs, min_occurs, max_occurs and doc are interpreted,
 * and other fields are kept as annotations. Writing reverses this, turning a maximum of
 * Integer.MAX_VALUE into "unbounded" so that reading and writing round-trip. List helpers read and
 * write element lists with index-based error paths.
 */
package com.amazon.S.serializer;

import com.amazon.ion.IonInt;
import com.amazon.ion.IonList;
import com.amazon.ion.IonStruct;
import com.amazon.ion.IonText;
import com.amazon.ion.IonType;
import com.amazon.ion.IonValue;
import com.amazon.schema.Cardinality;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Path2;
import com.amazon.schema.Values;
import com.amazon.S.builder.ParticleBuilder;

import java.util.ArrayList;
import java.util.List;

public final class ElementSerializer
{
    /**
     * Owning SchemaSerializer, which supplies the Ion system and the name, integer, symbol, string
     * and value serializers.
     */
    private final SchemaSerializer context;

    public Cardinality deserialize(IonValue value, Path2 context)
    {
        ParticleBuilder builder = new ParticleBuilder();
        builder.setLocation(context);

        Values.requireValue(value, context);
        if (value instanceof IonText) {
            // Shorthand form: for example, the symbol "Person" gives type Person with both bounds
            // explicitly null, leaving any default to Cardinality.
            builder.setType(this.context.names.read((IonText) value, context));
            builder.setMinOccurs((Integer) null);
            builder.setMaxOccurs((Integer) null);
            return Cardinality.create(builder);
        }

        // Anything that is neither text nor a struct fails here with the element's path.
        Values.requireType(value, IonType.STRUCT, context);
        IonStruct struct = (IonStruct) value;
        for (IonValue child : struct) {
            // Fields apply in struct order, so with occurs followed by max_occurs the later field
            // sets the maximum again.
            if (readProperty(builder, child, context)) continue;
            // Unrecognised fields are kept as annotations keyed by field name, and writeFieldBody
            // writes them back out under the same keys.
            builder.addAnnotation(child.getFieldName(), child);
        }
        return Cardinality.create(builder);
    }

    boolean readProperty(ParticleBuilder builder, IonValue value, Path2 context)
    {
        String name = value.getFieldName();
        context = context.child(name);
        if (name.equals("type")) {
            Values.requireValue(value, context);
            builder.setType(this.context.names.read(value, context));
        } else if (name.equals("occurs")) {
            Values.requireValue(value, context);
            // occurs is shorthand for equal bounds: occurs 2 sets minimum 2 and maximum 2.
            Integer occurs = this.context.integers.read(value, context);
            builder.setMinOccurs(occurs);
            builder.setMaxOccurs(occurs);
        } else if (name.equals("min_occurs")) {
            Values.requireValue(value, context);
            builder.setMinOccurs(this.context.integers.read(value, context));
        } else if (name.equals("max_occurs")) {
            Values.requireValue(value, context);
            if (value instanceof IonText) {
                // The only text accepted for max_occurs is "unbounded", which maps to
                // Integer.MAX_VALUE; any other text throws, quoting an abbreviated copy of the
                // value.
                if (!this.context.symbols.read(value, context).equals("unbounded")) throw new SchemaException("\"" + Values.abbreviateValue(value) + "\" string value is not \"unbounded\"", context);
                builder.setMaxOccurs(Integer.valueOf(Integer.MAX_VALUE));
            } else if (value instanceof IonInt) {
                Integer maxOccurs = this.context.integers.read(value, context);
                // A negative int maximum is rejected. min_occurs gets no such check here.
                Values.requireNonNegative(maxOccurs, context);
                builder.setMaxOccurs(maxOccurs);
            } else {
                throw new SchemaException("\"" + Values.abbreviateValue(value) + "\" is not of type int or \"unbounded\"", context);
            }
        } else if (name.equals("doc")) {
            Values.requireValue(value, context);
            // The "doc" field is stored through setName and written back from getLabel.
            builder.setName(this.context.symbols.read(value, context));
        } else {
            return false;
        }
        return true;
    }

    //---------------------------------------------------------------------
    // Write

    public IonStruct serialize(Cardinality value)
    {
        IonStruct output = this.context.ionSystem.newEmptyStruct();
        writeFieldBody(output, value);
        return output;
    }

    void writeFieldBody(IonStruct output, Cardinality value)
    {
        this.context.names.write(output, "type", value.getKind());
        this.context.integers.write(output, "min_occurs", value.getMinimum());
        // Integer.MAX_VALUE is written as "unbounded", so an int max_occurs of 2147483647 comes
        // back out as the text "unbounded".
        if (Values.isEqual(value.getMaximum(), Integer.MAX_VALUE)) {
            this.context.strings.write(output, "max_occurs", "unbounded");
        } else {
            this.context.integers.write(output, "max_occurs", value.getMaximum());
        }
        this.context.symbols.write(output, "doc", value.getLabel());
        // Extra properties are written after the known fields, one per key in the property map.
        for (String attribute : value.getProperties().keySet()) {
            IonValue property = value.property(attribute);
            this.context.values.write(output, attribute, property);
        }
    }

    public void writeElement(IonStruct output, String field, Cardinality value)
    {
        // A null element leaves the field out.
        if (value == null) return;
        output.put(field, serialize(value));
    }

    //---------------------------------------------------------------------
    // Lists of elements

    public List<Cardinality> readElementList(IonValue value, Path2 context)
    {
        // The list path is not checked for a null value before the type check, so the value must
        // be a list.
        Values.requireType(value, IonType.LIST, context);
        IonList list = (IonList) value;
        List<Cardinality> result = new ArrayList<>();
        int index = 0;
        for (IonValue field : list) {
            // Each element is read under its index, so the first element reports errors at child
            // 0.
            Path2 fieldContext = context.child(Integer.valueOf(index++));
            Values.requireValue(field, fieldContext);
            result.add(deserialize(field, fieldContext));
        }
        return result;
    }

    public IonValue serializeElementList(List<Cardinality> value)
    {
        IonList result = this.context.ionSystem.newEmptyList();
        for (Cardinality fieldDefinition : value) {
            result.add(serialize(fieldDefinition));
        }
        return result;
    }

    void writeElementList(IonStruct output, String field, List<Cardinality> value)
    {
        // A null list omits the field, while an empty list writes an empty Ion list.
        if (value == null) return;
        output.put(field, serializeElementList(value));
    }

    //---------------------------------------------------------------------

    ElementSerializer(SchemaSerializer context)
    {
        this.context = context;
    }

    /**
     * read and write forward to the list forms, not to the single-element methods.
     */
    public List<Cardinality> read(IonValue value, Path2 context)
    {
        return readElementList(value, context);
    }

    public void write(IonStruct output, String field, List<Cardinality> value)
    {
        writeElementList(output, field, value);
    }
}
