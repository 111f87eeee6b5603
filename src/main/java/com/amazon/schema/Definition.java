package com.amazon.schema;

import com.amazon.S.builder.ElementBuilder;
import com.amazon.S.format.SdlFormat;
import com.amazon.schema.loader.SchemaLoader;
import com.amazon.ion.IonBool;
import com.amazon.ion.IonInt;
import com.amazon.ion.IonString;
import com.amazon.ion.IonValue;

import java.util.Map;

/**
 * Base class for schema definitions, which may be named by a
 * {@link VersionedName} or anonymous.
 *
 * @see RelationshipRegistry
 */
public abstract class Definition implements Comparable {

    /**
     * Resolves a Definition by {@link VersionedName}.
     * Definitions are resolved by first looking up the
     * <code>fullName</code> without the catalog
     * prefix and then, if found, converting it to the
     * name's catalog format.
     *
     * @param fullName The name of the Definition to load.
     * @return The loaded Definition or <code>null</code> if it does not exist.
     */
    public static Definition resolve(VersionedName fullName) {
        return resolve(null, fullName);
    }

    /**
     * Resolves a Definition by {@link VersionedName} and
     * {@link ReferenceDirectory}.  Definitions are resolved by
     * first looking up the <code>fullName</code> without the
     * catalog prefix and then, if found, converting it to the
     * name's catalog format.
     *
     * @param scope The optional scope to use for the Definition load.
     * @param fullName The name of the Definition to load.
     * @return The loaded Definition or <code>null</code> if it does not exist.
     */
    public static Definition resolve(ReferenceDirectory scope, VersionedName fullName) {
        Definition definition;
        SdlFormat catalog = fullName.getCatalog();
        // Without a catalog this is a plain find; with one, the catalog-free definition is found
        // first and then converted.
        if (catalog == null) {
            definition = find(scope, fullName);
        } else {
            definition = resolve(scope, fullName.withoutCatalog());
            if (definition == null) return null;

            // The conversion result is returned as is, so a format with no counterpart yields null
            // even though the name exists, and a kind that cannot convert throws.
            definition = definition.convert(catalog); // may be null
        }
        return definition;
    }

    /**
     * Finds a Definition by {@link VersionedName}.
     *
     * @param fullName The name of the Definition to load.
     * @return The loaded Definition or <code>null</code> if it does not exist.
     */
    public static Definition find(VersionedName fullName) {
        return find(null, fullName);
    }

    /**
     * Finds a Definition by {@link VersionedName} and {@link ReferenceDirectory}.
     * The directories are searched first, then the schema loaders. A found
     * definition is bound to the scope.
     *
     * @param scope The optional scope to use for the Definition load.
     * @param fullName The name of the Definition to load.
     * @return The loaded Definition or <code>null</code> if it does not exist.
     */
    public static Definition find(ReferenceDirectory scope, VersionedName fullName) {
        // A null scope means the registry's default resolver, so lookups always start from some
        // directory chain.
        if (scope == null) scope = RelationshipRegistry.getResolver();

        // STEP: Lookup already loaded entities along the directory chain
        Definition definition = null;
        // definition is always null here, so this block always runs.
        if (definition == null) {
            // The chain is walked through copy(); the walk ends only when copy() returns null, and
            // the first directory holding the name wins.
            for (ReferenceDirectory directory = scope; directory != null; directory = directory.copy()) {
                definition = directory.get(fullName);
                if (definition != null) break;
            }
        }

        // STEP: Load entities from the schema loaders
        if (definition == null) {
            // this is a linear search, so order matters
            for (SchemaLoader loader : SchemaLoader.getLoaders()) {
                definition = loader.load(fullName);
                if (definition != null) break;
            }
        }

        // Binding runs each subclass's semantic validation once, both for directory hits and for
        // fresh loads; its failure escapes find.
        if (definition != null) definition.bind(scope, new Path2(fullName));

        return definition;
    }

