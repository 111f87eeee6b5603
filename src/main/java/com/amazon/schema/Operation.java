package com.amazon.schema;

import com.amazon.S.builder.MethodBuilder;
import com.amazon.S.format.FormatOperation;
import com.amazon.S.format.SdlFormat;

import java.util.Collections;
import java.util.List;

/**
 * An operation definition with an optional input, output and steps.
 *
 * @see RelationshipRegistry
 * @see FormatOperation
 */
public class Operation extends Definition {

    /** Shared empty instance. */
    public static final Operation INSTANCE = new Operation();

    /**
     * Resolves a Operation by {@link VersionedName}.
     *
     * @param fullName The name of the Operation to load.
     * @return The loaded Operation or <code>null</code> if it does not exist.
     */
    public static Operation resolve4(VersionedName fullName) {
        // A null scope is passed on; a catalog-prefixed name returns the format-specific operation
        // from withFormat.
        return resolve(null, fullName);
    }

    /**
     * Resolves a Operation by {@link VersionedName} and {@link ReferenceDirectory}.
     *
     * @param scope The optional scope to use for the Operation load.
     * @param fullName The name of the Operation to load.
     * @return The loaded Operation or <code>null</code> if it does not exist.
     */
    public static Operation resolve(ReferenceDirectory scope, VersionedName fullName) {
        Definition def = Definition.resolve(scope, fullName);
        if (def == null) return null;
        // Another kind under this name throws, keeping null for "not found".
        if (!(def instanceof Operation))
            throw new ClassCastException(fullName + " is not a Operation");
        return (Operation) def;
    }

    /**
     * Looks up a Operation by {@link VersionedName}.
     *
     * @param fullName The name of the Operation to load.
     * @return The loaded Operation or <code>null</code> if it does not exist.
     */
    public static Operation lookup(VersionedName fullName) {
        return lookup(null, fullName);
    }

    /**
     * Looks up a Operation by {@link VersionedName} and {@link ReferenceDirectory}.
     *
     * @param scope The optional scope to use for the Operation load.
     * @param fullName The name of the Operation to load.
     * @return The loaded Operation or <code>null</code> if it does not exist.
     */
    public static Operation lookup(ReferenceDirectory scope, VersionedName fullName) {
        // find has already bound the result, so validation ran before the kind check.
        Definition def = Definition.find(scope, fullName);
        if (def == null) return null;
        if (!(def instanceof Operation))
            throw new ClassCastException(fullName + " is not an Operation");
        return (Operation) def;
    }

    /** The input, if any. */
    private final TypeReference input;

    /** The output, if any. */
    private final TypeReference output;

    /** The steps, if any. */
    private final List<TypeReference> steps;

    /** Whether the operation is pure, if known. */
    private final Boolean pure;

    /** Whether the operation is stable, if known. */
    private final Boolean stable;

    /**
     * Gets the input, if any.
     *
     * @return The value (may be <code>null</code>).
     */
    public TypeReference getInput() {
        return input;
    }

    /**
     * Gets the output, if any.
     *
     * @return The value (may be <code>null</code>).
     */
    public TypeReference getOutput() {
        return output;
    }

    /**
     * Gets the steps, if any.
     *
     * @return The value or an empty list (not <code>null</code>).
     */
    @Deprecated
    public List<TypeReference> getStepsOrEmpty() {
        // The empty list is shared and immutable, so callers must not add to it.
        return (steps == null ? Collections.<TypeReference>emptyList() : steps);
    }

    /**
     * Gets the steps, if any.
     *
     * @return The value (may be <code>null</code>).
     */
    public List<TypeReference> getSteps() {
        return steps;
    }

    /**
     * Gets whether the operation is pure.
     *
     * @return The value (may be <code>null</code>).
     */
    public Boolean isPure() {
        return pure;
    }

    /**
     * Gets whether the operation is stable.
     *
     * @return The value (may be <code>null</code>).
     */
    public Boolean isStable() {
        return stable;
    }

    /**
     * Converts this Operation to a format. With a <code>null</code>
     * format, a format-specific Operation is unwrapped to its
     * underlying Operation.
     *
     * @param format The format to which the Operation should be converted.
     * @return The format-specific Operation.
     */
    public Operation withFormat(SdlFormat format) {
        if (format == null) {
            // A null format unwraps a format-specific operation back to its underlying one, so
            // convert(null) always yields the plain form.
            if (this instanceof FormatOperation) {
                return ((FormatOperation)this).getOperation();
            }
            return this;
        }
        // Conversion is left to the format and may return null when it has no counterpart.
        return format.resolveOperation(this);
    }

    /** {@inheritDoc} */
    @Override
    public String toString() { return "operation::" + super.toString(); }

    /**
     * Factory method.
     * After construction, {@link Definition#buildName()} is called.
     *
     * @return The constructed value.
     */
    public static Operation build(MethodBuilder b) {
        // Registration comes after construction and validation, so a failed validation leaves
        // nothing registered.
        Operation instance = new Operation(b);
        instance.buildName();
        return instance;
    }

    /**
     * Construction hook that does not call {@link Definition#buildName()}.
     *
     * @return The constructed value.
     */
    public static Operation create(MethodBuilder b) {
        // The instance stays out of its scope until buildName is called.
        return new Operation(b);
    }

    /** Constructor. */
    protected Operation(MethodBuilder b) {
        super(b);

        input = b.getIn();
        output = b.getOut();
        // Steps come from the builder's getExceptions, pure from getRequired and stable from
        // getDeprecated.
        steps = Values.unmodifiableListCopy(b.getExceptions());
        pure = b.getRequired();
        stable = b.getDeprecated();

        // Perform setup-time validation
        MethodBuilder.validate(this, b.getLocation());
    }

    /** Initializes the shared empty instance. */
    private Operation() {
        // The shared instance has no input, output or steps; getSteps returns null for it and
        // getStepsOrEmpty an empty list.
        input = null;
        output = null;
        steps = null;
        pure = null;
        stable = null;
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
        MethodBuilder.validateResolved(this, scope, location);

        registered = true;
    }
}
