package com.amazon.schema.coerce;

import com.amazon.S.transform.Transform;
import com.amazon.S.transform.TypedValue;
import com.amazon.schema.SchemaType;
import com.amazon.ion.IonSystem;
import com.amazon.ion.IonValue;

import java.util.Map;

/**
 * Inherit the root type
 */
public class InheritTypeCoercion implements Transform {
    @Override
    public TypedValue transform(com.amazon.schema.Transform transform, IonValue src, SchemaType root,
                                SchemaType schema, com.amazon.schema.Transform.Direction direction,
                                Map<String, IonValue> currentParams, IonSystem valueFactory) {
        // Fall back to the root type when the schema type is complex or null
        if (schema.isComplex() || schema.isNullType()) {
            schema = root;
        }
        return new TypedValue(src, schema);
    }
}
