package com.amazon.S.format;

import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.schema.Component;
import com.amazon.schema.SchemaType;
import com.amazon.schema.TypeReference;
import com.amazon.schema.Values;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonString;
import com.amazon.ion.IonValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 *  A SchemaType that is based on an existing SchemaType, but within the context
 *  of a format.  Annotation lookups fall back to the underlying schema type
 *  and its parent types.
 */
public class FormatType extends SchemaType
{
    //========================================================================
    // Instance Variables
    //========================================================================

    /**
     *  The format of this type
     */
    protected final SdlFormat format;

    /**
     *  The underlying type of this type
     */
    protected final SchemaType type;

    //========================================================================
    // Methods
    //========================================================================

    /**
     *  Get the format of the type
     */
    public SdlFormat getTargetFormat()
    {
        // The format this type belongs to.
        return format;
    }

    /**
     *  Get the base type
     */
    public SchemaType getType()
    {
        // The generic type this one was derived from.
        return type;
    }

    //========================================================================
    // Annotation Methods
    //========================================================================

    /**
     *  Get an annotation value
     */
    public IonValue findValue(String annotation)
    {
        // Compute the two possible annotation names
        final String y;
        // y is the prefixed name and x the plain name. x is null if the name already carries this
        // format's prefix.
        final String x;
        {
            if (annotation.startsWith(format.getName() + "_"))
            {
                y = annotation;
                x = null;
            }
            else
            {
                y = format.getName() + "_" + annotation;
                x = annotation;
            }
        }

        // Compute the search order
        final String[]     as = { y, x };
        // For each name, this type's parent chain is searched, then the base type's chain. The
        // prefixed name is tried on both before the plain name.
        final SchemaType[] ts = { this, type };

        // Find the value
        for (int i=0; i<as.length; i++)
        {
            final String a = as[i];
            if (a == null) continue;

            for (int j=0; j<ts.length; j++)
            {
                SchemaType t1 = ts[j];
                while (true)
                {
                    final IonValue v = t1.getAnnotation(a);
                    if (v != null) return v;

                    if (t1.getParentType() == null) break;
                    // Parents are resolved while walking up the chain. A cycle in the parent links
                    // would never end.
                    t1 = t1.getParentType().resolveRef();
                }
            }
        }

        // Returns null if the name is found nowhere.
        return null;
    }

    /**
     *  Get a string annotation value
     */
    public String getStringValue(String annotation)
    {
        IonValue v = findValue(annotation);
        if (v == null) return null;
        // Throws ClassCastException if the value found is not a string.
        return ((IonString)v).getValue();
    }

    /**
     *  Get an integer annotation value
     */
    public Integer getIntegerValue(String annotation)
    {
        IonValue v = findValue(annotation);
        if (v == null) return null;
        // Throws ClassCastException if the value found is not an integer.
        return ((IonInt)v).getValue();
    }

    /**
     *  Get a boolean annotation value
     */
    public Boolean getBooleanValue(String annotation)
    {
        IonValue v = findValue(annotation);
        if (v == null) return null;
        // Throws ClassCastException if the value found is not a boolean.
        return ((IonBool)v).getValue();
    }

    //========================================================================
    // Constructor
    //========================================================================

    /**
     *  FormatType constructor
     */
    protected FormatType(IonTypeBuilder builder, SdlFormat format, SchemaType type)
    {
        // The builder fills in the type's state before the format and base type are stored.
        super(builder);

        this.format = format;
        this.type   = type;
    }

    //========================================================================
    // Static Constructor
    //========================================================================

