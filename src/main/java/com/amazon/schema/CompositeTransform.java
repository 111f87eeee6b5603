package com.amazon.schema;

import com.amazon.S.builder.TransformBuilder;
import com.amazon.S.format.SdlFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A transform made of other transforms applied in turn: left to right, or in reverse order when
 * converting to the left side.
 */
public class CompositeTransform extends Transform {
    private final List<TransformReference> transforms;

    protected CompositeTransform(TransformBuilder builder) {
        super(builder);
        // This is a read-only copy taken before validation. Null and the reset markers pass
        // through unchanged.
        this.transforms = Values.unmodifiableListCopy(builder.getTransforms());
        // Validation runs in the constructor, so both create and build check the builder.
        TransformBuilder.validate(this, builder.getLocation());
    }

    /** A transform from the builder, registered under its name. */
    public static CompositeTransform create(TransformBuilder builder) {
        CompositeTransform result = new CompositeTransform(builder);
        result.buildName();
        return result;
    }

    /** A transform from the builder, not registered. */
    public static CompositeTransform build(TransformBuilder builder) {
        return new CompositeTransform(builder);
    }

    public List<TransformReference> getTransforms() {
        return transforms;
    }

    /** The transforms in the order they apply in the given direction. */
    public List<TransformReference> getTransforms(Direction direction) {
        if (direction != Direction.TO_LEFT || transforms == null) {
            return transforms;
        }
        // The copy is reversed so the stored left-to-right order is kept; for example [a, b, c]
        // gives [c, b, a].
        List<TransformReference> reversed = new ArrayList<>(transforms);
        Collections.reverse(reversed);
        return reversed;
    }

    @Override
    public void bind(ReferenceDirectory resolver, Path2 path) {
        super.bind(resolver, path);
        // Resolution is checked only after the base class has bound against the resolver.
        TransformBuilder.validateResolved(this, resolver, path);
    }

    @Override
    public Transform toFormat(SdlFormat format) {
        throw new NotFoundException("toFormat not implemented for CompositeTransform");
    }

    @Override
    public String toString() {
        return "composite-" + super.toString();
    }
}
