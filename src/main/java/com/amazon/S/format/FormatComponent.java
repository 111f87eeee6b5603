package com.amazon.S.format;

import com.amazon.S.builder.TypeBuilder;
import com.amazon.schema.Component;
import com.amazon.schema.SchemaType;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonString;
import com.amazon.ion.IonValue;

/**
 *  A Component that is based on an existing Component, but within the context
 *  of a format.  Annotation lookups fall back to the underlying component
 *  and to the component types.
 */
public class FormatComponent extends Component
{
    //========================================================================
    // Instance Variables
    //========================================================================

    /**
     *  The format of this component
     */
    protected final SdlFormat format;

    /**
     *  The underlying Component of this component
     */
    protected final Component component;

    //========================================================================
    // Methods
    //========================================================================

    /**
     *  Get the format of the component
     */
    public SdlFormat getTargetFormat()
    {
        // The format this component belongs to.
        return format;
    }

    /**
     *  Get the base component
     */
    public Component getComponent()
    {
        // The generic component this one was derived from. It may be null.
        return component;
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

        // Get the component types
        SchemaType t1 = this.getPath().resolveRef();
        // t2 stays null when there is no underlying component.
        SchemaType t2 = null;
        if (component != null)
        {
            t2 = component.getPath().resolveRef();
        }

        // Compute the search order
        final String[]     as = { y, x };
        // For each name, and for each of this component and the base component, the component's
        // own annotation is checked first, then its resolved type and that type's parent chain.
        final Component[]  cs = { this, component };
        final SchemaType[] ts = { t1, t2 };

        // Find the value
        for (int i=0; i<as.length; i++)
        {
            final String a = as[i];
            if (a == null) continue;

            for (int j=0; j<cs.length; j++)
            {
                if (cs[j] == null) continue;
                for (int k=0; k<ts.length; k++)
                {
                    // k = 0 reads the component itself. k = 1 reads its type, indexed by j, not k,
                    // so each component pairs with its own type.
                    if (k == 0)
                    {
                        final Component c = cs[j];
                        final IonValue v = c.getAnnotation(a);
                        if (v != null) return v;
                    }
                    else
                    {
                        // If component is null, j = 1 is skipped above, so the null cs[1] and
                        // ts[1] are never read.
                        SchemaType t = ts[j];
                        while (true)
                        {
                            final IonValue v = t.getAnnotation(a);
                            if (v != null) return v;

                            if (t.getParentType() == null) break;
                            // Walks up parent types until one has no parent. The chain must not
                            // loop.
                            t = t.getParentType().resolveRef();
                        }
                    }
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
     *  FormatComponent constructor
     */
    protected FormatComponent(TypeBuilder builder, SdlFormat format, Component component)
    {
        // The builder fills in the component's state before the format and base component are
        // stored.
        super(builder);

        this.format    = format;
        this.component = component;
    }

    //========================================================================
    // Static Constructor
    //========================================================================

    /**
     *  Create a new component from a base component.
     */
    static Component create(SdlFormat format, Component base, Component component)
    {
        // Ensure that the component is initialized
        if (component == null) component = Component.DEFAULT;

        // Initialize the builder
        TypeBuilder b = new TypeBuilder(base);

        // Normalize the component type
        b.setType(
            FormatConverter.convert(format, b.getType(), component.getPath()));

        // Remove all children (annotations)
        b.clearChildren();

        // Inherit component annotations
        if (component != null)
        {
            // The builder's annotations are cleared first, so the result carries only the
            // annotations of the counterpart component, not those of the base.
            b.addChildren(component.getAttributes());
        }

        // Create the component
        return format.cacheComponent(b, base);
    }
}
