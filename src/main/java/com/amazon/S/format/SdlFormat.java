package com.amazon.S.format;

import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.builder.IonTypeBuilder;
import com.amazon.S.builder.MethodBuilder;
import com.amazon.S.builder.TypeBuilder;
import com.amazon.schema.Component;
import com.amazon.schema.Definition;
import com.amazon.schema.NotFoundException;
import com.amazon.schema.Operation;
import com.amazon.schema.PackageDefinition;
import com.amazon.schema.Path2;
import com.amazon.schema.SchemaException;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Values;
import com.amazon.schema.VersionedName;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonString;
import com.amazon.ion.IonValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *  An SDL format.  It keeps the format-specific types, components,
 *  operations and packages that were derived from generic ones.
 */
public class SdlFormat implements Comparable
{
    //========================================================================
    // Instance Variables
    //========================================================================

    /**  The name of the format */
    private final String name;

    /**
     * Each cache maps a generic base object to the one derived for this format, keyed by the base
     * and filled only by the cache* methods. The maps are synchronized because lookups run outside
     * any lock.
     */
    private final Map<SchemaType,SchemaType>                typeCache      = Collections.synchronizedMap(new HashMap<SchemaType,SchemaType>());
    private final Map<Component,Component>                 componentCache = Collections.synchronizedMap(new HashMap<Component,Component>());
    private final Map<Operation,Operation>                 operationCache = Collections.synchronizedMap(new HashMap<Operation,Operation>());
    private final Map<PackageDefinition,PackageDefinition> packageCache   = Collections.synchronizedMap(new HashMap<PackageDefinition,PackageDefinition>());


    //========================================================================
    // Built-in and Registered Formats
    //========================================================================

    /** Map of built-in formats that can be loaded automatically */
    private static final Map<String,SdlFormat> builtinFormats      = new HashMap<>();

    /** Map of formats that have been explicitly registered */
    private static final Map<String,SdlFormat> registeredFormats   = Collections.synchronizedMap(new HashMap<>());

    //========================================================================
    // Built-in Format Constants
    //========================================================================

    /** The JSON format */
    public static final SdlFormat JSON  = SdlFormat.loadFormat("json", "com.amazon.sdl.format.json.JSONFormat");

    /** The BSF format */
    public static final SdlFormat BSF   = SdlFormat.loadFormat("bsf",  "com.amazon.sdl.format.bsf.BSFFormat");

    /** The XSD format */
    public static final SdlFormat XSD   = SdlFormat.loadFormat("xsd",  "com.amazon.sdl.format.xsd.XSDFormat");

    /** The WSDL format */
    public static final SdlFormat WSDL  = SdlFormat.loadFormat("wsdl", "com.amazon.sdl.format.wsdl.WSDLFormat");

    /** The SOAP transform */
    public static final SdlFormat SOAP  = SdlFormat.loadFormat("soap", "com.amazon.sdl.format.soap.SOAPFormat");

    /** The REST transform */
    public static final SdlFormat REST  = SdlFormat.loadFormat("rest", "com.amazon.sdl.format.rest.RESTFormat");

    /** The REST Query String transform */
    public static final SdlFormat QUERY_STRING = SdlFormat.loadFormat("query_string", "com.amazon.sdl.format.querystring.QueryStringFormat");

    /** The Coral Model Format */
    public static final SdlFormat CORAL_MODEL = SdlFormat.loadFormat("coral_model", "com.amazon.sdl.format.coralmodel.CoralModelFormat");

    /** The Java type mapping profile */
    public static final SdlFormat JAVA = SdlFormat.loadFormat("java", "com.amazon.sdl.format.java.JavaFormat");


    //========================================================================
    // Static Methods
    //========================================================================

    /**
     *  Get a format by its name.
     */
    public static SdlFormat getFormat(String name)
    {
        // Throws SchemaException when the name is unknown, with a null path; it never returns
        // null.
        return getFormatOrThrow(name, null);
    }

    /**
     *  Get a format by its name.
     */
    public static SdlFormat getFormatOrThrow(String name, Path2 path)
    {
        // Built-in formats are searched first, so a registered format with the same name as a
        // built-in one is never returned from here.
        SdlFormat f = builtinFormats.get(name);
        if (f != null) return f;

        f = registeredFormats.get(name);
        if (f != null) return f;

        // Reached for a null name as well, since neither map then holds an entry.
        throw new SchemaException("format " + name + " not found", path);
    }

    /**
     *  Check if a format exists by its name.
     */
    public static boolean hasFormat(String name)
    {
        // Same search order as getFormatOrThrow, but reports a missing name as false instead of
        // throwing.
        SdlFormat f = builtinFormats.get(name);
        if (f != null) return true;

        f = registeredFormats.get(name);
        if (f != null) return true;

        return false;
    }

