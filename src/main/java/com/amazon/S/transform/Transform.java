package com.amazon.S.transform;

import com.amazon.ion.IonValue;
import com.amazon.schema.SchemaType;
import com.amazon.ion.IonSystem;

import java.util.Map;

/**
 * Interface to which custom (native) transformations must conform.
 * <p>
 * Implementers must have a public, no-arg constructor.
 */
public interface Transform
{
    /**
     * A new instance is created reflectively for each call, so implementations should not rely on
     * keeping state between calls. Returning null makes the call fail.
     */
    public TypedValue transform(com.amazon.schema.Transform transform,
                                IonValue value,
                                SchemaType sourceType,
                                SchemaType targetType,
                                com.amazon.schema.Transform.Direction direction,
                                Map<String,IonValue> variables,
                                IonSystem ionFactory) throws TransformException;
}
