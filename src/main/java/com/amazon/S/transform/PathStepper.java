/*
 * Runs the steps of a composite transform in sequence for one direction: each step reference is
 * resolved and handed to the engine with the previous step's value and type as input, and its
 * output becomes the next input. After the last step, a result that still carries the value's own
 * type is re-typed to the requested result type, unless that type is open or closed.
 */
package com.amazon.S.transform;

import com.amazon.schema.CompositeTransform;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Transform;
import com.amazon.schema.TransformReference;
import com.amazon.schema.Values;
import com.amazon.ion.IonValue;

import java.util.Map;

class PathStepper {

    private final TransformEngine engine;

    public TypedValue step(
            final CompositeTransform transform,
            final IonValue rootValue,
            final SchemaType rootType,
            final SchemaType resultType,
            final Transform.Direction direction,
            final Map<String, IonValue> runtime) {
        TypedValue currentValue = new TypedValue(rootValue, rootType);
        TypedValue nextValue;
        // With no steps for this direction, the root value and root type go straight to the
        // re-typing check below.
        for (TransformReference value : transform.getTransforms(direction)) {
            Transform step = value.resolve();
            final SchemaType side;
            side = Values.copyValue(step.getSide(direction));
            nextValue = engine.transform(step, currentValue.value, currentValue.type, side, direction, runtime);
            currentValue = nextValue;
        }
        // if we end up with the value's own type and the result type is
        // neither open nor closed then re-stamp the result with the result type
        if (currentValue.type == SchemaType.of(currentValue.value)
                && !resultType.isOpen()
                && !resultType.isClosed()) {
            currentValue = new TypedValue(currentValue.value, resultType);
        }
        return currentValue;
    }

    public PathStepper(final TransformEngine engine) {
        this.engine = engine;
    }
}
