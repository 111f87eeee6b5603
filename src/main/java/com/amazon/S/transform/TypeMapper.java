package com.amazon.S.transform;

import com.amazon.schema.SchemaType;
import com.amazon.ion.IonValue;

/**
 * Base for mappers that pick a concrete schema type for a source value, starting from a fixed
 * declared type.
 */
public abstract class TypeMapper {
    public final SchemaType type;

    public TypeMapper(SchemaType type) {
        this.type = type;
    }

    /**
     * Given a source value, return the schema type that represents the value.
     */
    public abstract SchemaType mapValue(IonValue source);

}
