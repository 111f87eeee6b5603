/*
 * The common accessor surface for property values. getType names the kind, and each value class
 * shown overrides the typed getter for its own kind.
 */
package com.amazon.document.model.value;

import com.amazon.book.model.ContentItem;
import com.amazon.document.model.enums.ValueType;
import com.amazon.reflow.layout.drawing.path.Path2;
import com.amazon.reflow.layout.condition.Condition;

import java.util.List;

public interface PropertyValue2 {
    public ValueType getType();
    
    public boolean getBoolean();
    
    public double getDouble();

    public long getLong();

    public String getString();

    public Condition getAttributes();

    public MeasureValue getMeasure();

    public PropertyMap getComposite();
    
    public List<PropertyValue2> getList();

    public ContentItem getReference();

    public Path2 getKvgPath();

    public byte[] getBytes();
}
