/*
 * Applies an ion-path transform by evaluating the expression for the given direction against the
 * source through the engine, then tagging the result with the target type.
 */
package com.amazon.S.transform;

import com.amazon.ion.IonValue;
import com.amazon.schema.IonPathTransform;
import com.amazon.schema.SchemaType;
import com.amazon.schema.Transform.Direction;
import com.amazon.ion.IonSexp;

import java.util.Map;

class SrcTransformer
{
    private final TransformEngine evaluator;

    public TypedValue transform(IonPathTransform transform,
                                IonValue source,
                                SchemaType srcType,
                                SchemaType tgtType,
                                Direction direction,
                                Map<String,IonValue> variables)
    {
        IonSexp expr = transform.getSide2(direction);
        // With no expression for this direction there is nothing to evaluate, so the error carries
        // only the transform and direction.
        if (expr == null)
        {
            throw new TransformException("No src expression",
                                         transform,
                                         null,
                                         direction,
                                         null,
                                         null,
                                         null);
        }

        // The source parameter is reassigned to the evaluated result; the target type is attached
        // as is, with no check here that the result matches it.
        source = evaluator.evaluatePath(expr, source, variables, transform, direction);
        return new TypedValue(source, tgtType);
    }

    /**
     * Constructor.
     *
     * @param evaluator  used to evaluate {@code src} expressions.
     */
    public SrcTransformer(TransformEngine evaluator)
    {
        this.evaluator = evaluator;
    }
}