    //========================================================================
    // Type Conversion Methods
    //========================================================================

    /**
     *  Get the name of the format
     */
    public String getName()
    {
        return name;
    }

    /**
     *  Resolve a generic schema type to a format-specific one.
     */
    public SchemaType resolveType(SchemaType t)
    {
        // If the type is already in this format, return it as-is.
        if (t.getFormat() == this)
        {
            // Identity check: a type already bound to this format is returned unchanged and is not
            // looked up in the cache.
            return t;
        }

        // If the type is already a FormatType, get the base type.
        if (t instanceof FormatType)
        {
            // The cache is keyed by the generic type, so a type wrapped for another format is
            // unwrapped first. Without this, the same base would get a separate entry for each
            // wrapper.
            t = ((FormatType)t).getType();
        }

        // Try to find the mapped type
        SchemaType r = typeCache.get(t);
        // Double-checked lookup: the unlocked get covers the common hit, and the second get under
        // the lock keeps two threads from building the same type twice.
        if (r == null)
        {
            // The lock is the base type object itself, so only threads resolving the same type
            // wait on each other.
            synchronized (t)
            {
                r = typeCache.get(t);
                if (r == null)
                {
                    // Get the qualified name of the type
                    VersionedName n = t.getQualifiedName();
                    // A type with no qualified name cannot be given a format-specific name, so it
                    // cannot be resolved.
                    if (n == null)
                    {
                        throw new NotFoundException(name + " specific Type not available");
                    }

                    // The format-specific counterpart shares the name but with this format as its
                    // catalog. FormatType.create stores the result in typeCache through cacheType.
                    n = n.withCatalog(this);
                    r = FormatType.create(
                        this,
                        t,
                        SchemaType.find(t.getScope(), n));
                }
            }
        }

        // The result comes either from the cache or from the cacheType call inside
        // FormatType.create.
        return r;
    }

    /**
     *  Resolve a generic schema component to a format-specific one.
     */
    public Component resolveComponent(Component c)
    {
        // If the component is already a FormatComponent, get the base component.
        if (c instanceof FormatComponent)
        {
            // Unwraps to the generic component, as the cache is keyed by it.
            c = ((FormatComponent)c).getComponent();
        }

        // Try to find the mapped component
        Component r = componentCache.get(c);
        // Unlike types, operations and packages, components are never created on demand here. They
        // appear in the cache only as a side effect of creating the type that owns them.
        if (r == null)
        {
            throw new NotFoundException(name + " specific Component not available");
        }

        return r;
    }

    //========================================================================
    // Operation Conversion Methods
    //========================================================================

    /**
     *  Resolve a generic schema operation to a format-specific one.
     */
    public Operation resolveOperation(Operation op)
    {
        // If the operation is already in this format, return it as-is.
        if (op.getFormat() == this)
        {
            // Identity check: an operation already bound to this format is returned as is.
            return op;
        }

        // If the operation is already a FormatOperation, get the base operation.
        if (op instanceof FormatOperation)
        {
            // The cache key is the generic operation, so a wrapper from another format is
            // unwrapped first.
            op = ((FormatOperation)op).getOperation();
        }

        // Try to find the mapped operation
        Operation r = operationCache.get(op);
        // Double-checked lookup, the same as resolveType. The lock is the operation object.
        if (r == null)
        {
            synchronized (op)
            {
                r = operationCache.get(op);
                if (r == null)
                {
                    // Get the qualified name of the operation
                    VersionedName n = op.getQualifiedName();
                    // Without a qualified name there is no format-specific name to look up.
                    if (n == null)
                    {
                        throw new NotFoundException(name + " specific Operation not available");
                    }

                    // FormatOperation.create adds the new operation to operationCache through
                    // cacheOperation.
                    n = n.withCatalog(this);
                    r = FormatOperation.create(
                        this,
                        op,
                        com.amazon.schema.Operation.lookup(op.getScope(), n));
                }
            }
        }

        return r;
    }

    //========================================================================
    // Package Conversion Methods
    //========================================================================

