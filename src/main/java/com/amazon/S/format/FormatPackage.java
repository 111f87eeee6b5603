package com.amazon.S.format;

import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.VersionedName;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonString;
import com.amazon.ion.IonValue;

import java.util.ListIterator;

/**
 *  A PackageDefinition that is based on an existing PackageDefinition, but within the context
 *  of a format.  Annotation lookups fall back to the underlying package.
 */
public class FormatPackage extends PackageDefinition
{
    //========================================================================
    // Instance Variables
    //========================================================================

    /**
     *  The format of this package
     */
    protected final SdlFormat format;

    /**
     *  The underlying PackageDefinition of this package
     */
    protected final PackageDefinition pkg;

    //========================================================================
    // Methods
    //========================================================================

    /**
     *  Get the format of the package
     */
    public SdlFormat getTargetFormat()
    {
        // The format this package belongs to.
        return format;
    }

    /**
     *  Get the base package
     */
    public PackageDefinition getPackage()
    {
        // The generic package this one was derived from.
        return pkg;
    }

    //========================================================================
    // Annotation Methods
    //========================================================================

    /**
     *  Get an annotation value
     */
    public IonValue findValue(String annotation)
    {
        // Annotations are looked up on this package, then on the base package. The prefixed name
        // is tried on both before the plain name.
        return format.findValue(annotation, this, pkg);
    }

    /**
     *  Get a string annotation value
     */
    public String getStringValue(String annotation)
    {
        // Throws ClassCastException if the value found is not a string.
        return format.getStringValue(annotation, this, pkg);
    }

    /**
     *  Get an integer annotation value
     */
    public Integer getIntegerValue(String annotation)
    {
        // Throws ClassCastException if the value found is not an integer.
        return format.getIntegerValue(annotation, this, pkg);
    }

    /**
     *  Get a boolean annotation value
     */
    public Boolean getBooleanValue(String annotation)
    {
        // Throws ClassCastException if the value found is not a boolean.
        return format.getBooleanValue(annotation, this, pkg);
    }

    //========================================================================
    // Constructor
    //========================================================================

    /**
     *  FormatPackage constructor
     */
    protected FormatPackage(CompilationUnitBuilder builder, SdlFormat format, PackageDefinition pkg)
    {
        // The builder fills in the package's state before the format and base package are stored.
        super(builder);

        this.format    = format;
        this.pkg       = pkg;
    }

    //========================================================================
    // Static Constructor
    //========================================================================

    /**
     *  Create a new package from a base package.
     */
    static PackageDefinition create(SdlFormat format, PackageDefinition base, PackageDefinition pkg)
    {
        // Ensure that the package is initialized
        if (pkg == null) pkg = PackageDefinition.INSTANCE;

        // Initialize the builder from the base package
        CompilationUnitBuilder b = new CompilationUnitBuilder(base.getScope(), base);

        // Set the format
        b.setFormat(format);

        // Qualify each entry name with the format
        if (b.getEntries() != null)
        {
            // Each entry is renamed in place to this format's catalog, so the entries resolve to
            // format-specific definitions.
            ListIterator<VersionedName> it = b.getEntries().listIterator();
            while (it.hasNext())
            {
                VersionedName e = it.next();
                // Keeps the entry's name but switches its catalog to this format.
                it.set(e.withCatalog(format));
            }
        }

        // Remove all annotations
        b.clearAnnotations();

        // Inherit annotations from the package
        if (pkg != null)
        {
            // The result carries only the counterpart's annotations, because the ones copied from
            // the base were cleared above.
            b.addAnnotations(pkg.getAnnotations());
        }

        // Create the package
        return format.cachePackage(b, base);
    }
}
