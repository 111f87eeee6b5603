/*
 * Base for typed property values. Every typed getter throws DocumentRuntimeException naming the
 * value's ValueType, so a subclass overrides only the getter that matches its own type, and a
 * mismatched read fails instead of returning a default. ListPropertyValue, for example, overrides
 * only getList and getType, so calling getString on it throws.
 */
package com.amazon.document.model.value;

import com.amazon.reflow.layout.condition.Condition;
import com.amazon.reflow.layout.exception.DocumentRuntimeException;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.book.model.ContentItem;
import com.amazon.document.model.enums.ValueType;

import java.util.List;

public abstract class AbstractPropertyValue implements PropertyValue2
{
    /**
     * Each concrete value reports its type here, and every error message below is built from it,
     * so it must not return null.
     */
    @Override
    public abstract ValueType getType();

    @Override
    public boolean getBoolean()
    {
        // The messages use as-style names rather than the getter names, for instance asBool for
        // getBoolean and asDecimal for getDouble, which matters when searching logs.
        throw new DocumentRuntimeException("Illegal to invoke asBool on type:  " + getType().name());
    }

    @Override
    public double getDouble()
    {
        throw new DocumentRuntimeException("Illegal to invoke asDecimal on type:  " + getType().name());
    }

    @Override
    public long getLong()
    {
        throw new DocumentRuntimeException("Illegal to invoke asLong on type:  " + getType().name());
    }

    @Override
    public String getString()
    {
        throw new DocumentRuntimeException("Illegal to invoke asString on type:  " + getType().name());
    }

    @Override
    public MeasureValue getMeasure()
    {
        throw new DocumentRuntimeException("Illegal to invoke asMeasure on type:  " + getType().name());
    }

    @Override
    public Condition getAttributes()
    {
        throw new DocumentRuntimeException("Illegal to invoke asCondition on type:  " + getType().name());
    }

    @Override
    public PropertyMap getComposite()
    {
        throw new DocumentRuntimeException("Illegal to invoke asCompositeProperties on type:  " + getType().name());
    }

    @Override
    public List<PropertyValue2> getList()
    {
        throw new DocumentRuntimeException("Illegal to invoke asPropertyValueList on type:  " + getType().name());
    }

    @Override
    public ContentItem getReference()
    {
        throw new DocumentRuntimeException("Illegal to invoke asReferencePropertyValue on type:  " + getType().name());
    }

    @Override
    public Path2 getKvgPath()
    {
        throw new DocumentRuntimeException("Illegal to invoke asKVGPath on type:  " + getType().name());
    }

    @Override
    public byte[] getBytes()
    {
        throw new DocumentRuntimeException("Illegal to invoke asBlob on type: " + getType().name());
    }
}