    /**
     *  Resolve a generic schema package to a format-specific one.
     */
    public PackageDefinition resolvePackage(PackageDefinition pkg)
    {
        // If the package is already in this format, return it as-is.
        if (pkg.getFormat() == this)
        {
            // Identity check: a package already bound to this format is returned as is.
            return pkg;
        }

        // If the package is already a FormatPackage, get the base package.
        if (pkg instanceof FormatPackage)
        {
            // The cache key is the generic package, so a wrapper from another format is unwrapped
            // first.
            pkg = ((FormatPackage)pkg).getPackage();
        }

        // Try to find the mapped package
        PackageDefinition r = packageCache.get(pkg);
        // Double-checked lookup, the same as resolveType. The lock is the package object.
        if (r == null)
        {
            synchronized (pkg)
            {
                r = packageCache.get(pkg);
                if (r == null)
                {
                    // Get the qualified name of the package
                    VersionedName n = pkg.getQualifiedName();
                    // Without a qualified name there is no format-specific name to look up.
                    if (n == null)
                    {
                        throw new NotFoundException(name + " specific Package not available");
                    }

                    // FormatPackage.create adds the new package to packageCache through
                    // cachePackage.
                    n = n.withCatalog(this);
                    r = FormatPackage.create(
                        this,
                        pkg,
                        PackageDefinition.lookup(pkg.getScope(), n));
                }
            }
        }

        return r;
    }

    //========================================================================
    // Annotation Methods
    //========================================================================

    /**
     *  Get an annotation value
     */
    public IonValue findValue(String annotation, Definition d1, Definition d2)
    {
        // Compute the two possible annotation names
        final String y;
        // y is the name with the format prefix and x the plain name. x is null when the caller
        // already passed a prefixed name. For example, in format "json", "name" gives y =
        // "json_name" and x = "name", while "json_name" gives y = "json_name" and x = null.
        final String x;
        {
            // The prefix test includes the underscore, so a name that merely begins with the
            // format name, with no underscore after it, still gets the prefix added.
            if (annotation.startsWith(this.getName() + "_"))
            {
                y = annotation;
                x = null;
            }
            else
            {
                y = this.getName() + "_" + annotation;
                x = annotation;
            }
        }

        // Compute the search order
        final String[]  as = { y, x };
        // The prefixed name is tried on both definitions before the plain name is tried on either.
        // So a prefixed annotation on d2 wins over a plain one on d1.
        final Definition[] ds = { d1, d2 };

        // Find the value
        for (int i=0; i<as.length; i++)
        {
            final String a = as[i];
            if (a == null) continue;

            for (int j=0; j<ds.length; j++)
            {
                final Definition d = ds[j];
                // d1 and d2 must be non-null whenever a name is searched, or this line throws
                // NullPointerException.
                final IonValue v = d.getAnnotation(a);
                if (v != null) return v;
            }
        }

        // Returns null when neither name is found on either definition.
        return null;
    }

    /**
     *  Get a string annotation value
     */
    public String getStringValue(String annotation, Definition d1, Definition d2)
    {
        IonValue v = findValue(annotation, d1, d2);
        if (v == null) return null;
        // Throws ClassCastException if the annotation found is not a string.
        return ((IonString)v).getValue();
    }

    /**
     *  Get an integer annotation value
     */
    public Integer getIntegerValue(String annotation, Definition d1, Definition d2)
    {
        IonValue v = findValue(annotation, d1, d2);
        if (v == null) return null;
        // Throws ClassCastException if the annotation found is not an integer.
        return ((IonInt)v).getValue();
    }

    /**
     *  Get a boolean annotation value
     */
    public Boolean getBooleanValue(String annotation, Definition d1, Definition d2)
    {
        IonValue v = findValue(annotation, d1, d2);
        if (v == null) return null;
        // Throws ClassCastException if the annotation found is not a boolean.
        return ((IonBool)v).getValue();
    }

    //========================================================================
    // Object Methods
    //========================================================================

    /**
     *  get a string representation of the format
     */
    @Override
    public String toString()
    {
        return name;
    }

    /**
     *  Get the hash code for the format
     */
    @Override
    public int hashCode()
    {
        // Consistent with equals: identical instances have the same name.
        return name.hashCode();
    }

    /**
     *  Check for equality with another format.
     */
    @Override
    public boolean equals(Object o)
    {
        // Formats are equal only by identity. Two instances with the same name are different keys
        // in maps that use them.
        return (this == o);
    }

    /**
     *  Compare by name
     */
    public int compareByName(SdlFormat f)
    {
        // Orders formats by name only. Two different instances with the same name compare as 0
        // even though equals returns false.
        return this.name.compareTo(f.name);
    }

    //========================================================================
    // Constructor
    //========================================================================

    /**
     *  SdlFormat constructor
     */
    protected SdlFormat(final String name)
    {
        // Validate the name
        Values.requireIdentifier(name, null, Path2.ROOT);

        // Runs only after the name has passed the identifier check above.
        this.name = name;
    }

    //========================================================================
    // New*Impl methods
    //========================================================================

