package com.amazon.S.builder;

import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.RelationshipEnd;
import com.amazon.schema.Relationship;
import com.amazon.schema.SchemaException;
import com.amazon.schema.Values;

/**
 * A builder for building a {@link Relationship} by adding component fragments.
 */
public final class LabeledPairBuilder extends ElementBuilder
{
    private String           label;

    private RelationshipEnd left;

    private RelationshipEnd right;


    /** Get the label field. */
    public String getLabel()
    {
        return label;
    }


    /** Get the left field. */
    public RelationshipEnd getLeft()
    {
        return left;
    }


    /** Get the right field. */
    public RelationshipEnd getRight()
    {
        return right;
    }


    /** Set the label field. */
    public LabeledPairBuilder setLabel(String label)
    {
        this.label = label;
        return this;
    }


    /** Set the left field. */
    public LabeledPairBuilder setLeft(RelationshipEnd left)
    {
        this.left = left;
        return this;
    }


    /** Set the right field. */
    public LabeledPairBuilder setRight(RelationshipEnd right)
    {
        this.right = right;
        return this;
    }


    /** Create a new {@link Relationship} with the fields supplied to the builder. */
    public Relationship build()
    {
        Relationship result = Relationship.create(this);
        clearFields();
        return result;
    }


    /** Reset the fields in the builder without building a new {@link Relationship}. */
    public LabeledPairBuilder clearFields()
    {
        super.reset();
        this.label  = null;
        this.left  = null;
        this.right = null;
        return this;
    }


    /** Create a new instance with no field values assigned. */
    public LabeledPairBuilder()
    {
        this(null, null);
    }


    /** Create a new instance with a supplied {@link ReferenceDirectory} for context. */
    public LabeledPairBuilder(ReferenceDirectory directory)
    {
        this(directory, null);
    }


    /** Create a new instance and assign field values from the supplied {@link Relationship}. */
    public LabeledPairBuilder(Relationship instance)
    {
        this(null, instance);
    }


    /**
     * Create a new instance with a supplied {@link ReferenceDirectory} and assign
     * field values from the supplied {@link Relationship}.
     */
    public LabeledPairBuilder(ReferenceDirectory directory, Relationship instance)
    {
        super(directory, instance);
        if (instance == null) return;
        setLabel(instance.getRelationshipName());
        setLeft(instance.getLeft());
        setRight(instance.getRight());
    }


    /**
     * Both sides must be present before their types are inspected below.
     */
    public static void validateLabels(Relationship node, Path2 location) {
        ElementBuilder.validate(node, location);

        Values.requireNonNullValue(node.getLeft(), location.child("left"));
        Values.requireNonNullValue(node.getRight(), location.child("right"));

        // Without a label, side types are not checked here at all.
        if (node.getRelationshipName() != null) {
            // If there's a label, both Sides must have a Type referenced by name
            if  (node.getLeft().getType() == null)
            throw new SchemaException(
                "Side must have Type when using label", location.child("left").child("type"));
            // The type's presence is checked first, so this call cannot fail on a null type.
            if  (node.getLeft().getType().getName() == null)
            throw new SchemaException(
                "Reference must be Type name when using label", location.child("left").child("type"));
            if  (node.getRight().getType() == null)
            throw new SchemaException(
                "Side must have Type when using label", location.child("right").child("type"));
            if  (node.getRight().getType().getName() == null)
            throw new SchemaException(
                "Reference must be Type name when using label", location.child("right").child("type"));
        }

    }


    public static void validateLabelsDefault(Relationship node, Path2 location) {
        validateLabelsResolved(node, null, location);
    }


    /**
     * Assumes both sides are non-null, as validateLabels requires.
     */
    public static void validateLabelsResolved(
        Relationship node, ReferenceDirectory directory, Path2 location) {
        Path2 context
            = node.getContext() != null ?
            new Path2(node.getContext())
            : null;
        if (context == null) context = location;
        if (context == null) context = Path2.ROOT;

        ElementBuilder.validateWith(node, directory,context);

        TypeRefValidator.validateTypeResolved(node.getLeft().getType(),
                directory, context.child("left").child((Object) "type"));
        TypeRefValidator.validateTypeResolved(node.getRight().getType(),
                directory, context.child("right").child((Object) "type"));
    }


    @Override
    public ElementBuilder reset()
    {
        return clearFields();
    }


}
