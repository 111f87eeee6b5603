/*
 * Builds IonPathTransform values. Beyond the shared BinaryBuilder state it keeps a left and a
 * right Ion s-expression, copied from an original when one is given. build passes the builder to
 * IonPathTransform.build and then resets it. Validation delegates to BinaryBuilder; validateWith
 * uses the entry's own context as the error path when it has one, and the root when the given path
 * is null.
 */
package com.amazon.S.builder;

import com.amazon.schema.IonPathTransform;
import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;
import com.amazon.ion.IonSexp;

public final class SideBuilder extends BinaryBuilder {
    private IonSexp left;
    private IonSexp right;

    // Constructors
    // --------------------------------------------------------------------------------------------

    public SideBuilder() {
        this(null, null);
    }

    public SideBuilder(ReferenceDirectory context) {
        this(context, null);
    }

    public SideBuilder(IonPathTransform orig) {
        this(null, orig);
    }

    public SideBuilder(ReferenceDirectory context, IonPathTransform orig) {
        super(context, orig);
        if(orig == null) {
            return;
        }

        setLeft(orig.getLeft());
        setRight(orig.getRight());
    }

    // Accessors
    // --------------------------------------------------------------------------------------------

    public IonSexp getLeft2() {
        return left;
    }

    public IonSexp getRight2() {
        return right;
    }

    // Setters
    // --------------------------------------------------------------------------------------------

    public SideBuilder setLeft(IonSexp value) {
        // The s-expression is stored as given; no check is made here.
        left = value;
        return this;
    }

    public SideBuilder setRight(IonSexp value) {
        right = value;
        return this;
    }

    // Builders
    // --------------------------------------------------------------------------------------------

    public IonPathTransform build() {
        IonPathTransform o = IonPathTransform.build(this);
        reset();
        return o;
    }

    @Override
    public SideBuilder reset() {
        // clearFields is overridden to call reset, so either entry point clears the superclass
        // part and both sides.
        super.clearFields();
        left = null;
        right = null;
        return this;
    }

    @Override
    public BinaryBuilder clearFields() {
        return reset();
    }

    // Static Validators

    public static void validate(IonPathTransform entry, Path2 location) {
        BinaryBuilder.validateBinary(entry, location);
    }

    public static void validateDefault(IonPathTransform entry, Path2 location) {
        validateWith(entry, null, location);
    }

    public static void validateWith(IonPathTransform entry, ReferenceDirectory context, Path2 location) {
        // The entry's own context takes precedence over the caller's path, as in
        // NameBuilder.validateWith.
        if (entry.getContext() != null) {
            location = new Path2(entry.getContext());
        }
        if (location == null) {
            location = Path2.ROOT;
        }

        BinaryBuilder.validateBinaryResolved(entry, context, location);
    }
}