    /**
     *  Create a new format-specific type.
     *
     *  The default implementation returns a FormatType that simply extends
     *  the base type.
     *
     *  @param builder  The type builder to use to initialize the type.
     *  @param base     The base type.  The type being built will override this type.
     *
     *  @return a new format-specific type that is derived from the base type
     */
    protected SchemaType newTypeImpl(IonTypeBuilder builder, SchemaType base)
    {
        // Subclasses can override this to return their own type class. It is called only through
        // cacheType.
        return new FormatType(builder, this, base);
    }

    /**
     *  Create a new format-specific component.
     *
     *  The default implementation returns a FormatComponent that simply
     *  extends the base component.
     *
     *  @param builder  The type builder to use to initialize the component.
     *  @param base     The base component.  The component being built will override this component.
     *
     *  @return a new format-specific component that is derived from the base component
     */
    protected Component newComponentImpl(TypeBuilder builder, Component base)
    {
        // Subclasses can override this to return their own component class.
        return new FormatComponent(builder, this, base);
    }

    /**
     *  Create a new format-specific operation.
     *
     *  The default implementation returns a FormatOperation that simply
     *  extends the base operation.
     *
     *  @param builder  The builder to use to initialize the operation.
     *  @param base     The base operation.  The operation being built will override this operation.
     *
     *  @return a new format-specific operation that is derived from the base operation
     */
    protected Operation newOperationImpl(MethodBuilder builder, Operation base)
    {
        // Subclasses can override this to return their own operation class.
        return new FormatOperation(builder, this, base);
    }

    /**
     *  Create a new format-specific package.
     *
     *  The default implementation returns a FormatPackage that simply
     *  extends the base package.
     *
     *  @param builder  The builder to use to initialize the package.
     *  @param base     The base package.  The package being built will override this package.
     *
     *  @return a new format-specific package that is derived from the base package
     */
    protected PackageDefinition newPackageImpl(CompilationUnitBuilder builder, PackageDefinition base)
    {
        // Subclasses can override this to return their own package class.
        return new FormatPackage(builder, this, base);
    }

    //========================================================================
    // Cache Methods
    //========================================================================

    /**
     *  Create a format-specific type and add it to the format cache
     */
    SchemaType cacheType(IonTypeBuilder builder, SchemaType base)
    {
        // Adds the entry without checking the cache first. A second call for the same base
        // replaces the earlier entry.
        SchemaType r = newTypeImpl(builder, base);
        typeCache.put(base, r);
        return r;
    }

    /**
     *  Create a format-specific component and add it to the format cache
     */
    Component cacheComponent(TypeBuilder builder, Component base)
    {
        // This is the only place componentCache is filled, which is why resolveComponent cannot
        // create components itself.
        Component r = newComponentImpl(builder, base);
        componentCache.put(base, r);
        return r;
    }

    /**
     *  Create a format-specific operation and add it to the format cache
     */
    Operation cacheOperation(MethodBuilder builder, Operation base)
    {
        // A second call for the same base replaces the earlier entry.
        Operation r = newOperationImpl(builder, base);
        operationCache.put(base, r);
        return r;
    }

    /**
     *  Create a format-specific package and add it to the format cache
     */
    PackageDefinition cachePackage(CompilationUnitBuilder builder, PackageDefinition base)
    {
        // A second call for the same base replaces the earlier entry.
        PackageDefinition r = newPackageImpl(builder, base);
        packageCache.put(base, r);
        return r;
    }

    //========================================================================
    // Registration
    //========================================================================

    /**
     *  Register a format
     */
    public static void register(SdlFormat format)
    {
        // A later registration under the same name replaces the earlier one. A registration that
        // uses a built-in name is never seen by lookups, because built-in formats are searched
        // first.
        registeredFormats.put(format.getName(), format);
    }

    //========================================================================
    // Format Loading Methods
    //========================================================================

    /**
     *  Load a format from an external class
     */
    private static SdlFormat loadFormat(String name, String clsname)
    {
        // Called only from static field initializers, which run in order during class
        // initialization. That is why builtinFormats can be a plain HashMap.
        SdlFormat format = null;

        // First, try to load the external format class
        try {
            // The class needs a public no-argument constructor for newInstance to succeed.
            Class cls = Class.forName(clsname);
            // Any failure, including a class that is missing or that cannot be cast, falls back to
            // a plain SdlFormat. The constant is therefore never null.
            format = (SdlFormat)cls.newInstance();
        } catch (Exception e) {
            // Failed to load format.  Create a generic format.
            format = new SdlFormat(name);
        }

        // Register the format
        builtinFormats.put(format.getName(), format);

        // The map key is the name reported by the instance, which is not necessarily the name
        // argument.
        return format;
    }

    /**
     * Throws ClassCastException for anything that is not an SdlFormat.
     */
    @Override
    public int compareTo(Object o) {
        return compareByName((SdlFormat) o);
    }
}
