/*
 * Builds a CompositeTransform by adding a list of TransformReference operands to the fields
 * BinaryBuilder keeps, using the same lazy-list, copy-in and build-then-reset pattern as
 * NestedTableBuilder. Its static validators check a built transform's base part and then its
 * operands.
 */
package com.amazon.S.builder;

import com.amazon.schema.CompositeTransform;
import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.schema.TransformReference;
import com.amazon.schema.Values;

import java.util.ArrayList;
import java.util.List;

public final class TransformBuilder extends BinaryBuilder
{
    /**
     * Null until the first add; addTransform accepts null elements, which validate later rejects.
     */
    private List<TransformReference> transforms;

    public List<TransformReference> getTransforms() {
        return this.transforms;
    }

    public TransformBuilder addTransform(final TransformReference val) {
        if (this.transforms == null) {
            this.transforms = new ArrayList<>();
        }
        this.transforms.add(val);
        return this;
    }

    public TransformBuilder addTransforms(final List<TransformReference> params) {
        if (params == null) {
            return this;
        }
        if (this.transforms == null) {
            this.transforms = new ArrayList<>();
        }
        this.transforms.addAll(params);
        return this;
    }

    /**
     * setTransforms(null) leaves the list unset, and validate then rejects that through
     * requireNonNullValue.
     */
    public TransformBuilder setTransforms(final List<TransformReference> params) {
        this.transforms = null;
        return this.addTransforms(params);
    }

    public TransformBuilder clearTransforms() {
        this.transforms = null;
        return this;
    }

    @Override
    public ElementBuilder clear() {
        return this.reset();
    }

    @Override
    public BinaryBuilder clearFields() {
        return this.reset();
    }

    public CompositeTransform buildAndReset() {
        final CompositeTransform result = CompositeTransform.create(this);
        this.reset();
        return result;
    }

    /**
     * Uses super.clearFields because this class's clearFields calls reset.
     */
    public TransformBuilder reset() {
        super.clearFields();
        this.transforms = null;
        return this;
    }

    public TransformBuilder() {
        this(null, null);
    }

    public TransformBuilder(final ReferenceDirectory scope) {
        this(scope, null);
    }

    public TransformBuilder(final CompositeTransform that) {
        this(null, that);
    }

    public TransformBuilder(final ReferenceDirectory scope, final CompositeTransform that) {
        super(scope, that);
        if (that == null) {
            return;
        }
        this.setTransforms(that.getTransforms());
    }

    /**
     * The operand list itself must be present, not only free of null elements, before
     * OperandValidator sees it.
     */
    public static void validate(final CompositeTransform self, final Path2 context) {
        BinaryBuilder.validateBinary(self, context);
        Values.requireNonNullValue(self.getTransforms(), context.child("transforms"));
        Values.requireNoNullElements(self.getTransforms(), context.child("transforms"));
        OperandValidator.validateOperands(self.getTransforms(), context);
    }

    public static void validateDefault(final CompositeTransform self, final Path2 context) {
        validateResolved(self, null, context);
    }

    /**
     * Picks its error root the same way as NestedTableBuilder.validateResolved: the transform's
     * own context, else context, else Path2.ROOT.
     */
    public static void validateResolved(final CompositeTransform self, final ReferenceDirectory resolver, final Path2 context) {
        final Path2 childContext = (self.getContext() != null) ? new Path2(self.getContext()) : context;
        final Path2 safeContext = (childContext == null) ? Path2.ROOT : childContext;
        BinaryBuilder.validateBinaryResolved(self, resolver, safeContext);
        OperandValidator.validateOperandsResolved(self.getTransforms(), resolver, safeContext);
    }
}
