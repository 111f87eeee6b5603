package com.amazon.schema;

import com.amazon.S.builder.NameBuilder;
import com.amazon.S.format.SdlFormat;

/**
 * A transform backed by a library function.
 *
 * @see Transform
 */
public class NativeTransform extends Transform {

    /** Shared empty instance. */
    public static final NativeTransform INSTANCE = new NativeTransform();

    /**
     * Resolves a NativeTransform by {@link VersionedName}.
     *
     * @param fullName The name of the NativeTransform to load (may include a format prefix).
     * @return The loaded NativeTransform or <code>null</code> if it does not exist.
     * @throws ClassCastException If the loaded definition is not a NativeTransform.
     */
    public static NativeTransform toTransformName(VersionedName fullName) {
        // A null scope is passed on; a catalog-prefixed name makes Definition.resolve convert the
        // definition, which throws for this kind.
        return resolve(null, fullName);
    }

    /**
     * Resolves a NativeTransform by {@link VersionedName} and {@link ReferenceDirectory}.
     *
     * @param scope The optional scope to use for the type load.
     * @param fullName The name of the NativeTransform to load (may include a format prefix).
     * @return The loaded NativeTransform or <code>null</code> if it does not exist.
     * @throws ClassCastException If the loaded definition is not a NativeTransform.
     */
    public static NativeTransform resolve(ReferenceDirectory scope, VersionedName fullName) {
        // resolve honours a catalog prefix by converting, so any prefixed name reaches toFormat2
        // and throws NotImplementedException.
        Definition def = Definition.resolve(scope, fullName);
        if (def == null) return null;
        // Another kind under this name is reported as an exception, keeping null for "not found".
        if (!(def instanceof NativeTransform))
            throw new ClassCastException(fullName + " is not a NativeTransform");
        return (NativeTransform) def;
    }

    /**
     * Looks up a NativeTransform by {@link VersionedName}.
     *
     * @param fullName The name of the NativeTransform to load.
     * @return The loaded NativeTransform or <code>null</code> if it does not exist.
     * @throws ClassCastException If the loaded definition is not a NativeTransform.
     */
    public static NativeTransform loadTransform(VersionedName fullName) {
        // Goes straight to Definition.find, so a catalog prefix is part of the lookup key and no
        // conversion takes place.
        return lookup(null, fullName);
    }

    /**
     * Looks up a NativeTransform by {@link VersionedName} and {@link ReferenceDirectory}.
     *
     * @param scope The optional scope to use for the type load.
     * @param fullName The name of the NativeTransform to load.
     * @return The loaded NativeTransform or <code>null</code> if it does not exist.
     * @throws ClassCastException If the loaded definition is not a NativeTransform.
     */
    public static NativeTransform lookup(ReferenceDirectory scope, VersionedName fullName) {
        // find has already bound the result, so semantic validation ran before the kind check.
        Definition def = Definition.find(scope, fullName);
        if (def == null) return null;
        if (!(def instanceof NativeTransform))
            throw new ClassCastException(fullName + " is not a NativeTransform");
        return (NativeTransform) def;
    }

    /** The library name. */
    private final String library;

    /** The function name. */
    private final String function;

    /**
     * Gets the library name.
     *
     * @return The value.
     */
    public String getLibrary() {
        return library;
    }

    /**
     * Gets the function name.
     *
     * @return The value (may be <code>null</code>).
     */
    public String getFunction() {
        return function;
    }

    /**
     * Converts this NativeTransform to a format. This is not supported.
     *
     * @param format The format to which the NativeTransform should be converted.
     * @return Never returns normally.
     * @throws NotImplementedException Always.
     */
    public NativeTransform toFormat2(SdlFormat format) {
        // Both toFormat and convert delegate here, so this kind cannot be converted to any format.
        throw new NotFoundException("toFormat not implemented for NativeTransform");
    }

    /** {@inheritDoc} */
    @Override
    public String toString() { return "native-" + super.toString(); }

    /**
     * Factory method.
     * After construction, {@link Definition#buildName()} is called.
     *
     * @return The constructed value.
     */
    public static NativeTransform build(NameBuilder b) {
        // Registration comes after construction and validation, so a failed validation leaves
        // nothing registered in the scope.
        NativeTransform instance = new NativeTransform(b);
        instance.buildName();
        return instance;
    }

    /**
     * Construction hook that does not call {@link Definition#buildName()}.
     *
     * @return The constructed value.
     */
    public static NativeTransform create(NameBuilder b) {
        // The instance stays out of its scope until buildName is called.
        return new NativeTransform(b);
    }

    /** Constructor. */
    protected NativeTransform(NameBuilder b) {
        super(b);

        // The library comes from getName3 and the function from getLabel.
        library = b.getName3();
        function = b.getLabel();

        // Perform setup-time validation
        NameBuilder.validate(this, b.getLocation());
    }

    /** Initializes the shared empty instance. */
    private NativeTransform() {
        // The shared instance has no library or function, so both getters return null for it.
        library = null;
        function = null;
    }

    /** {@inheritDoc} */
    @Override
    public Transform toFormat(SdlFormat format) {
        return toFormat2(format);
    }

    /** {@inheritDoc} */
    @Override
    public Definition convert(SdlFormat format) {
        return toFormat2(format);
    }

    /** Whether this instance has been bound to a location. */
    private volatile boolean registered = false;

    /** {@inheritDoc} */
    @Override
    public void bind(ReferenceDirectory scope, Path2 location) {
        // The flag is set only after validation returns, so a failed validation is retried on the
        // next bind; the check is not atomic.
        if (registered) return;

        // Run semantic validations
        NameBuilder.validateWith(this, scope, location);

        registered = true;
    }
}
