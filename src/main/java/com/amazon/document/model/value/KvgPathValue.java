/*
 * Wraps a Path2 as a property value of type kvgpath.
 */
package com.amazon.document.model.value;

import com.amazon.document.model.enums.ValueType;
import com.amazon.reflow.layout.drawing.path.Path2;

public class KvgPathValue extends AbstractPropertyValue {
    private final Path2 path;
    
    public KvgPathValue(final Path2 aPath) {
        path =aPath;
    }
   
    @Override
    public ValueType getType() {
        return ValueType.VALUE_TYPE_KVG_PATH;
    }

    @Override
    public Path2 getKvgPath() {
        return path;
    }

    @Override
    public String toString() {
        // Delegates to the path's own text; the constructor accepts null, and a null path makes
        // this throw NullPointerException.
        return path.toString();
    }
}
