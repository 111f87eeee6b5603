package com.amazon.schema.coerce;

import com.amazon.schema.transform.TransformFunction;
import com.amazon.S.transform.TypedValue;
import com.amazon.schema.SchemaType;
import com.amazon.y.F;
import com.amazon.y.IonValue;

import java.util.Map;

/**
 * Inherit the root type
 */
public class InheritTypeCoercion implements TransformFunction {
    @Override
    public TypedValue transform(com.amazon.schema.Transform transform, IonValue src, SchemaType root,
                                SchemaType schema, com.amazon.schema.Transform.Direction direction,
                                Map<String, IonValue> currentParams, F valueFactory) {
        // Fall back to the root type when the schema type is complex or null
        if (schema.isComplex() || schema.isNullType()) {
            schema = root;
        }
        return new TypedValue(src, schema);
    }
}