    /**
     *  Create a new type from a base type.
     */
    static SchemaType create(SdlFormat format, SchemaType base, SchemaType t)
    {
        // Ensure that the type is initialized
        if (t == null) t = SchemaType.DEFAULT;

        // Initialize the builder
        IonTypeBuilder b = new IonTypeBuilder(base.getScope(), base);

        // Set the format
        b.setFormat(format);

        // Normalize the IonDataType
        b.setIonDataType(
            FormatConverter.convert(format, b.getIonDataType(), t.getIonDataType()));

        // Normalize the base
        b.setBase(
            FormatConverter.convert(format, b.getBase(), t.getBase()));

        // Normalize the base type
        b.setSuperType(
            FormatConverter.convert(format, b.getSuperType(), t.getSuperType()));

        // Normalize the union types
        if (b.getUnionTypes() != null)
        {
            // Union members are paired with the counterpart's union types by position. Members
            // beyond the counterpart's list are converted with a null basis.
            ListIterator<TypeReference> it = b.getUnionTypes().listIterator();
            ListIterator<TypeReference> ir = Values.nonNullList(t.getUnionTypes()).listIterator();
            while (it.hasNext())
            {
                TypeReference r = it.next();
                TypeReference n = null;
                if (ir.hasNext()) n = ir.next();
                it.set(
                    FormatConverter.convert(format, r, n));
            }
        }

        // Normalize the intersection types
        if (b.getIntersectionTypes() != null)
        {
            // Intersection members are paired by position, in the same way as union members.
            ListIterator<TypeReference> it = b.getIntersectionTypes().listIterator();
            ListIterator<TypeReference> ir = Values.nonNullList(t.getIntersectionTypes()).listIterator();
            while (it.hasNext())
            {
                TypeReference r = it.next();
                TypeReference n = null;
                if (ir.hasNext()) n = ir.next();
                it.set(
                    FormatConverter.convert(format, r, n));
            }
        }

        // Normalize the fields
        if (b.getFields() != null)
        {
            // Fields are paired by position first. A field whose name also exists in the
            // counterpart type is paired with that field instead. Creating each field also stores
            // it in componentCache.
            ListIterator<Component> it = b.getFields().listIterator();
            ListIterator<Component> ir = Values.nonNullList(t.getFields()).listIterator();
            while (it.hasNext())
            {
                Component c = it.next();
                Component n = null;
                if (ir.hasNext()) n = ir.next();
                // The name match takes priority, so reordering fields in the counterpart does not
                // pair the wrong fields.
                if (c.getName() != null && t.findComponent(c.getName()) != null)
                {
                    n = t.findComponent(c.getName());
                }
                it.set(
                    FormatComponent.create(format, c, n));
            }
        }

        // Normalize the template type
        b.setTemplate(
            FormatConverter.convert(format, b.getTemplate(), t.getTemplate()));

        // Normalize the elements
        if (b.getElements() != null)
        {
            // Elements are paired only by position, because they are not matched by name.
            ListIterator<Component> it = b.getElements().listIterator();
            ListIterator<Component> ir = Values.nonNullList(t.getElements()).listIterator();
            while (it.hasNext())
            {
                Component c = it.next();
                Component n = null;
                if (ir.hasNext()) n = ir.next();
                it.set(
                    FormatComponent.create(format, c, n));
            }
        }

        // Normalize the excluded elements
        if (b.getInvalidElements() != null)
        {
            // Excluded elements are paired by position.
            ListIterator<TypeReference> it = b.getInvalidElements().listIterator();
            ListIterator<TypeReference> ir = Values.nonNullList(t.getInvalidElements()).listIterator();
            while (it.hasNext())
            {
                TypeReference r = it.next();
                TypeReference n = null;
                if (ir.hasNext()) n = ir.next();
                it.set(
                    FormatConverter.convert(format, r, n));
            }
        }

        // Normalize the open content element type
        b.setOpenContentType(
            FormatConverter.convert(format, b.getOpenContentType(), t.getOpenContentType()));

        // Remove all annotations that were inherited from the base type
        b.clearAnnotations();

        // Inherit annotations from the format-specific type
        if (t != null)
        {
            // The result carries only the counterpart's annotations, because the base's
            // annotations were cleared above.
            b.addAnnotations(t.getAnnotations());
        }

        // Create the type
        return format.cacheType(b, base);
    }

    //========================================================================
    // Utility Methods
    //========================================================================

    /**
     *  Map each component of a type to its counterpart in each of the given formats
     */
    public static Map<Component,Map<SdlFormat,Component>> buildComponentMap(SchemaType t, SdlFormat... formats)
    {
        // Keys are the type's own components. Each value maps a format to the matching component
        // in that format's version of the type. A format with no match has no entry.
        Map<Component,Map<SdlFormat,Component>> results = new HashMap<>();

        // Get a list of components. Try the fields first, then elements.
        List<Component> list = t.getFields();
        // Elements are used only when the type has no field list.
        if (list == null) list = t.getElements();
        // A type with neither fields nor elements yields an empty map that cannot be changed.
        if (list == null) return Collections.emptyMap();

        // Map fields from all formats to isomorphic fields in base
        int i = 0;
        for (Component c : list)
        {
            Map<SdlFormat,Component> mappings = new HashMap<>();
            // Components are keys by their own equality, so components that are equal would share
            // one entry.
            results.put(c, mappings);

            for (int j=0; j<formats.length; j++)
            {
                SdlFormat f = formats[j];
                // The type's form for each requested format.
                SchemaType jt = t.forFormat(f);
                String componentName = c.getName();
                // A name match is tried first. Otherwise the component at the same position i is
                // used, if the format's list is long enough.
                if (
                    componentName != null &&
                    jt.findComponent(componentName) != null)
                {
                    mappings.put(f, jt.findComponent(componentName));
                }
                else
                {
                    List<Component> formatComponents = jt.getFields();
                    if (formatComponents == null) formatComponents = jt.getElements();
                    if (formatComponents != null && i < formatComponents.size())
                    {
                        // For example, if the third base component has no name match, it maps to
                        // the format's third field or element, when there is one.
                        mappings.put(f, formatComponents.get(i));
                    }
                }
            }

            // i counts positions in the base list, so it must go up once for each component.
            i += 1;
        }

        return results;
    }
}
