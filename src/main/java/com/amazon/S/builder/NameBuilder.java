/*
 * Builds NativeTransform values. On top of the shared BinaryBuilder state it keeps two strings,
 * copied from an original's library and function when one is given. build passes the builder to
 * NativeTransform.build and then resets it. The static validators delegate to BinaryBuilder;
 * validateWith first chooses the error path from the entry's own context, or uses the root when
 * neither that nor a given path is available.
 */
package com.amazon.S.builder;

import com.amazon.schema.NativeTransform;
import com.amazon.schema.Path2;
import com.amazon.schema.ReferenceDirectory;

public final class NameBuilder extends BinaryBuilder {
    private String name2;
    private String label;

    // Constructors
    // --------------------------------------------------------------------------------------------

    public NameBuilder() {
        this(null, null);
    }

    public NameBuilder(ReferenceDirectory context) {
        this(context, null);
    }

    public NameBuilder(NativeTransform orig) {
        this(null, orig);
    }

    public NameBuilder(ReferenceDirectory context, NativeTransform orig) {
        super(context, orig);
        if(orig == null) {
            return;
        }

        // The library goes into name2 and the function into label.
        setName2(orig.getLibrary());
        setLabel(orig.getFunction());
    }

    // Accessors
    // --------------------------------------------------------------------------------------------

    public String getName3() {
        return name2;
    }

    public String getLabel() {
        return label;
    }

    // Setters
    // --------------------------------------------------------------------------------------------

    public NameBuilder setName2(String value) {
        name2 = value;
        return this;
    }

    public NameBuilder setLabel(String value) {
        label = value;
        return this;
    }

    // Builders
    // --------------------------------------------------------------------------------------------

    public NativeTransform build() {
        NativeTransform o = NativeTransform.build(this);
        reset();
        return o;
    }

    @Override
    public NameBuilder reset() {
        // reset and clearFields are overridden together: clearFields routes to reset, which clears
        // the superclass part through super.clearFields and then both strings.
        super.clearFields();
        name2 = null;
        label = null;
        return this;
    }

    @Override
    public BinaryBuilder clearFields() {
        return reset();
    }

    // Static Validators

    public static void validate(NativeTransform entry, Path2 location) {
        BinaryBuilder.validateBinary(entry, location);
    }

    public static void validateDefault(NativeTransform entry, Path2 location) {
        validateWith(entry, null, location);
    }

    public static void validateWith(NativeTransform entry, ReferenceDirectory context, Path2 location) {
        // The entry's own context takes precedence over the path the caller passed in.
        if (entry.getContext() != null) {
            location = new Path2(entry.getContext());
        }
        if (location == null) {
            location = Path2.ROOT;
        }

        BinaryBuilder.validateBinaryResolved(entry, context, location);
    }
}
