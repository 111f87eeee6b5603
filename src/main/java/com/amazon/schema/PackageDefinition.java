package com.amazon.schema;

import com.amazon.S.builder.CompilationUnitBuilder;
import com.amazon.S.format.FormatPackage;
import com.amazon.S.format.SdlFormat;

import java.util.List;

/**
 * A package definition holding two lists of names.
 *
 * @see Definition
 * @see FormatPackage
 */
public class PackageDefinition extends Definition {

    /** Shared empty instance. */
    public static final PackageDefinition INSTANCE = new PackageDefinition();

    /**
     * Resolves a Package by {@link VersionedName}.
     *
     * @param fullName The name of the Package to load.
     * @return The loaded Package or <code>null</code> if it does not exist.
     */
    public static PackageDefinition resolve2(VersionedName fullName) {
        // A null scope is passed on; a catalog-prefixed name returns the format-specific package
        // from withFormat.
        return resolve(null, fullName);
    }

    /**
     * Resolves a Package by {@link VersionedName} and {@link ReferenceDirectory}.
     *
     * @param scope The optional scope to use for the Package load.
     * @param fullName The name of the Package to load.
     * @return The loaded Package or <code>null</code> if it does not exist.
     */
    public static PackageDefinition resolve(ReferenceDirectory scope, VersionedName fullName) {
        Definition def = Definition.resolve(scope, fullName);
        if (def == null) return null;
        // Another kind under this name throws, keeping null for "not found".
        if (!(def instanceof PackageDefinition))
            throw new ClassCastException(fullName + " is not a Package");
        return (PackageDefinition) def;
    }

    /**
     * Looks up a Package by {@link VersionedName}.
     *
     * @param fullName The name of the Package to load.
     * @return The loaded Package or <code>null</code> if it does not exist.
     */
    public static PackageDefinition lookup(VersionedName fullName) {
        return lookup(null, fullName);
    }

    /**
     * Looks up a Package by {@link VersionedName} and {@link ReferenceDirectory}.
     *
     * @param scope The optional scope to use for the Package load.
     * @param fullName The name of the Package to load.
     * @return The loaded Package or <code>null</code> if it does not exist.
     */
    public static PackageDefinition lookup(ReferenceDirectory scope, VersionedName fullName) {
        // find has already bound the result, so validation ran before the kind check.
        Definition def = Definition.find(scope, fullName);
        if (def == null) return null;
        if (!(def instanceof PackageDefinition))
            throw new ClassCastException(fullName + " is not a Package");
        return (PackageDefinition) def;
    }

    /** Names taken from the builder's entries. */
    private final List<VersionedName> imports;

    /** Names taken from the builder's imports. */
    private final List<VersionedName> exports;

    /**
     * Gets the names taken from the builder's entries.
     *
     * @return A list of names.
     */
    public List<VersionedName> getImports() {
        return imports;
    }

    /**
     * Gets the names taken from the builder's imports.
     *
     * @return A list of names.
     */
    public List<VersionedName> getExports() {
        return exports;
    }

    /**
     * Converts this Package to a format. With a <code>null</code>
     * format, a format-specific Package is unwrapped to its
     * underlying Package.
     *
     * @param format The format to which the Package should be converted.
     * @return The format-specific Package.
     */
    public PackageDefinition withFormat(SdlFormat format) {
        if (format == null) {
            // A null format unwraps a format-specific package back to its underlying one.
            if (this instanceof FormatPackage) {
                return ((FormatPackage)this).getPackage();
            }
            return this;
        }
        // Conversion is left to the format and may return null when it has no counterpart.
        return format.resolvePackage(this);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() { return "package::" + super.toString(); }

    /**
     * Factory method.
     * After construction, {@link Definition#buildName()} is called.
     *
     * @return The constructed value.
     */
    public static PackageDefinition build(CompilationUnitBuilder b) {
        // Registration comes after construction and validation, so a failed validation leaves
        // nothing registered.
        PackageDefinition instance = new PackageDefinition(b);
        instance.buildName();
        return instance;
    }

    /**
     * Construction hook that does not call {@link Definition#buildName()}.
     *
     * @return The constructed value.
     */
    public static PackageDefinition create(CompilationUnitBuilder b) {
        // The instance stays out of its scope until buildName is called.
        return new PackageDefinition(b);
    }

    /** Constructor. */
    protected PackageDefinition(CompilationUnitBuilder b) {
        super(b);

        // imports are filled from the builder's getEntries and exports from its getImports; both
        // are copied into unmodifiable lists, so later changes to the builder's lists do not reach
        // this package.
        imports = Values.unmodifiableListCopy(b.getEntries());
        exports = Values.unmodifiableListCopy(b.getImports());

        // Perform setup-time validation
        CompilationUnitBuilder.validate(this, b.getLocation());
    }

    /** Initializes the shared empty instance. */
    private PackageDefinition() {
        // The shared instance has no name lists, so getImports and getExports return null for it.
        imports = null;
        exports = null;
    }

    /** {@inheritDoc} */
    @Override
    public Definition convert(SdlFormat format) {
        return withFormat(format);
    }

    /** Whether this instance has been bound to a location. */
    private volatile boolean registered = false;

    /** {@inheritDoc} */
    @Override
    public void bind(ReferenceDirectory scope, Path2 location) {
        // The flag is set only after validateResolved returns, so a failed validation is retried
        // on the next bind; the check is not atomic.
        if (registered) return;

        // Run semantic validations
        CompilationUnitBuilder.validateResolved(this, scope, location);

        registered = true;
    }
}