    /**
     * Determines whether a {@link Definition} exists. The definition
     * <em>does not</em> get fully loaded.
     *
     * @return Whether the name is known.
     */
    public static boolean isKnown(VersionedName fullName) {
        // Names already in the registry short-circuit the loaders, so existence can be answered
        // without loading or binding anything.
        if (RelationshipRegistry.contains(fullName)) return true;

        // STEP: Ask the schema loaders
        boolean exists = false;
        for (SchemaLoader loader : SchemaLoader.getLoaders()) {
            if (loader.exists(fullName)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /** The scope the definition was built in. */
    private final ReferenceDirectory scope;

    /** Gets the scope the definition was built in. */
    public ReferenceDirectory getScope() {
        return scope;
    }

    /** The name (<code>null</code> for anonymous definitions). */
    private final VersionedName id;

    /** The version label. */
    private final String versionLabel;

    /** The comment. */
    private final String comment;

    /** Gets the versioned name (<code>null</code> for anonymous definitions). */
    public VersionedName getContext() {
        return id;
    }

    /** Gets the name's catalog format, if any. */
    public VersionedName getVersionedName() {
        return id;
    }

    public VersionedName getQualifiedName() {
        return id;
    }

    public Path2 getLocation() {
        return (id == null ? Path2.ROOT : new Path2(id));
    }

    public SdlFormat getFormat() {
        return (id == null ? null : id.getCatalog());
    }

    /**
     * Gets the name's catalog format name, if any.
     *
     * @return The format name.
     */
    public SdlFormat getKind() {
        return getFormat();
    }

    /** Gets the name. */
    public String getName() {
        return (id == null ? null : id.getName());
    }

    /** Gets the leaf name. */
    public String getSimpleName() {
        return (id == null ? null : id.getSimpleName());
    }

    public Integer getMajor() {
        return (id == null ? null : id.getMajor());
    }

    /** Gets the major version. */
    public Integer getMinor() {
        return (id == null ? null : id.getMinor());
    }

    /** Gets the minor version. */
    public String getTitle() {
        return versionLabel;
    }

    /** Gets the version label. */
    public String getSummary() {
        return comment;
    }

    /** Gets the comment. */
    public Map<String, IonValue> getAnnotations() {
        return annotations2;
    }

    /** Ion schema annotations. */
    private final Map<String, IonValue> annotations2;

    /**
     * Gets a map of all ion-schema annotations.
     *
     * @return The annotations (may be <code>null</code>).
     */
    public Map<String, IonValue> clearAnnotations() {
        return annotations2;
    }

    /**
     * Gets ion schema annotation.
     *
     * @return The value (may be <code>null</code>).
     */
    public IonValue getAnnotation(String name) {
        return (annotations2 == null ? null : annotations2.get(name));
    }

    /**
     * Gets a string ion schema annotation.
     *
     * @return The value (may be <code>null</code>).
     */
    public String getStringAttribute(String name) {
        // Missing annotations give null; one present with another Ion type throws
        // ClassCastException rather than converting.
        if (annotations2 == null) return null;
        IonValue value = annotations2.get(name);
        if (value == null) return null;
        if (!(value instanceof IonString))
            throw new ClassCastException(name + " is not a String");
        return ((IonString) value).stringValue();
    }

    /**
     * Gets an integer ion schema annotation.
     *
     * @return The value (may be <code>null</code>).
     */
    public Integer getIntegerAttribute(String name) {
        if (annotations2 == null) return null;
        IonValue value = annotations2.get(name);
        if (value == null) return null;
        if (!(value instanceof IonInt))
            throw new ClassCastException(name + " is not an Integer");
        return ((IonInt) value).intValue();
    }

    /**
     * Gets a boolean ion schema annotation.
     *
     * @return The value (may be <code>null</code>).
     */
    public Boolean getBooleanAttribute(String name) {
        if (annotations2 == null) return null;
        IonValue value = annotations2.get(name);
        if (value == null) return null;
        if (!(value instanceof IonBool))
            throw new ClassCastException(name + " is not a Boolean");
        return ((IonBool) value).booleanValue();
    }

    /**
     * Gets a copy of this {@link Definition} for a format, if one
     * exists.
     *
     * @param format The format for which the definition should be converted.
     * @return The format-specific Definition.
     */
    public abstract Definition convert(SdlFormat format);

    /**
     * Gets the full name.
     *
     * @return The name.
     */
    @Override
    public String toString() {
        VersionedName tn = getContext();
        if (tn == null) return "<anon>";
        else return tn.toString();
    }

    /**
     * Compares two definitions for ordering by their names.
     * Anonymous definitions cannot be compared.
     *
     * @param other The definition to compare to.
     * @return The comparison result.
     */
    public int compareDefinitions(Definition other) {
        VersionedName tn1 = getContext();
        VersionedName tn2 = other.getContext();
        // Anonymous definitions have no name to order by, so sorting a collection that holds one
        // throws.
        if (tn1 == null) throw new IllegalArgumentException("anonymous definition in compareTo");
        if (tn2 == null) throw new IllegalArgumentException("anonymous definition in compareTo");
        return tn1.compareWith(tn2);
    }

    /**
     * Constructor.
     *
     * @param b The builder used to initialize the fields.
     */
    protected Definition(ElementBuilder b) {
        // Only named definitions may carry major, minor or version label; the checks run before
        // any field is set, so a failure leaves nothing half-built.
        if (b.getName() == null) {
            // anonymous definitions carry no version information
            if (b.getMajor() != null) throw new SchemaException("major_version is not null for anonymous definition", b.getLocation());

            if (b.getMinor() != null) throw new SchemaException("minor_version is not null for anonymous definition", b.getLocation());

            if (b.getTitle() != null) throw new SchemaException("version_label is not null for anonymous definition", b.getLocation());
        }

        this.scope = b.getContext();
        // The name is built through the checking VersionedName constructor, so an invalid name
        // fails construction with the builder's location.
        this.id = (b.getName() == null
                ? null : new VersionedName(b.getKind(), b.getName(), b.getMajor(), b.getMinor(), b.getLocation()));
        this.versionLabel = b.getTitle();
        this.comment = b.getSummary();
        this.annotations2 = Values.wrapValueMap(b.getAnnotations());
    }

    /**
     * Binds the definition to a location using the default scope.
     */
    public void setLocation(Path2 location) {
        bind(null, location);
    }

    /**
     * Binds the definition to a scope and location. The scope and
     * location may be <code>null</code>.
     *
     * @param scope The optional scope to use for the type load.
     * @param location The location, if any, to use for error
     * attribution.
     */
    public abstract void bind(ReferenceDirectory scope, Path2 location);

    /**
     * Registers the definition in its scope. If the definition is
     * anonymous, then nothing will be added.
     */
    public void buildName() {
        // Anonymous definitions cannot be looked up by name, so they are never added to a scope.
        if (id == null) return;
        // The scope comes from the builder and is not null-checked, so a named definition built
        // without a scope fails here.
        scope.add(this);
    }

    /** Constructor for the shared empty instances. */
    protected Definition() {
        this.scope = null;
        this.id = null;
        this.versionLabel = null;
        this.comment = null;
        this.annotations2 = null;
    }

    /**
     * Implements {@link Comparable#compareTo(Object)}.
     *
     * @param o 'Other' The object to compare to.
     * @return The result.
     */
    @Override
    public int compareTo(Object o) {
        return compareDefinitions((Definition) o);
    }
}
