package com.amazon.S.builder;

import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.Transform;
import com.amazon.schema.TypeReference;

/**
 * A base class for building a {@link Transform} by adding component fragments.
 */
public class BinaryBuilder extends ElementBuilder
{
    private TypeReference left;

    private TypeReference right;


    /** Get the left field. */
    public TypeReference getLeft()
    {
        return left;
    }


    /** Get the right field. */
    public TypeReference getRight()
    {
        return right;
    }


    /** Set the left field. */
    public BinaryBuilder setLeft(TypeReference left)
    {
        this.left = left;
        return this;
    }


    /** Set the right field. */
    public BinaryBuilder setRight(TypeReference right)
    {
        this.right = right;
        return this;
    }


    /** Reset the fields in the builder without building a new {@link Transform}. */
    public BinaryBuilder clearFields()
    {
        // ElementBuilder fields are cleared first, then left and right.
        super.reset();
        this.left  = null;
        this.right = null;
        return this;
    }


    /** Create a new instance with no field values assigned. */
    public BinaryBuilder()
    {
        this(null, null);
    }


    /** Create a new instance with a supplied {@link ReferenceDirectory} for context. */
    public BinaryBuilder(ReferenceDirectory directory)
    {
        this(directory, null);
    }


    /** Create a new instance and assign field values from the supplied {@link Transform}. */
    public BinaryBuilder(Transform instance)
    {
        this(null, instance);
    }


    /**
     * Create a new instance with a supplied {@link ReferenceDirectory} and assign
     * field values from the supplied {@link Transform}.
     */
    public BinaryBuilder(ReferenceDirectory directory, Transform instance)
    {
        super(directory, instance);
        if (instance == null) return;
        setLeft(instance.getLeftSide());
        setRight(instance.getRightSide());
    }


    public static void validateBinary(Transform node, Path2 location) {
        ElementBuilder.validate(node, location);

        TypeRefValidator.validateType(node.getLeftSide(), location.child("left"));

        TypeRefValidator.validateType(node.getRightSide(), location.child("right"));

    }


    public static void validateBinaryDefault(Transform node, Path2 location) {
        validateBinaryResolved(node, null, location);
    }


    public static void validateBinaryResolved(
        Transform node, ReferenceDirectory directory, Path2 location) {
        Path2 context
            = node.getContext() != null ?
            new Path2(node.getContext())
            : null;
        if (context == null) context = location;
        if (context == null) context = Path2.ROOT;

        ElementBuilder.validateWith(node, directory, context);

        TypeRefValidator.validateTypeResolved(node.getLeftSide(), directory, context.child("left"));
        TypeRefValidator.validateTypeResolved(node.getRightSide(), directory, context.child("right"));
    }


    /**
     * Overridden so reset also clears left and right; subclasses override clearFields to extend
     * it.
     */
    @Override
    public ElementBuilder reset()
    {
        return clearFields();
    }


}
