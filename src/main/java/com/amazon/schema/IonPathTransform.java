package com.amazon.schema;

import com.amazon.S.builder.SideBuilder;
import com.amazon.S.format.SdlFormat;
import com.amazon.ion.IonSexp;
import com.amazon.ion.IonValue;

/**
 * A transform whose left and right sides are ion path expressions.
 *
 * @see Transform
 */
public class IonPathTransform extends Transform {

    /** Shared empty instance. */
    public static final IonPathTransform INSTANCE = new IonPathTransform();

    /**
     * Resolves a IonPathTransform by {@link VersionedName}.
     *
     * @param fullName The name of the IonPathTransform to load (may include a format prefix).
     * @return The loaded IonPathTransform or <code>null</code> if it does not exist.
     * @throws ClassCastException If the loaded definition is not an IonPathTransform.
     */
    public static IonPathTransform toTransformName(VersionedName fullName) {
        // A null scope is passed on; Definition.find replaces it with the registry's resolver.
        return resolve(null, fullName);
    }

    /**
     * Resolves a IonPathTransform by {@link VersionedName} and {@link ReferenceDirectory}.
     *
     * @param scope The optional scope to use for the type load.
     * @param fullName The name of the IonPathTransform to load (may include a format prefix).
     * @return The loaded IonPathTransform or <code>null</code> if it does not exist.
     * @throws ClassCastException If the loaded definition is not an IonPathTransform.
     */
    public static IonPathTransform resolve(ReferenceDirectory scope, VersionedName fullName) {
        // resolve honours a catalog prefix by finding the plain name and then converting it, so
        // any prefixed name reaches asFormat here and throws NotImplementedException.
        Definition def = Definition.resolve(scope, fullName);
        if (def == null) return null;
        // A definition of another kind under this name is an error, not a miss, so callers can
        // tell "absent" (null) from "wrong kind" (exception).
        if (!(def instanceof IonPathTransform))
            throw new ClassCastException(fullName + " is not a IonPathTransform");
        return (IonPathTransform) def;
    }

    /**
     * Looks up a IonPathTransform by {@link VersionedName}.
     *
     * @param fullName The name of the IonPathTransform to load.
     * @return The loaded IonPathTransform or <code>null</code> if it does not exist.
     * @throws ClassCastException If the loaded definition is not an IonPathTransform.
     */
    public static IonPathTransform loadTransform(VersionedName fullName) {
        // Unlike toTransformName, this goes straight to Definition.find, so a catalog prefix is
        // matched as part of the key and never triggers a format conversion.
        return lookup(null, fullName);
    }

    /**
     * Looks up a IonPathTransform by {@link VersionedName} and {@link ReferenceDirectory}.
     *
     * @param scope The optional scope to use for the type load.
     * @param fullName The name of the IonPathTransform to load.
     * @return The loaded IonPathTransform or <code>null</code> if it does not exist.
     * @throws ClassCastException If the loaded definition is not an IonPathTransform.
     */
    public static IonPathTransform lookup(ReferenceDirectory scope, VersionedName fullName) {
        // find binds the result before returning it, so the semantic validation in bind has
        // already run by the time the kind is checked.
        Definition def = Definition.find(scope, fullName);
        if (def == null) return null;
        if (!(def instanceof IonPathTransform))
            throw new ClassCastException(fullName + " is not a IonPathTransform");
        return (IonPathTransform) def;
    }

    /** The path applied to the left-side value. */
    private final IonSexp left;

    /** The path applied to the right-side value. */
    private final IonSexp right;

    /**
     * Gets the path applied to the left-side value.
     *
     * @return The value (may be <code>null</code>).
     */
    public IonSexp getLeft() {
        return left;
    }

    /**
     * Gets the path applied to the right-side value.
     *
     * @return The value (may be <code>null</code>).
     */
    public IonSexp getRight() {
        return right;
    }

    /**
     * Gets the path-transform's side for the given direction.
     *
     * @return The value (may be <code>null</code>).
     */
    public IonSexp getSide2(Direction direction) {
        // Any direction other than TO_LEFT, including null, yields the right side.
        return (direction == Direction.TO_LEFT ? left : right);
    }

    /**
     * Converts this IonPathTransform to a format. This is not supported.
     *
     * @param format The format to which the IonPathTransform should be converted.
     * @return Never returns normally.
     * @throws NotImplementedException Always.
     */
    public IonPathTransform asFormat(SdlFormat format) {
        // Both toFormat and convert delegate here, so every format conversion of this kind fails,
        // including the one Definition.resolve makes for a catalog-prefixed name.
        throw new NotFoundException("toFormat not implemented for IonPathTransform");
    }

    /** {@inheritDoc} */
    @Override
    public String toString() { return "ion-path-" + super.toString(); }

    /**
     * Factory method.
     * After construction, {@link Definition#buildName()} is called.
     *
     * @return The constructed value.
     */
    public static IonPathTransform build(SideBuilder b) {
        // Registration needs the fully constructed instance, so it happens after the constructor
        // and its validation have finished; a validation failure leaves nothing registered.
        IonPathTransform instance = new IonPathTransform(b);
        instance.buildName();
        return instance;
    }

    /**
     * Construction hook that does not call {@link Definition#buildName()}.
     *
     * @return The constructed value.
     */
    public static IonPathTransform create(SideBuilder b) {
        // The instance is not added to its scope, so it cannot be found by name until buildName is
        // called.
        return new IonPathTransform(b);
    }

    /** Constructor. */
    protected IonPathTransform(SideBuilder b) {
        super(b);

        // The builder's sides are copied so later changes to builder values cannot reach this
        // instance; a side that is not an IonSexp fails here with ClassCastException.
        left = (IonSexp) Values.copyValue((IonValue) b.getLeft2());
        right = (IonSexp) Values.copyValue((IonValue) b.getRight2());

        // Perform setup-time validation
        SideBuilder.validate(this, b.getLocation());
    }

    /** Initializes the shared empty instance. */
    private IonPathTransform() {
        // The shared instance has no sides, so getLeft, getRight and getSide2 return null for it.
        left = null;
        right = null;
    }

    /** {@inheritDoc} */
    @Override
    public Transform toFormat(SdlFormat format) {
        return asFormat(format);
    }

    /** {@inheritDoc} */
    @Override
    public Definition convert(SdlFormat format) {
        return asFormat(format);
    }

    /** Whether this instance has been bound to a location. */
    private volatile boolean registered = false;

    /** {@inheritDoc} */
    @Override
    public void bind(ReferenceDirectory scope, Path2 location) {
        // The flag is set only after validation succeeds, so a failed validation is retried on the
        // next bind; the check is not atomic, so two threads may both validate.
        if (registered) return;

        // Run semantic validations
        SideBuilder.validateWith(this, scope, location);

        // Set last so the instance counts as bound only once validateWith has returned normally.
        registered = true;
    }
}
