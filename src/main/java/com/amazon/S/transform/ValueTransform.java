/*
 * Base for transforms that turn an Ion value of one schema type into another; the source and
 * target types are fixed at construction, and subclasses implement transform.
 */
package com.amazon.S.transform;

import com.amazon.schema.SchemaType;
import com.amazon.ion.IonValue;

public abstract class ValueTransform {
    
    public final SchemaType sourceType;
    public final SchemaType targetType;

    public ValueTransform(
            SchemaType sourceType,
            SchemaType targetType
    ) {
        this.sourceType = sourceType;
        this.targetType = targetType;
    }
    
    public abstract IonValue transform(IonValue data);
    
 }
